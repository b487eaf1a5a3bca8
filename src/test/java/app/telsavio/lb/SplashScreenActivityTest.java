package app.telsavio.lb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void startWithoutServiceShowsConnectionError() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(20);
        }
        assertNotNull(dialog);
        assertEquals("127.0.0.1", wsSoapFunctions.SERVER_ADDRESS);
        assertEquals(splash.getString(R.string.error_connecting_to_server),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
