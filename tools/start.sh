#!/usr/bin/env bash
# Starts the app as its host does: builds it, starts the web stand-in, runs MyApp and the launcher
# activity under Robolectric with the services that it starts, and saves a picture of the window.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
