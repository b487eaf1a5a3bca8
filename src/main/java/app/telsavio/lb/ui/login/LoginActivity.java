/*
 * Signs a parent in. The name and password are first checked for blanks, then the device's
 * Firebase instance token is fetched, and a background thread sends name, password and token to
 * the login web service. An error reply is mapped to a message dialog. A data reply supplies the
 * first parent row: its topic is subscribed to, its fields are saved as parent preferences, then
 * the main screen opens and this one finishes. Login starts from the button handler or from Enter
 * in the password field, so onCreate must bind the fields and UIHelper before either can run.
 */
package app.telsavio.lb.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.telsavio.lb.MainActivity;
import app.telsavio.lb.R;
import app.telsavio.lb.UIHelper;
import app.telsavio.lb.clsCommon;
import app.telsavio.lb.clsParentInfo;
import app.telsavio.lb.telsaVioMessagingService;
import app.telsavio.lb.wsSoapFunctions;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; loginUser writes the trimmed name back into the field and clears the
     * password before checking either one.
     */
    EditText txtUserName;
    EditText txtUserPassword;

    /**
     * Created in onCreate with this activity and used both from the main thread and from the login
     * thread to show and dismiss the loading and message dialogs.
     */
    UIHelper uiHelper;

    /**
     * Takes a View so it can act as a click handler; all it does is call loginUser.
     */
    public void btnLogin_Click(View v) {
        loginUser();
    }

    /**
     * Returns as soon as the asynchronous token request is registered, and the outcome arrives
     * later in the listeners. The outer catch therefore only sees exceptions raised before that
     * point, not those from the listeners or the worker thread.
     */
    void loginUser() {
        try {
            //region reset errors
            txtUserName.setError(null);
            txtUserPassword.setError(null);
            // Writes the trimmed name back so the field shows the same value that is sent, for
            // example "  ann " becomes "ann"; the password is not trimmed.
            txtUserName.setText(txtUserName.getText().toString().trim());
            //endregion

            final String strUserName = txtUserName.getText().toString();
            final String strPassword = txtUserPassword.getText().toString();

            // Clears the field at once, so after any failure, including a blank check, the user
            // must type the password again; the copy kept in strPassword is what gets sent.
            txtUserPassword.setText("");

            //region UI validation
            if(strUserName.equals("") || strPassword.equals("")) {
                //region login error, check which part of login
                if(strPassword.equals("")) {
                    txtUserPassword.setError(getString(R.string.field_is_required));
                    txtUserPassword.requestFocus();
                }

                // Checked after the password so that, when both are blank, both fields show the
                // error but the name field requests focus last and ends up with it.
                if(strUserName.equals("")) {
                    txtUserName.setError(getString(R.string.field_is_required));
                    txtUserName.requestFocus();
                }
                //endregion

                return;
            }

            //endregion

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // The token is sent with the credentials. If the token request fails,
                            // the failure listener below shows the error.
                            String strToken = instanceIdResult.getToken();

                            //region call login parent webservice in new thread
                            new Thread(new Runnable() {
                                // Runs the blocking web service call off the main thread. Each way
                                // out of this method (normal finish, error reply, empty table or
                                // exception) dismisses the loading dialog.
                                public void run() {
                                    try {
                                        uiHelper.showLoadingDialog(getString(R.string.please_wait_while_signing_in), getString(R.string.loading));

                                        //region update loading dialog text
                                        uiHelper.updateLoadingDialog(getString(R.string.please_wait_while_signing_in));
                                        //endregion

                                        String result = wsSoapFunctions.loginParent(getApplicationContext(),
                                                strUserName, strPassword,
                                                strToken);

                                        //region process received error or data
                                        if(result.toLowerCase().startsWith("err:")) {
                                            // The "err:" prefix is matched case-insensitively. The
                                            // parsed code picks one of three known messages, and
                                            // any other code is shown as is through the generic
                                            // error dialog.
                                            String errorCode = clsCommon.getErrorFromSoapResponse(result);
                                            if(errorCode.equals("INVALID_TOKEN")) {
                                                uiHelper.showMessageDialogOnGuiThread(getString(R.string.invalid_token), getString(R.string.error_from_server));
                                            }
                                            else if(errorCode.equals("WRONG_PARENT_CREDENTIALS")) {
                                                uiHelper.showMessageDialogOnGuiThread(getString(R.string.invalid_login), getString(R.string.error_from_server));
                                            }
                                            else if(errorCode.equals("PARENT_INACTIVE")) {
                                                uiHelper.showMessageDialogOnGuiThread(getString(R.string.parent_inactive), getString(R.string.error_from_server));
                                            }
                                            else {
                                                uiHelper.showErrorMessageDialogOnGuiThread(errorCode);
                                            }

                                            // Dismisses the loading dialog, as the exception
                                            // path does.
                                            uiHelper.dismissLoadingDialog();
                                            return;
                                        }
                                        //endregion

                                        //region received data, process it
                                        JSONObject jsonData = new JSONObject(result);
                                        // getJSONArray throws when a key is missing, so a reply
                                        // that lacks either table ends in the catch below, which
                                        // shows the exception message.
                                        JSONArray dtLoginParent = jsonData.getJSONArray("dtLoginParent");
                                        jsonData.getJSONArray("dtParentChildren");

                                        //region check login allowed (normally login failed should be caught above as an error)
                                        if(dtLoginParent.length() == 0) {
                                            uiHelper.showMessageDialogOnGuiThread(getString(R.string.invalid_login), getString(R.string.login_request));
                                            // The empty-table case keeps the login screen open,
                                            // with the password field already cleared.
                                            uiHelper.dismissLoadingDialog();
                                            return;
                                        }
                                        //endregion

                                        JSONObject rowLoginParent = (JSONObject) dtLoginParent.get(0);

                                        //get topic
                                        String FCM_Parent_Topic = rowLoginParent.getString("FCM_Parent_Topic");
                                        // The subscription happens before the row fields are read.
                                        // If a later getInt or getString throws on a missing
                                        // field, the topic stays subscribed even though no
                                        // preferences are saved and MainActivity does not start.
                                        telsaVioMessagingService.subscribeUserToTopic(FCM_Parent_Topic);

                                        clsParentInfo.setParentsPreferences(
                                                                    getApplicationContext(),
                                                                    rowLoginParent.getInt("ParentID"),
                                                                    rowLoginParent.getInt("SchoolID"),
                                                                    rowLoginParent.getString("SchoolName"),
                                                                    rowLoginParent.getString("FullName"),
                                                                    rowLoginParent.getString("MobileNumber"),
                                                                    rowLoginParent.getString("LandLineNumber"),
                                                                    rowLoginParent.getString("EmailAddress"),
                                                                    FCM_Parent_Topic);
                                        //endregion

                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        // startActivity and finish are this activity's own
                                        // methods. The intent only uses the application context to
                                        // name the target, and finish removes the login screen so
                                        // Back does not return to it.
                                        startActivity(intent);

                                        finish();
                                        uiHelper.dismissLoadingDialog();
                                        Thread.sleep(100);
                                    }
                                    catch(Exception ex) {
                                        // Handles any failure in the worker thread, including JSON
                                        // errors and a failed service call, by dismissing the
                                        // loading dialog and then showing the exception message.
                                        ex.printStackTrace();
                                        uiHelper.dismissLoadingDialog();
                                        uiHelper.showErrorMessageDialogOnGuiThread(ex.getMessage());
                                    }
                                }
                            }).start();
                            //endregion
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The token fetch failed before the worker thread started, so no
                            // loading dialog exists and only the error is shown.
                            uiHelper.showErrorMessageDialogOnGuiThread(e.getMessage());
                        }
                    });
        }
        catch(Exception ex) {
            ex.printStackTrace();
            // Catches exceptions thrown synchronously while validating input or registering the
            // token request.
            uiHelper.showErrorMessageDialogOnGuiThread(ex.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must be created before any login path runs, because loginUser and its listeners use
        // uiHelper without null checks.
        uiHelper = new UIHelper(this);

        txtUserName = findViewById(R.id.txtUserName);
        txtUserPassword = findViewById(R.id.txtUserPassword);

        //region Load remote config parameters
        clsCommon.loadRemoteConfigParameters(this);
        //endregion

        txtUserPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of Enter triggers login, so one press sends one request
                // instead of one each for down and up.
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    loginUser();
                }

                // Returning false leaves the event unconsumed, so the field's default key handling
                // still runs.
                return false;
            }
        });
    }
}
