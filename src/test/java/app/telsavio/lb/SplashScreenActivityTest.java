/*
 * Covers the start screen. It checks the connection error when the service is down, that a new
 * install goes to login and a signed-in parent goes straight to main, and the required and
 * optional update dialogs driven by the app parameters row.
 */
package app.telsavio.lb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.telsavio.lb.host.AppHost;
import app.telsavio.lb.ui.login.LoginActivity;

import org.junit.Test;

public class SplashScreenActivityTest extends AppTest {
    /**
     * Exact text of the parameters row in the data file; the update tests replace it through
     * restartService to trigger each dialog.
     */
    static final String PARAMETERS = "telsavio_all_parents | 1 | false";

    @Test
    public void startWithoutServiceShowsConnectionError() {
        AppHost.stopService();
        host.start();
        assertScreen(SplashScreenActivity.class);
        // The address must be the loopback address, where the test service listens.
        assertEquals("127.0.0.1", wsSoapFunctions.SERVER_ADDRESS);
        assertTrue(host.describe().contains("dialog:  | Error\n  | Error connecting to the server"));
    }

    @Test
    public void newInstallSignsInAndSignedInParentGoesToMain() {
        host.start();
        assertScreen(LoginActivity.class);
        signIn();
        assertScreen(MainActivity.class);
        // A fresh host sharing the same app storage relaunches the app, so landing on main shows
        // that the sign-in was remembered.
        host = new AppHost().start();
        assertScreen(MainActivity.class);
    }

    @Test
    public void requiredUpdateOpensStoreOrExits() throws Exception {
        restartService(PARAMETERS, "telsavio_all_parents | 2 | true");
        host.start();
        assertTrue(host.describe().contains("A new version of the app is required"));
        host.step("dialog:positive");
        // Accepting a required update closes the app and sends a single view intent for the store
        // page. Declining it also closes the app but sends nothing.
        assertScreen(null);
        Intent store = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=app.telsavio.lb", store.getDataString());

        host = new AppHost().start().step("dialog:negative");
        assertScreen(null);
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void optionalUpdateCanBeSkipped() throws Exception {
        restartService(PARAMETERS, "telsavio_all_parents | 2 | false");
        host.start();
        String screen = host.describe();
        assertTrue(screen.contains("Do you want to update now?\n  | Continue without update\n  | Update now"));
        // With the required flag off, declining the update continues to login.
        host.step("dialog:negative");
        assertScreen(LoginActivity.class);
    }
}
