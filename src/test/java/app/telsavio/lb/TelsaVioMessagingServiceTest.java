/*
 * Hands pushed messages to the app's messaging service and checks what each one does. A
 * new-material push reloads the open lists, and a remote-config push saves and applies server
 * settings. A logout push clears the parent and returns to login, and a notify push posts a
 * notification. A notification payload plays a sound, and a new token subscribes to the
 * all-devices topic.
 */
package app.telsavio.lb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import app.telsavio.lb.host.AppHost;
import app.telsavio.lb.ui.ClassCoursesActivity;
import app.telsavio.lb.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class TelsaVioMessagingServiceTest extends AppTest {

    /**
     * Checks the last player the host recorded. Both END and STARTED are accepted, so the sound
     * passes whether it is still playing or already done.
     */
    private void assertSoundPlayed() {
        ShadowMediaPlayer sound = host.sounds.get(host.sounds.size() - 1);
        assertEquals(R.raw.notification_session_expired, sound.getSourceResId());
        assertTrue(sound.getState() == ShadowMediaPlayer.State.END || sound.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void newMaterialReloadsEveryOpenList() throws Exception {
        signIn().step("click:rvStudentClasses#0").step("click:rvClassCourses#0");
        // Inserts a third material for the same course just before the parameters table. The
        // restart forgets tokens, so the token is registered again before the push.
        restartService("table app_parameters", "503 | 51 | Decimals worksheet | TXT | decimals.txt | 2026-12-10\ntable app_parameters");
        wsSoapFunctions.insertUserToken(host.app, token(), "parent", 1);
        host.step("push:new_material=1");
        assertEquals(3, ((RecyclerView) host.view("rvMaterials")).getAdapter().getItemCount());
        // Going back to courses and then up to classes checks that the screens under the materials
        // list also reloaded their counts.
        assertTrue(host.step("back").describe().contains("Course: Mathematics\n  | Teacher: Mr. Karam\n  | Materials: 3"));
        assertTrue(host.step("up").describe().contains("Students: Lina Haddad, Omar Haddad\n  | Materials: 3"));
    }

    @Test
    public void remoteConfigPushChangesSavesAndRefetchesSettings() {
        host.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // The test expects fetch_remote_config=1 to be saved as true and the port applied, while
        // use_ssl=true leaves USE_SSL false. The next push shows that use_ssl=1 turns it on.
        host.step("push:update_remote_config=1&fetch_remote_config=1&get_remote_config_params=1&server_port=8889&use_ssl=true&webservice_address=Other.asmx");
        assertTrue(prefs.getBoolean("FETCH_REMOTE_CONFIG", false));
        assertEquals(8889, wsSoapFunctions.SERVER_PORT);
        assertFalse(wsSoapFunctions.USE_SSL);
        host.step("push:update_remote_config=1&fetch_remote_config=0&get_remote_config_params=1&use_ssl=1");
        assertTrue(wsSoapFunctions.USE_SSL);

        // Resetting the static fields by hand mimics a new process; launching login must then
        // restore the port and address from saved settings.
        wsSoapFunctions.SERVER_PORT = 8888; // as a new process starts
        wsSoapFunctions.WEBSERVICE_ADDRESS = "Madraste_App_Ws_Main.asmx";
        host.launch(new android.content.Intent(host.app, LoginActivity.class));
        assertEquals(8889, wsSoapFunctions.SERVER_PORT);
        assertEquals("Other.asmx", wsSoapFunctions.WEBSERVICE_ADDRESS);

        // The earlier push saved the fetch flag as 0. A fresh start is expected to read it as
        // false, keep port 8888 and SSL off, and open login.
        host = new AppHost().start();
        assertFalse(prefs.getBoolean("FETCH_REMOTE_CONFIG", true));
        assertEquals(8888, wsSoapFunctions.SERVER_PORT);
        assertFalse(wsSoapFunctions.USE_SSL);
        assertScreen(LoginActivity.class);
    }

    @Test
    public void logoutClearsParentClosesScreensAndPlaysSound() {
        signIn().step("click:rvStudentClasses#0");
        assertScreen(ClassCoursesActivity.class);
        String before = token();
        // Logout must leave only login on the stack, empty the parent preferences, replace the
        // install token and play the session-expired sound.
        host.step("push:logout=1");
        assertScreen(LoginActivity.class);
        assertEquals(1, host.stack.size());
        assertTrue(host.app.getSharedPreferences(clsParentInfo.PARENTS_SHARED_PREF_NAME, 0).getAll().isEmpty());
        assertNotEquals(before, token());
        assertSoundPlayed();
    }

    @Test
    public void notifyShowsNotificationThatOpensMain() throws Exception {
        // The notification must use the default channel, with title and body taken from the data
        // map.
        host.start().step("push:notify=1&title=Exam&body=Math exam on Monday");
        Notification notification = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("telsaVio_channel_default", notification.getChannelId());
        assertEquals("Exam", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Math exam on Monday", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        // settle lets the activity started by the content intent come up before the screen check.
        host.settle();
        assertScreen(MainActivity.class);
    }

    @Test
    public void notificationPayloadPlaysSoundAndNewTokenSubscribesAllDevices() {
        // The notification payload only plays the sound. The new token then causes the first
        // FirebaseMessaging log entry, a subscription to the all-devices topic.
        host.start().step("notification:Hello|A message").step("token:new-token");
        assertSoundPlayed();
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.startsWith("subscribed to telsavio_all_devices"));
    }
}
