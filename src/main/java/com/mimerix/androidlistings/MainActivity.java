/*
 * Hosts the app's four bottom-navigation sections and runs its startup work. onCreate shows the
 * section for the stored tab, sets up the image loader and starts loading the listing and article
 * singletons, while onStart signs the user in anonymously when needed and stores the device's
 * messaging token. Switching tabs saves the outgoing fragment's state into a SparseArray keyed by
 * nav item id, then builds the new fragment seeded with any state saved under its id, so each tab
 * reopens where it was left. That array, the current tab id and the section name go into the
 * instance state bundle and are read back in onCreate.
 */
package com.mimerix.androidlistings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimerix.androidlistings.UI.AboutUs.AboutUsFragment;
import com.mimerix.androidlistings.UI.ArticlesSection.ArticlesFragment;
import com.mimerix.androidlistings.UI.FavoritesSection.FavoritesFragment;
import com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot.ListingsRootFragment;
import com.mimerix.androidlistings.Utilities.Articles;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MainActivity extends AppCompatActivity {

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; each value written under one is read
     * back under the same key.
     */
    private final static String SAVED_STATE_CONTAINER_KEY = "ContainerKey";
    private final static String SAVED_STATE_CURRENT_TAB_KEY = "CurrentTabKey";
    private final static String SAVED_STATE_CURRENT_FRAGMENT_NAME = "CurrentTabName";
    public Toolbar toolbar;
    /**
     * Fragment state per nav item id, written by savedFragmentState and read by createFragment; on
     * recreation it is replaced wholesale by the copy from the bundle.
     */
    private SparseArray<Fragment.SavedState> savedStateSparseArray;
    private FirebaseAuth mAuth;
    /**
     * Id of the tab whose fragment is on screen; its state is filed under this key when the next
     * tab is chosen.
     */
    private int currentSelectItemId;
    /**
     * Tab id and fragment tag for the next swap; the name doubles as the fragment manager tag, so
     * each section needs its own.
     */
    private int initialFragmentId;
    private String initialFragmentName;

    /**
     * Defaults open the Listings section under navigation_home until a bundle or a tab tap says
     * otherwise.
     */
    public MainActivity() {
        super();
        this.savedStateSparseArray = new SparseArray<>();
        this.currentSelectItemId = R.id.navigation_home;
        this.initialFragmentId = R.id.navigation_home;
        this.initialFragmentName = "Listings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote, before any swap reads these fields.
        if (savedInstanceState != null) {
            savedStateSparseArray = savedInstanceState.getSparseParcelableArray(SAVED_STATE_CONTAINER_KEY);
            currentSelectItemId = savedInstanceState.getInt(SAVED_STATE_CURRENT_TAB_KEY);
            initialFragmentName = savedInstanceState.getString(SAVED_STATE_CURRENT_FRAGMENT_NAME);
        }
        // Requested before setContentView so the layout is inflated for the locked orientation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Must follow setContentView because the replace needs the nav_host_fragment container.
        // After recreation the fragment manager already holds the restored fragment under the
        // saved name, so swapFragments finds the tag and leaves it in place.
        this.swapFragments(initialFragmentId, initialFragmentName);
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Updates the security provider; on failure the error is only logged and startup carries
        // on.
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            Log.d("App", "Google Play error:" + e.toString());
            e.printStackTrace();
        }
        mAuth = FirebaseAuth.getInstance();
        this.initImageLoader();
        Listings listings = Listings.getInstance(MainActivity.this);
        // The dataLoaded check lets a recreated activity reuse data the singleton already fetched
        // instead of requesting it again.
        if (!listings.dataLoaded) {
            listings.refreshListings();
        }
        Articles articles = Articles.getInstance(MainActivity.this);
        if (!articles.dataLoaded) {
            articles.refreshArticles();
        }

        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Stored before the switch, so even an unknown id overwrites it; returning false
                // for such an id leaves the item unselected.
                initialFragmentId = item.getItemId();
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        initialFragmentName = "Listings";
                        // Tapping the tab already shown finds its tag present, so swapFragments
                        // does nothing.
                        swapFragments(item.getItemId(), initialFragmentName);
                        return true;
                    case R.id.navigation_dashboard:
                        initialFragmentName = "Favorites";
                        swapFragments(item.getItemId(), initialFragmentName);
                        return true;
                    case R.id.navigation_notifications:
                        initialFragmentName = "Articles";
                        swapFragments(item.getItemId(), initialFragmentName);
                        return true;
                    case R.id.navigation_about:
                        initialFragmentName = "DVC Shop";
                        swapFragments(item.getItemId(), initialFragmentName);
                        return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart(); //Check if user is signed in. If already signed in (already has valid user, or signs in successfully) then notify the Listings Fragment so it can properly load the data. OnFailure does not notify fragment
        // Both branches end in the same broadcast; a new anonymous user gets it only after default
        // data is checked, and a failed sign-in sends none.
        if (mAuth.getCurrentUser() == null) {
            mAuth.signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, set up default data for the signed-in user
                                FirebaseUser user = mAuth.getCurrentUser();
                                setDefaultFirebaseUserData(user);
                            } else {
                                // If sign in fails, log the error.
                                Log.d("App", "signInAnonymously:failure", task.getException());
                            }
                        }
                    });
        } else {
            // Same action and status extra as in setDefaultFirebaseUserData, so receivers treat an
            // existing session and a fresh sign-in alike.
            Intent restartIntent = new Intent("com.mimerix.androidlistings.BROADCAST_LISTINGS");
            restartIntent.putExtra("com.mimerix.androidlistings.STATUS", "com.mimerix.androidlistings.SIGNED_IN");
            LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(restartIntent);
        }

        // Runs on every start, independent of the sign-in above.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("App", "getInstanceId failed", task.getException());
                            return;
                        }
                        String token = task.getResult().getToken();
                        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        // If anonymous sign-in has not finished when the token arrives, there is
                        // no user yet and the token is not stored on this start.
                        if (currentFirebaseUser != null) {
                            Log.d("App", "updating token within onStart");
                            rootRef.child("users").child(currentFirebaseUser.getUid()).child("token").setValue(token);
                        }

                    }
                });
    }

    /**
     * Reads users/<uid> once, writes 1 to each notification frequency field that is missing, then
     * broadcasts the signed-in status. Existing values are left untouched, so a user's choice
     * survives later sign-ins.
     */
    private void setDefaultFirebaseUserData(final FirebaseUser user) {
        final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                // child returns a snapshot even for an absent key; absence shows as a null value
                // below.
                DataSnapshot resaleNoteFreqShot = ds.child("resaleNoteFreq");
                DataSnapshot rentalNoteFreqShot = ds.child("rentalNoteFreq");

                if (resaleNoteFreqShot.getValue() == null) { //value not set yet
                    rootRef.child("users").child(user.getUid()).child("resaleNoteFreq").setValue(1); //sets default user data
                }

                if (rentalNoteFreqShot.getValue() == null) { //value not set yet
                    rootRef.child("users").child(user.getUid()).child("rentalNoteFreq").setValue(1); //sets default user data
                }

                Intent restartIntent = new Intent("com.mimerix.androidlistings.BROADCAST_LISTINGS");
                restartIntent.putExtra("com.mimerix.androidlistings.STATUS", "com.mimerix.androidlistings.SIGNED_IN");
                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(restartIntent); //restartIntent is picked up and sent out to all relevant fragments which require load post-authorization
            }

            // A cancelled read sends no broadcast, so listeners waiting on sign-in are not
            // notified.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // Single-value listener fires once and detaches, so the defaults are checked only for this
        // sign-in.
        rootRef.child("users").child(user.getUid()).addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Every image load uses these defaults: memory and disk caching with a 500 ms fade-in.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Only acts when no fragment with the target tag exists. The outgoing fragment's state must be
     * saved before createFragment replaces it, or it would be removed first and nothing could be
     * captured.
     */
    private void swapFragments(int idToSwitchTo, String fragmentTagToSwitchTo) {
        if (getSupportFragmentManager().findFragmentByTag(fragmentTagToSwitchTo) == null) {
            //get and save current fragment's state
            savedFragmentState(idToSwitchTo);
            //load proper fragment (based on idToSwitchTo)
            createFragment(fragmentTagToSwitchTo, idToSwitchTo);
        }
    }

    private void createFragment(String fragmentTag, int idOfNavItem) {
        // Stays a plain empty Fragment if the id matches none of the four cases.
        Fragment fragment = new Fragment();
        switch (idOfNavItem) {
            case R.id.navigation_home:
                fragment = new ListingsRootFragment();
                break;
            case R.id.navigation_dashboard:
                fragment = new FavoritesFragment();
                break;
            case R.id.navigation_notifications:
                fragment = new ArticlesFragment();
                break;
            case R.id.navigation_about:
                fragment = new AboutUsFragment();
                break;

        }
        // get returns null when nothing was saved under this id, and the fragment then starts
        // fresh; e.g. the first visit to Favorites has no entry.
        fragment.setInitialSavedState(savedStateSparseArray.get(idOfNavItem));
        // replace removes whatever fragment is in the container; commit is asynchronous, so the
        // new fragment attaches later.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment, fragmentTag).commit();
    }

    /**
     * Files the current fragment's state under the old tab id, then makes the new id current.
     */
    private void savedFragmentState(int newItemSelectedId) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (currentFragment != null) {
            // Uses currentSelectItemId before it is overwritten below; swapping these steps would
            // file Listings' state under the tab being opened.
            savedStateSparseArray.put(currentSelectItemId, getSupportFragmentManager().saveFragmentInstanceState(currentFragment));
        }
        currentSelectItemId = newItemSelectedId;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds the tab state next to what the base class saves; onCreate reads these keys back
        // only when a bundle is passed.
        super.onSaveInstanceState(outState);
        outState.putSparseParcelableArray(SAVED_STATE_CONTAINER_KEY, savedStateSparseArray);
        outState.putInt(SAVED_STATE_CURRENT_TAB_KEY, currentSelectItemId);
        outState.putString(SAVED_STATE_CURRENT_FRAGMENT_NAME, initialFragmentName);
    }

    /**
     * getSupportActionBar is set from the toolbar in onCreate, so this should only be called after
     * that.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * ANIMATION_TYPE_PUSH swaps in the custom enter and exit animations. Any other value keeps
     * the default transition. overridePendingTransition has to follow startActivity to apply to
     * it.
     */
    public void changeSection(Intent intent, int animationType) {
        startActivity(intent);
        if (animationType == Constant.ANIMATION_TYPE_PUSH) {
            overridePendingTransition(R.anim.view_enter, R.anim.view_exit);
        }
    }

}
