package com.mimerix.androidlistings;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host's asset manager: as on a device, a resource name given to getIdentifier may begin with
 * '@' (Utilities.getImageResourceByName names "@drawable/..."), which Robolectric's port does not
 * strip.
 */
@Implements(AssetManager.class)
public class HostAssetManager extends ShadowArscAssetManager14 {

    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }
}
