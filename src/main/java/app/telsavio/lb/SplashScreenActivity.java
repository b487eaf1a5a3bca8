/*
 * Runs the launch splash animation and, while it plays, loads server settings and decides where
 * the app goes next. initSplash configures the animation and starts fetchRemoteConfig. When the
 * Firebase Remote Config fetch completes, whether or not it succeeded, its values are copied into
 * static wsSoapFunctions fields. loadApplicationParameters then queries the web service on a
 * background thread with the Firebase instance token. From the first returned row it stores the
 * update URL and topic in clsApplicationParameters and compares the server's app version with the
 * installed one. An older install gets a required or optional update dialog; otherwise
 * continueLoadingApp opens the main or login screen and closes the splash.
 */
package app.telsavio.lb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.telsavio.lb.ui.login.LoginActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.viksaa.sssplash.lib.activity.AwesomeSplash;
import com.viksaa.sssplash.lib.model.ConfigSplash;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends AwesomeSplash {

    /**
     * Built when the activity object is constructed. It is used from both the worker thread and
     * the UI thread.
     */
    UIHelper uiHelper = new UIHelper(SplashScreenActivity.this);

    @Override
    public void initSplash(ConfigSplash configSplash) {
        //Customize Circular Reveal
        configSplash.setBackgroundColor(R.color.colorPrimary);
        // Durations in this method are in milliseconds, as the inline notes say; other values go
        // to the library as they are.
        configSplash.setAnimCircularRevealDuration(2000); //int ms
        configSplash.setRevealFlagX(4);
        configSplash.setRevealFlagY(2);

        //Customize Logo
        configSplash.setLogoSplash(R.mipmap.ic_launcher);
        configSplash.setAnimLogoSplashDuration(2000); //int ms
        configSplash.setAnimLogoSplashTechnique(Techniques.Bounce);
        configSplash.setOriginalHeight(400);
        configSplash.setOriginalWidth(400);

        //Customize Path
        configSplash.setAnimPathStrokeDrawingDuration(3000);
        configSplash.setPathSplashStrokeSize(3);
        configSplash.setPathSplashStrokeColor(R.color.colorPrimary);
        configSplash.setAnimPathFillingDuration(3000);
        configSplash.setPathSplashFillColor(R.color.colorPrimaryDark);

        //Customize Title
        configSplash.setTitleSplash(getString(R.string.app_name));
        configSplash.setTitleTextColor(R.color.colorWhite);
        configSplash.setTitleTextSize(30f); //float value
        configSplash.setAnimTitleDuration(3000);
        configSplash.setAnimTitleTechnique(Techniques.FlipInX);

        // The fetch starts at the end of configuration, so network work overlaps the animation.
        // Navigation comes from the fetch chain, not from the animation ending.
        fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        // Final so the completion listener can activate and read the same instance.
        final FirebaseRemoteConfig mFirebaseRemoteConfig;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Define Firebase Remote Config Settings
        long cacheExpiration = 43200; // 12 hour in seconds.
        // If developer mode is enabled or a fetch was requested, reduce
        // cacheExpiration to 0 so that the fetch goes to the server.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()
                || prefs.getBoolean("FETCH_REMOTE_CONFIG", false)) {
            // A zero expiry treats cached values as stale and forces a server fetch. The
            // preference flag is cleared at once, so one request causes only one forced fetch.
            cacheExpiration = 0;
            prefs.edit().putBoolean("FETCH_REMOTE_CONFIG", false).apply();
        }
        clsCommon.loadRemoteConfigParameters(this);

        // The listener is tied to this activity; the Tasks API removes activity-scoped listeners
        // when the activity stops, so a callback after that does not run.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // On a failed fetch the code still goes on, reading whatever values are
                        // currently active.
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        }

                        wsSoapFunctions.WEBSERVICE_ADDRESS = mFirebaseRemoteConfig.getString("webservice_address");
                        wsSoapFunctions.WEBSERVICE_NAMESPACE = mFirebaseRemoteConfig.getString("webservice_namespace");
                        wsSoapFunctions.SERVER_ADDRESS = mFirebaseRemoteConfig.getString("server_address");
                        // The port arrives as a long and is narrowed to int.
                        wsSoapFunctions.SERVER_PORT = (int) mFirebaseRemoteConfig.getLong("server_port");
                        // Only the exact string "1" enables SSL. "true", "0" or an empty value all
                        // leave it false.
                        if (mFirebaseRemoteConfig.getString("use_ssl").equals("1")) {
                            wsSoapFunctions.USE_SSL = true;
                        } else {
                            wsSoapFunctions.USE_SSL = false;
                        }

                        //save fetched parameters to application preferences
                        clsCommon.setRemoteConfigPreferences(getApplicationContext());
                        // Called only after the static address, namespace, port and SSL fields are
                        // set, because the SOAP request below depends on them.
                        loadApplicationParameters();
                    }
                });
    }

    void loadApplicationParameters() {
        //get the token of already instantiated firebase
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        final String strToken = instanceIdResult.getToken();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // A blocking call, so it runs on this worker thread; it
                                    // returns either an "err:" string or a JSON array of parameter
                                    // rows.
                                    String strResponse = wsSoapFunctions.selectParentApplicationParameters(getApplicationContext(), strToken);

                                    // The check here is case-sensitive. On an error the thread
                                    // returns after the dialog, and the splash stays without
                                    // navigating.
                                    if (strResponse.startsWith("err:")) {
                                        String strFriendlyMessage = clsCommon.getErrorFromSoapResponse(strResponse);
                                        uiHelper.showErrorMessageDialogOnGuiThread(strFriendlyMessage);
                                        return;
                                    }

                                    JSONArray resultVariablesValues = new JSONArray(strResponse);
                                    // This sleep and the one at the end delay only this worker
                                    // thread, not the UI.
                                    Thread.sleep(1000);

                                    if (resultVariablesValues.length() > 0) {
                                        // Only the first row is read; any further rows are
                                        // ignored.
                                        JSONObject rowObject = ((JSONObject) resultVariablesValues.get(0));
                                        String strParentAppUpdateURL = rowObject.getString("ParentAppUpdateURL");
                                        clsApplicationParameters.PARENT_APP_UPDATE_URL = strParentAppUpdateURL;
                                        clsApplicationParameters.TELSAVIO_TOPIC_ALL_PARENTS = rowObject.getString("Telsavio_Topic_All_Parents");

                                        int iCurrentAppVersion = clsCommon.getAppVersionCode(getApplicationContext());
                                        int iAppVersion = rowObject.getInt("ParentAppVersion");

                                        // For example, installed version code 12 and server
                                        // version 14 gives 12 < 14, so an update dialog appears:
                                        // the required one when IsParentAppUpdateRequired is true,
                                        // else the optional one. A code of 14 or higher goes
                                        // straight on.
                                        if (iCurrentAppVersion < iAppVersion) {
                                            boolean bIsAppUpdateRequired = rowObject.getBoolean("IsParentAppUpdateRequired");
                                            if (bIsAppUpdateRequired)
                                                confirmAppUpdateIsRequired(strParentAppUpdateURL);
                                            else
                                                confirmAppUpdateIsOptional(strParentAppUpdateURL);
                                        } else {
                                            // Here continueLoadingApp runs on the worker thread.
                                            // From the optional dialog's button it runs on the UI
                                            // thread.
                                            continueLoadingApp();
                                        }
                                    }

                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    // A missing JSON key, a parse error or a network failure all
                                    // end here and show the exception message.
                                    e.printStackTrace();
                                    uiHelper.dismissLoadingDialog();
                                    uiHelper.showErrorMessageDialogOnGuiThread(e.getMessage());
                                }
                            }
                        }).start();
                    }
                });
    }

    /**
     * The dialog is not cancelable, so the user must pick a button. Updating opens the URL and
     * closes the splash; continuing proceeds as if no update existed.
     */
    void confirmAppUpdateIsOptional(final String strParentAppUpdateURL) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setCancelable(false);
        alert.setTitle(getString(R.string.app_update));
        alert.setMessage(getString(R.string.confirm_update_app_optional));

        alert.setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openPlayStoreAppForUpdate(strParentAppUpdateURL);
                finish();
            }
        });

        alert.setNegativeButton(getString(R.string.continue_without_update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                continueLoadingApp();
            }
        });

        // The builder may be created on the worker thread, but show() is posted to the UI thread,
        // where dialogs must appear.
        runOnUiThread(new Runnable() {
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Parent preferences are loaded first because isParentRegistered reads them. finish() then
     * takes the splash off the back stack, so Back does not return to it.
     */
    private void continueLoadingApp() {
        //Load Parent Information from Preferences
        clsParentInfo.initParentsPreferences(this);

        //Navigate to intended screen
        if (clsParentInfo.isParentRegistered())
            startActivity(new Intent(this, MainActivity.class));
        else
            startActivity(new Intent(this, LoginActivity.class));

        finish();
    }

    /**
     * Unlike the optional dialog, neither button continues into the app: the user either opens the
     * update link or the splash closes.
     */
    void confirmAppUpdateIsRequired(final String strParentAppUpdateURL) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setCancelable(false);
        alert.setTitle(getString(R.string.app_update));
        alert.setMessage(getString(R.string.confirm_update_app_required));

        alert.setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openPlayStoreAppForUpdate(strParentAppUpdateURL);
                finish();
            }
        });

        alert.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        runOnUiThread(new Runnable() {
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * ACTION_VIEW lets the system choose a handler for the URL. A failure here, such as no app
     * able to open it, is shown in a dialog directly, because this runs from a button click on the
     * UI thread.
     */
    void openPlayStoreAppForUpdate(String strParentAppUpdateURL) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strParentAppUpdateURL)));
        } catch (Exception e) {
            e.printStackTrace();
            uiHelper.showErrorMessageDialog(e.getMessage());
        }
    }

    /**
     * Left empty because navigation follows the fetch and version check, not the end of the
     * animation.
     */
    @Override
    public void animationsFinished() {

    }
}
