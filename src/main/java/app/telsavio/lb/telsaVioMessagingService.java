/*
 * Handles incoming Firebase Cloud Messaging data messages, treating keys set to "1" as commands.
 * new_material sends a broadcast. update_remote_config can set a preference flag and overwrite
 * wsSoapFunctions server settings. logout wipes the stored parent data, broadcasts, plays a sound
 * and deletes the instance ID. notify posts a system notification. These checks are independent,
 * so one message can trigger several, and an uncaught failure in one stops the checks after it.
 * Static helpers manage topic subscriptions and the instance ID.
 */
package app.telsavio.lb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class telsaVioMessagingService extends FirebaseMessagingService {

    /**
     * Broadcast actions; receivers elsewhere in the app must register for these exact strings.
     */
    public static final String INTENT_FILTER_NEW_MATERIAL = "INTENT_FILTER_NEW_MATERIAL";

    public static final String INTENT_FILTER_LOGOUT = "INTENT_FILTER_LOGOUT";

    /**
     * Starts at 0, so the first notification id is 1; the count resets whenever the process
     * restarts.
     */
    private final static AtomicInteger notificationIdCounter = new AtomicInteger(0);

    /**
     * incrementAndGet is atomic, so concurrent callers still get distinct ids: 1, 2, 3 and so on.
     */
    public static int getNewID() {
        return notificationIdCounter.incrementAndGet(); //shared among all threads
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {

            // Only the data payload carries commands; a message without data skips straight to the
            // notification-payload check.
            if (remoteMessage.getData().size() > 0) {

                // Values are trimmed and lower-cased before comparison, so " 1 " also matches.
                if (checkRemoteMessageValue(remoteMessage, "new_material", "1")) {
                    sendBroadcast(new Intent(INTENT_FILTER_NEW_MATERIAL));
                }

                // This needs update_remote_config to be "1" and fetch_remote_config to be present
                // with any value.
                if (checkRemoteMessageValue(remoteMessage, "update_remote_config", "1") && checkRemoteMessageKey(remoteMessage, "fetch_remote_config")) {

                    // Compared exactly, without trimming, so " 1" does not set the flag even
                    // though it passes the checks elsewhere.
                    if (remoteMessage.getData().get("fetch_remote_config").equals("1")) {
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("FETCH_REMOTE_CONFIG", true).apply();
                    }

                    // Server settings change only when get_remote_config_params is "1"; each key
                    // present overwrites its static field, and absent keys keep their current
                    // values.
                    if (checkRemoteMessageKey(remoteMessage, "get_remote_config_params") && checkRemoteMessageValue(remoteMessage, "get_remote_config_params", "1")) {
                        if (checkRemoteMessageKey(remoteMessage, "webservice_address")) {
                            wsSoapFunctions.WEBSERVICE_ADDRESS = remoteMessage.getData().get("webservice_address");
                        }
                        if (checkRemoteMessageKey(remoteMessage, "webservice_namespace")) {
                            wsSoapFunctions.WEBSERVICE_NAMESPACE = remoteMessage.getData().get("webservice_namespace");
                        }

                        if (checkRemoteMessageKey(remoteMessage, "server_address")) {
                            wsSoapFunctions.SERVER_ADDRESS = remoteMessage.getData().get("server_address");
                        }
                        if (checkRemoteMessageKey(remoteMessage, "server_port")) {
                            // A non-numeric port throws NumberFormatException to the outer catch,
                            // which skips the remaining settings, saving them, and the logout and
                            // notify checks.
                            wsSoapFunctions.SERVER_PORT = Integer.parseInt(remoteMessage.getData().get("server_port"));
                        }
                        if (checkRemoteMessageKey(remoteMessage, "use_ssl")) {
                            // Only exactly "1" enables SSL; any other present value, even "true",
                            // disables it.
                            if (remoteMessage.getData().get("use_ssl").equals("1")) {
                                wsSoapFunctions.USE_SSL = true;
                            }
                            else {
                                wsSoapFunctions.USE_SSL = false;
                            }
                        }

                        // Runs after every field is assigned, so the saved settings include all
                        // the overrides in this message.
                        clsCommon.setRemoteConfigPreferences(getApplicationContext());

                    }

                }

                if (checkRemoteMessageValue(remoteMessage, "logout", "1")) {

                    try {

                        // Points clsParentInfo's static reader and editor at the parents file, so
                        // its getters work even if nothing initialized them in this process.
                        clsParentInfo.prefReaderParents = getSharedPreferences(clsParentInfo.PARENTS_SHARED_PREF_NAME, Context.MODE_PRIVATE);

                        clsParentInfo.prefEditorParents = clsParentInfo.prefReaderParents.edit();

                        // Removes every parent key, so isParentRegistered reads false from now on.
                        clsParentInfo.prefEditorParents.clear().apply();

                        // Sent after the wipe, so receivers that react to it already see cleared
                        // data.
                        sendBroadcast(new Intent(INTENT_FILTER_LOGOUT));

                        clsCommon.playAudioSound(this, R.raw.notification_session_expired);

                        // Last, so that the parent is logged out even when this fails offline.
                        deleteFirebaseInstanceID();
                    }
                    catch (Exception ex) {
                        // A failure in any logout step is only printed; the notify check below
                        // still runs.
                        ex.printStackTrace();
                    }

                }

                if (checkRemoteMessageValue(remoteMessage, "notify", "1")) {

                    try {
                        // The argument order is body first, then title, matching
                        // displayNotification's parameter order.
                        displayNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            }

            // A notification payload only triggers the sound here; nothing is displayed by this
            // method.
            if (remoteMessage.getNotification() != null) {
                clsCommon.playAudioSound(this, R.raw.notification_session_expired);
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A key counts as present when its value is non-null.
     */
    boolean checkRemoteMessageKey(RemoteMessage remoteMessage, String strKeyName) {

        return remoteMessage.getData().get(strKeyName) != null;

    }

    /**
     * Trims and lower-cases the received value before comparing, so the expected value must be
     * given in lowercase: " 1 " matches "1".
     */
    boolean checkRemoteMessageValue(RemoteMessage remoteMessage, String strKeyName, String strKeyStringValue) {

        if (checkRemoteMessageKey(remoteMessage, strKeyName)) {
            return remoteMessage.getData().get(strKeyName).trim().toLowerCase().equals(strKeyStringValue);
        }
        else {
            return false;
        }

    }

    @Override
    public void onNewToken(String token) {

        // Each new token re-subscribes the device to the topic shared by all installs.
        subscribeUserToTopic("telsavio_all_devices");

    }

    //----------------------------------------------------------------------------------------------
    public static boolean subscribeUserToTopic(String strTopicName) {

        // subscribeToTopic completes asynchronously, and true is returned without waiting for its
        // result.
        FirebaseMessaging.getInstance().subscribeToTopic(strTopicName);
        return true;

    }

    public static void unSubscribeUserFromTopic(String strTopicName) {
        // Blank names are skipped, such as the "" that clsParentInfo.getFcmParentTopic returns
        // when nothing is stored.
        if (strTopicName.trim().equals("")) {
            return;
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(strTopicName);

    }

    public static void deleteFirebaseInstanceID() throws Exception {

        // deleteInstanceId blocks while it contacts the server and throws on failure, so callers
        // must be off the main thread and handle the exception.
        FirebaseInstanceId.getInstance().deleteInstanceId();

    }

    //----------------------------------------------------------------------------------------------

    Uri getNotificationSoundURI() {
        // Builds an android.resource URI for the same raw sound that is played on logout.
        return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_session_expired);
    }

    void displayNotification(String message, String title) {

        try {

            Intent intent = new Intent(this, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, and each opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // From API 26 sound and vibration are set on the channel; below that they go on the
            // builder itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                // Creating a channel whose id already exists keeps that channel's existing sound,
                // light and vibration settings, so changes here do not reach devices where it was
                // already created.
                NotificationChannel mChannel = new NotificationChannel(
                        "telsaVio_channel_default", "telsaVio Notification Channel", importance);

                // Configure the notification channel.
                mChannel.enableLights(true);
                mChannel.enableVibration(true);

                mChannel.setLightColor(Color.BLUE);
                // Alternates wait and vibrate in milliseconds: 500 off, 500 on, 500 off, 500 on,
                // 500 off.
                mChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});

                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                mChannel.setSound(getNotificationSoundURI(), attributes);

                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);

                Notification.Builder notificationBuilder = new Notification.Builder(this, "telsaVio_channel_default")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder.setContentIntent(pendingIntent);
                // A fresh id for each notification stacks them instead of replacing the previous
                // one.
                manager.notify(getNewID(), notificationBuilder.build());

            }
            else {
                Notification.Builder notificationBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSound(getNotificationSoundURI())
                        .setVibrate(new long[]{500, 500, 500, 500, 500})
                        .setAutoCancel(true);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder.setContentIntent(pendingIntent);
                manager.notify(getNewID(), notificationBuilder.build());
            }

        }
        catch (Exception ex) {
            // Failures are printed and logged as warnings, and no notification appears.
            ex.printStackTrace();
            Log.w("displayNotification", ex.getMessage());
        }

    }

}
