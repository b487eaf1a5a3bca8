/*
 * Checks login validation and its outcomes. Empty fields get required-field errors and no dialog,
 * and server rejections show their messages after the loading dialog closes. A sign-in through the
 * keyboard's enter action saves the parent profile, subscribes to the parent's topic and opens
 * main.
 */
package app.telsavio.lb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import app.telsavio.lb.AppTest;
import app.telsavio.lb.MainActivity;
import app.telsavio.lb.clsParentInfo;
import app.telsavio.lb.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class LoginActivityTest extends AppTest {

    @Test
    public void emptyFieldsAreRequired() {
        String screen = host.start().step("click:btnLogin").describe();
        // Both empty fields are flagged at once; after only the name is typed, just the password
        // stays flagged.
        assertTrue(screen.contains("(User name) <This field is required>\n  | (Password) <This field is required>"));
        host.step("type:txtUserName=nadia").step("click:btnLogin");
        assertTrue(host.describe().contains("nadia\n  | (Password) <This field is required>"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void serviceErrorsShowTheirMessagesAndCloseTheLoadingDialog() {
        host.start().step("type:txtUserName=nadia").step("type:txtUserPassword=wrong").step("click:btnLogin");
        assertTrue(host.describe().contains("dialog:  | Error from server\n  | Wrong user name or password"));
        // Every shown dialog is checked: no progress dialog may still be open once the error
        // appears.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // Dismissing the error and retrying with an inactive account must show that account's own
        // message and keep login open.
        host.step("dialog:positive").step("type:txtUserName=sami").step("type:txtUserPassword=sami123").step("click:btnLogin");
        assertTrue(host.describe().contains("This account is not active"));
        assertScreen(LoginActivity.class);
    }

    @Test
    public void signInByEnterSavesProfileSubscribesTopicAndOpensMain() {
        // The name is typed with surrounding spaces, yet sign-in is expected to succeed, so the
        // spaces must not reach the check.
        host.start().step("type:txtUserName=  nadia ").step("type:txtUserPassword=nadia123").step("enter:txtUserPassword");
        assertScreen(MainActivity.class);
        assertEquals(1, clsParentInfo.getParentID());
        assertEquals("Nadia Haddad", clsParentInfo.getFullName());
        assertEquals("Telsavio Model School", clsParentInfo.getSchoolName());
        // The topic is the fixed prefix plus the parent id, so id 1 gives telsavio_parent_1.
        assertEquals("telsavio_parent_1", clsParentInfo.getFcmParentTopic());
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.startsWith("subscribed to telsavio_parent_1"));
    }
}
