package app.telsavio.lb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.telsavio.lb.host.AppHost;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Each test runs the app from its start, with the school web service stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppHost host;

    @Before
    public void startService() throws Exception {
        // A fresh service and host for every test, so no state carries over from one test to the
        // next.
        AppHost.startService();
        host = new AppHost();
    }

    @After
    public void stopService() {
        AppHost.stopService();
    }

    /** Restarts the service with its data file changed; it forgets the tokens it held. */
    protected static void restartService(String from, String to) throws Exception {
        Path data = Files.createTempFile("school-data", ".txt");
        // String.replace changes every occurrence. Replacing "" with "" keeps the data as it is,
        // so the restart only drops the tokens.
        Files.writeString(data, Files.readString(Paths.get("stubs/school-data.txt")).replace(from, to));
        AppHost.startService(data);
    }

    /** This install's token, as the app's own calls send it. */
    protected static String token() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    protected AppHost signIn() {
        // Signs in from the first screen and returns the host, so callers can chain further steps.
        return host.start().step("type:txtUserName=nadia").step("type:txtUserPassword=nadia123").step("click:btnLogin");
    }

    protected void assertScreen(Class<? extends Activity> expected) {
        // When no activity is left this compares against null, so assertScreen(null) checks that
        // the app has closed.
        assertEquals(expected, host.activity() == null ? null : host.activity().getClass());
    }

    protected int receivers(String action) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(host.app).getRegisteredReceivers()) {
            // Counts filters that list the action, so a leaked receiver shows up as a higher
            // count.
            count += wrapper.getIntentFilter().hasAction(action) ? 1 : 0;
        }
        return count;
    }
}
