/*
 * Tests for WebService form submissions and listing loads, observed through local broadcasts.
 * setUp registers one receiver for the forms and listings actions, and it records each STATUS
 * extra in the order it arrives. Requests normally go to Host.web(), whose base URL is held in the
 * listings.server system property. replying() and against() point that property at a one-off local
 * HttpServer, or at an unused port, and restore it in a finally block afterward.
 */
package com.mimerix.androidlistings.Utilities.WebServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.Utilities.Listings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Statuses from both actions land in this one list, so the assertions also check how many
     * broadcasts arrived and in what order.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        IntentFilter filter = new IntentFilter("com.mimerix.androidlistings.BROADCAST_ACTION_FORMS");
        filter.addAction("com.mimerix.androidlistings.BROADCAST_ACTION_LISTINGS");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("com.mimerix.androidlistings.STATUS"));
            }
        }, filter);
    }

    /** Serves BODY with status 200 in place of the stand-in while SEND starts a request and it runs. */
    private static void replying(String body, Runnable send) throws Exception {
        // Port 0 takes any free port. A length of -1 tells HttpServer there is no body, which is
        // how an empty reply is sent.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            against("http://127.0.0.1:" + server.getAddress().getPort(), send);
        } finally {
            server.stop(0);
        }
    }

    /** Points the listings.server setting at SERVER while SEND starts a request and it runs. */
    private static void against(String server, Runnable send) throws Exception {
        // The property is set before send.run, and Host.settle runs before it is restored, so the
        // whole request goes to the given server.
        System.setProperty("listings.server", server);
        try {
            send.run();
            Host.settle();
        } finally {
            // Restoring Host.web().base sends any later requests in the test back to the default
            // server.
            System.setProperty("listings.server", Host.web().base);
        }
    }

    @Test
    public void aValidFormReplyBroadcastsSuccess() throws Exception {
        new WebService().submitGeneralForm(app, "Ann", "Lee", "ann@example.com", "555-0100", "Resales", "Hello");
        Host.settle();
        assertEquals(Arrays.asList("com.mimerix.androidlistings.STATUS_SUCCESS"), statuses);
        Map<String, String> sent = Host.web().submissions().get(0);
        // The submission is recorded as form 61, with first name, email and message under the
        // input_ field names checked here.
        assertEquals(Arrays.asList("61", "Ann", "ann@example.com", "Hello"), Arrays.asList(sent.get("form"), sent.get("input_4_3"), sent.get("input_4_6"), sent.get("input_9")));
    }

    @Test
    public void anInvalidFormReplyBroadcastsFail() throws Exception {
        // A first name of a single space yields STATUS_FAIL, and no submission is recorded.
        new WebService().submitRentalReservationInquiry(app, " ", "Lee", "ann@example.com", "555-0100", "Hi", "20001");
        Host.settle();
        assertEquals(Arrays.asList("com.mimerix.androidlistings.STATUS_FAIL"), statuses);
        assertTrue(Host.web().submissions().isEmpty());
    }

    @Test
    public void aFailedRequestBroadcastsError() throws Exception {
        int port;
        // The socket is opened and closed only to find a port with nothing listening on it, so the
        // connection fails and the plain "Error" status is sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        against("http://127.0.0.1:" + port, () -> new WebService().submitResaleListingInquiry(app, "Ann", "Lee", "ann@example.com", "555-0100", "Ask", "Hi", "", "", "", "11", "10001"));
        assertEquals(Arrays.asList("Error"), statuses);
    }

    // A form reply that is empty or lacks its response object counts as failed.
    @Test
    public void anEmptyOrIncompleteFormReplyBroadcastsFail() throws Exception {
        // Both an empty body and a JSON object without a response object yield STATUS_FAIL, one
        // broadcast each.
        for (String body : new String[]{"", "{\"status\":200}"}) {
            replying(body, () -> new WebService().submitGeneralForm(app, "Ann", "Lee", "ann@example.com", "555-0100", "Resales", "Hello"));
        }
        assertEquals(Arrays.asList("com.mimerix.androidlistings.STATUS_FAIL", "com.mimerix.androidlistings.STATUS_FAIL"), statuses);
    }

    // A listings reply that is not JSON ends the load with an error, so a later refresh runs.
    @Test
    public void aListingsReplyThatIsNotJsonBroadcastsError() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        Listings listings = Listings.getInstance(app);
        // The non-JSON reply gives "Error" and leaves dataLoaded false; the second refresh, back
        // on the default server, then loads, which shows a failed load does not block a later one.
        replying("<html>", listings::refreshListings);
        assertEquals(Arrays.asList("Error"), statuses);
        assertFalse(listings.dataLoaded);
        listings.refreshListings();
        Host.settle();
        assertTrue(listings.dataLoaded);
    }

    @Test
    public void listingsRepliesAreParsedValidatedAndLoadedResaleThenRental() {
        FirebaseAuth.getInstance().signInAnonymously();
        Listings listings = Listings.getInstance(app);
        listings.refreshListings();
        Host.settle();
        assertTrue(listings.dataLoaded);
        // The default server gives 20 resale listings, the first being 10001 with 200 points at
        // "$98", and 12 rental listings.
        assertEquals(20, listings.resaleListings.size());
        assertEquals("10001", listings.resaleListings.get(0).listing_id);
        assertEquals(200, listings.resaleListings.get(0).points);
        assertEquals("$98", listings.resaleListings.get(0).price_per_point);
        assertEquals(12, listings.rentalListings.size());
        assertEquals("1/15/2027", listings.rentalListings.get(0).check_in_date);
    }
}
