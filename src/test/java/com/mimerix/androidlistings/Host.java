package com.mimerix.androidlistings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mimerix.androidlistings.Utilities.Articles;
import com.mimerix.androidlistings.Utilities.Galleries;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.Utilities;
import com.mimerix.androidlistings.Utilities.WebServices.WebServiceClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;

import stubs.web.WebStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android side of the host, for the start and the tests: the web stand-in behind the
 * listings.server setting, the services that the app starts, and a clean slate between runs.
 */
public final class Host {

    private static WebStub web;

    public static WebStub web() throws Exception {
        if (web == null) {
            web = new WebStub(Paths.get("stubs/server"), 0);
            System.setProperty("listings.server", web.base);
        }
        return web;
    }

    /** Starts MainActivity as the app starts and lets the start settle. */
    public static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Runs each service that the app started, as Android would, and idles the main looper, until none is left. */
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        do {
            ShadowLooper.idleMainLooper();
            intent = app.getNextStartedService();
            if (intent != null && intent.getComponent().getClassName().equals(WebServiceClient.class.getName())) {
                Robolectric.buildIntentService(WebServiceClient.class, intent).create().handleIntent();
            }
        } while (intent != null);
    }

    /** Reads users/<signed-in uid>/CHILD from the database stand-in, as the app reads it. */
    public static DataSnapshot stored(String child) {
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child(child).addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot s) { out[0] = s; }
                    public void onCancelled(DatabaseError e) { }
                });
        settle();
        return out[0];
    }

    /** Forgets the app's singletons and the stand-ins' state that outlive one Robolectric test. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{Listings.class, Articles.class, Galleries.class}) {
            clear(c, "instance");
        }
        clear(LocalBroadcastManager.class, "mInstance");
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        FirebaseAuth.reset();
        FirebaseDatabase.getInstance().getReference().removeValue();
        web().reset();
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lays LIST out 1080 wide and tall enough that every row of it is bound. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    /** Lays LIST out and gives the view of its row at POSITION. */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Binds a new holder of LIST's adapter to position FROM, whose image (FROM_URL) is not in memory, and at once to TO,
     * whose image (TO_URL) is; lets FROM's load finish; gives the bitmap that the holder's view IMAGE shows, and TO's.
     */
    public static Bitmap[] rebindWhileLoading(RecyclerView list, int from, int to, int image, String fromUrl, String toUrl) throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        loader.loadImageSync(fromUrl); // waits for the list's own load of it, which would otherwise fill the memory again
        loader.clearMemoryCache();
        Bitmap toBitmap = loader.loadImageSync(toUrl);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(from));
        adapter.onBindViewHolder(holder, from);
        adapter.onBindViewHolder(holder, to);
        for (int i = 0; i < 500 && Utilities.getCachedBitmap(fromUrl) == null; i++) Thread.sleep(10);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        ImageView view = holder.itemView.findViewById(image);
        return new Bitmap[]{((BitmapDrawable) view.getDrawable()).getBitmap(), toBitmap};
    }

    /** Draws the activity's window into target/screens/NAME.png and gives the file. */
    public static File snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
