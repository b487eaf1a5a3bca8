/*
 * Static helpers shared by the screens. Web service settings are copied between wsSoapFunctions'
 * static fields and the default shared preferences: a later loadRemoteConfigParameters picks up
 * what setRemoteConfigPreferences saved, and unsaved keys keep the static values. The class also
 * checks connectivity, opens URLs in other apps, downloads a file into public Downloads while the
 * given UIHelper shows the loading dialog, and plays a sound resource. The download blocks the
 * calling thread until the file is written.
 */
package app.telsavio.lb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class clsCommon {

    /**
     * Loads the web service settings saved by setRemoteConfigPreferences into wsSoapFunctions;
     * a setting that was never saved keeps its current value.
     */
    public static void loadRemoteConfigParameters(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        wsSoapFunctions.WEBSERVICE_ADDRESS = prefs.getString("WEBSERVICE_ADDRESS", wsSoapFunctions.WEBSERVICE_ADDRESS);
        wsSoapFunctions.WEBSERVICE_NAMESPACE = prefs.getString("WEBSERVICE_NAMESPACE", wsSoapFunctions.WEBSERVICE_NAMESPACE);
        wsSoapFunctions.SERVER_ADDRESS = prefs.getString("SERVER_ADDRESS", wsSoapFunctions.SERVER_ADDRESS);
        wsSoapFunctions.SERVER_PORT = prefs.getInt("SERVER_PORT", wsSoapFunctions.SERVER_PORT);
        wsSoapFunctions.USE_SSL = prefs.getBoolean("USE_SSL", wsSoapFunctions.USE_SSL);
    }

    /**
     * Saves wsSoapFunctions' web service settings so every screen has them after a restart.
     */
    public static void setRemoteConfigPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("WEBSERVICE_ADDRESS", wsSoapFunctions.WEBSERVICE_ADDRESS)
                .putString("WEBSERVICE_NAMESPACE", wsSoapFunctions.WEBSERVICE_NAMESPACE)
                .putString("SERVER_ADDRESS", wsSoapFunctions.SERVER_ADDRESS)
                .putInt("SERVER_PORT", wsSoapFunctions.SERVER_PORT)
                .putBoolean("USE_SSL", wsSoapFunctions.USE_SSL)
                .apply();
    }

    /**
     * The error code of a web service answer of the form "err:CODE".
     */
    public static String getErrorFromSoapResponse(String strResponse) {
        // Returns the text after the "err:" prefix, trimmed, so "err: 42 " gives "42". An answer
        // shorter than the prefix throws.
        return strResponse.substring("err:".length()).trim();
    }

    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static boolean CheckInternetConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, as when AppHost's network:off step clears it.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void openExternalURL(Context context, String strURL) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
        // NEW_TASK lets a context that is not an activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Downloads the file at strURL into the public Downloads folder under strFileName, with the
     * loading dialog showing; true once the whole file is saved.
     */
    public static boolean downloadFileFromURL(Activity activity, String strURL, String strFileName, String strTitle,
                                              UIHelper uiHelper) throws IOException {
        // strTitle becomes the dialog's message, and the loading string becomes its title.
        uiHelper.showLoadingDialog(strTitle, activity.getString(R.string.loading));

        HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
        try {
            // Any status other than 200, redirects included, throws before a file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.format("%s: HTTP %s", strURL, connection.getResponseCode()));
            }
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloads.mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(downloads, strFileName))) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream. Each chunk of up to 8192 bytes is
                // written as soon as it is read.
                for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                    out.write(buffer, 0, count);
                }
            }
            return true;
        } finally {
            // Disconnects whether the copy succeeded or threw.
            connection.disconnect();
        }
    }

    public static void playAudioSound(Context context, int intSoundResourceID) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, intSoundResourceID);
        // create returns null when the resource cannot be prepared, and then nothing plays.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion frees each player once its sound ends, so callers need
                // not keep a reference.
                mp.release();
            }
        });
        mediaPlayer.start();
    }
}
