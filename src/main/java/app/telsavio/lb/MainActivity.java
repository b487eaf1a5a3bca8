/*
 * Shows the signed-in parent's home screen. It loads parent information, wires a drawer toggle and
 * a navigation menu whose items swap fragments into one container, and listens for the logout
 * broadcast named by telsaVioMessagingService. The receiver is registered in onCreate and
 * unregistered in onDestroy, so the two stay paired. After a logout, finish() leads to onDestroy,
 * which removes the receiver.
 */
package app.telsavio.lb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.telsavio.lb.ui.StudentClassesFragment;
import app.telsavio.lb.ui.gallery.GalleryFragment;
import app.telsavio.lb.ui.login.LoginActivity;
import app.telsavio.lb.ui.share.ShareFragment;
import app.telsavio.lb.ui.slideshow.SlideshowFragment;
import app.telsavio.lb.ui.tools.ToolsFragment;

import com.google.android.material.navigation.NavigationView;

/**
 * The signed-in parent's home: the student classes, with the drawer's other screens beside them.
 */
public class MainActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Load Parent Information from Preferences
        clsParentInfo.initParentsPreferences(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the action bar's home button. syncState, called after
        // enabling home-as-up, shows the drawer icon in its current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showScreen(item);
                drawerLayout.closeDrawers();
                return true;
            }
        });

        // On recreation the fragment manager restores the fragment already shown, so the home
        // screen is added only on a fresh start.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_home);
            showScreen(navigationView.getMenu().findItem(R.id.nav_home));
        }

        // Register for logout broadcasts
        registerReceiver(receiverLogout, new IntentFilter(telsaVioMessagingService.INTENT_FILTER_LOGOUT));
    }

    /**
     * Any item not matched below, nav_home included, falls to StudentClassesFragment. Each call
     * builds a new fragment.
     */
    void showScreen(MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        if (id == R.id.nav_gallery) {
            fragment = new GalleryFragment();
        } else if (id == R.id.nav_slideshow) {
            fragment = new SlideshowFragment();
        } else if (id == R.id.nav_tools) {
            fragment = new ToolsFragment();
        } else if (id == R.id.nav_share) {
            fragment = new ShareFragment();
        } else {
            fragment = new StudentClassesFragment();
        }
        // replace removes whatever fragment the container held, and commit applies the change
        // later on the main looper.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
        getSupportActionBar().setTitle(item.getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home item by opening or closing the drawer; other items get the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Closes this screen and opens the sign-in when the parent is logged out.
     */
    private BroadcastReceiver receiverLogout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate; without it the receiver
        // would outlive the activity.
        unregisterReceiver(receiverLogout);
        super.onDestroy();
    }
}
