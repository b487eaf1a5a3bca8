// The host's part of a run, which Android plays on a device and Robolectric plays here: starts the
// manifest's launcher activity, runs the main looper, starts each activity the app starts (and
// stops or destroys those it leaves or finishes), answers the system's permission dialog, hands
// pushes to the messaging service as FCM would, and describes what the screen shows.
package app.telsavio.lb.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import app.telsavio.lb.telsaVioMessagingService;
import ws.SchoolWebService;

public class AppHost {
    /**
     * Shared by every AppHost in the JVM. At most one service runs at a time, because startService
     * stops the earlier one before creating the next.
     */
    private static SchoolWebService service;

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in launch order. The last one is the foreground activity, and followActivities
     * removes entries whose activity is finishing.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent outside itself (a browser, the store). */
    public final List<Intent> outside = new ArrayList<>();
    /** Each media player the app created, in order. */
    public final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    /**
     * Each counter is how many items of its kind describe() has already printed, so every
     * describe() lists only what appeared since the previous call.
     */
    private int soundsShown;
    private int notificationsShown;
    private int logsShown;
    private int toastsShown;

    /** (Re)starts the school web service stand-in on the port of the remote settings file. */
    public static void startService(Path dataFile) throws IOException {
        stopService();
        Properties settings = new Properties();
        // The settings come from the classpath root. If the file is absent, the stream is null and
        // load throws.
        try (InputStream in = AppHost.class.getResourceAsStream("/remote_config.properties")) {
            settings.load(in);
        }
        // A missing or non-numeric server_port ends in NumberFormatException before any service
        // exists.
        service = new SchoolWebService(Integer.parseInt(settings.getProperty("server_port")), dataFile);
    }

    public static void startService() throws IOException {
        startService(Paths.get("stubs/school-data.txt"));
    }

    public static void stopService() {
        if (service != null) {
            service.stop();
            service = null;
        }
    }

    public AppHost() {
        // the device's media decoder: every sound the app plays lasts 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /** Starts the app as the launcher does and runs it until it waits for the person. */
    public AppHost start() {
        // Resolves the manifest's main launcher activity as an explicit intent, whose component
        // launch needs.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        return settle();
    }

    public Activity activity() {
        // Null once every activity has finished; describe() reports that as the app being closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public void launch(Intent intent) {
        try {
            // The intent must name a component, because the class is loaded from it directly, with
            // no resolution by action.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                // The covered activity is paused and stopped before the new one is built, so only
                // the new top is resumed. followActivities restarts it later when the top
                // finishes.
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            // setup() drives the new activity through create, start, post-create and resume, and
            // makes it visible.
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (with its clock) and the app's worker threads until all is quiet. */
    public AppHost settle() {
        // quiet counts consecutive rounds with no activity change and no worker thread. Sixteen
        // such rounds end the loop, and 600 rounds cap it at about 30 s of real sleeping, for
        // example when a worker never ends.
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 16; i++) {
            // Advances the main looper's clock by 50 ms and runs what falls due, so delayed posts
            // such as snackBarShortOnUIThread's fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = followActivities();
            quiet = changed || workersRunning() ? 0 : quiet + 1;
            // Worker threads run on real time, so the host sleeps to let them progress between
            // looper rounds.
            sleep(50);
        }
        return this;
    }

    private static boolean workersRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads made with new Thread() and no name are called "Thread-N", so they count as
            // the app's workers, while named threads are ignored.
            if (thread.isAlive() && thread.getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }

    private boolean followActivities() {
        boolean changed = false;
        // Walking from the top down keeps the indices still to visit valid after a removal.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                // A covered activity was already paused and stopped by launch, so it only needs
                // destroying. A finishing top goes through pause, stop and destroy, and the
                // activity it uncovers is restarted and resumed.
                boolean top = i == stack.size() - 1;
                stack.remove(i);
                if (!top) {
                    controller.destroy();
                } else {
                    controller.pause().stop().destroy();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
                changed = true;
            }
        }
        Activity top = activity();
        // A recorded request means the top activity called requestPermissions and is waiting for
        // the system's answer.
        if (top != null && shadowOf(top).getLastRequestedPermission() != null) {
            answerPermissionDialog(top);
            changed = true;
        }
        // Drains, in order, every activity start the app made since the previous round.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            ComponentName component = next.resolveActivity(app.getPackageManager());
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // the permission dialog, answered above
            } else if (component != null && component.getPackageName().equals(app.getPackageName())) {
                // An activity of this app: setting the resolved component lets launch load its
                // class.
                launch(next.setComponent(component));
            } else {
                // Anything no activity of this app handles, including an intent that resolves to
                // nothing, is only recorded and printed.
                outside.add(next);
                System.out.println("-- opens outside the app: " + next.getAction() + " " + next.getData());
            }
            changed = true;
        }
        return changed;
    }

    /** The system's permission dialog, answered "Allow". */
    private void answerPermissionDialog(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the application makes later permission checks report granted, matching the
        // results delivered below.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Clearing the shadow's recorded request stops the next settle round from answering the
        // same request again.
        ReflectionHelpers.setField(shadowOf(activity), "lastRequestedPermission", null);
        System.out.println("-- system permission dialog: allowed " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A view of the current screen by its id name; "list#2" is the list's third row. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String name) {
        // "parent/child" finds the child inside the parent, so "drawer/list#2" is the third row of
        // list inside drawer.
        String[] parts = name.split("/");
        View view = find(activity().getWindow().getDecorView(), parts[0]);
        if (parts.length > 1) {
            view = find(view, parts[1]);
        }
        return (T) view;
    }

    private View find(View root, String name) {
        String[] row = name.split("#");
        // The id is looked up from its name at run time; a name without a matching view ends in
        // the exception below.
        View view = root.findViewById(app.getResources().getIdentifier(row[0], "id", app.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("No view " + name + " on " + activity().getClass().getSimpleName());
        }
        if (row.length > 1) {
            RecyclerView list = (RecyclerView) view;
            // Measuring and laying out at 1080 by 1920 makes the list bind holders for the rows
            // that fit. A row outside that area has no holder, and the lookup below fails.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            view = list.findViewHolderForAdapterPosition(Integer.parseInt(row[1])).itemView;
        }
        return view;
    }

    /**
     * One thing a person or the system does, then the app runs until quiet:
     * type:ID=TEXT, click:ID, enter:ID, dialog:positive|negative, back, up, refresh:ID, menu:ID,
     * push:KEY=VALUE&amp;KEY=VALUE, notification:TITLE|BODY, token:TOKEN, network:off|on.
     */
    public AppHost step(String step) {
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "type":
                ((TextView) view(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "click":
                view(arg).performClick();
                break;
            case "enter":
                view(arg).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                break;
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(
                        arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "back":
                // Sends down then up, as a real key press does, so handlers waiting for either
                // phase see it.
                activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "up":
                // The home item is the one MainActivity's drawer toggle consumes in
                // onOptionsItemSelected.
                shadowOf(activity()).clickMenuItem(android.R.id.home);
                break;
            case "refresh":
                SwipeRefreshLayout pull = view(arg);
                // setRefreshing(true) shows the spinner but does not notify the listener. The
                // listener is therefore read from the layout's private field and called, as a pull
                // would call it.
                pull.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
                break;
            case "menu":
                NavigationView navigation = view("nav_view");
                // Goes through the menu's own item handling, which reaches MainActivity's
                // navigation listener.
                navigation.getMenu().performIdentifierAction(app.getResources().getIdentifier(arg, "id", app.getPackageName()), 0);
                break;
            case "push":
                Map<String, String> data = new LinkedHashMap<>();
                // "push:type=news&id=7" gives {type=news, id=7} in that order. Each pair splits at
                // its first '=', and a pair without '=' throws.
                for (String pair : arg.split("&")) {
                    data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                // Each message goes to a freshly created service instance.
                messagingService().onMessageReceived(new RemoteMessage(data, null));
                break;
            case "notification":
                // Splits once, so the body may contain '|'. An argument without '|' leaves no body
                // and throws.
                String[] texts = arg.split("\\|", 2);
                messagingService().onMessageReceived(new RemoteMessage(new LinkedHashMap<>(), new RemoteMessage.Notification(texts[0], texts[1])));
                break;
            case "token":
                messagingService().onNewToken(arg);
                break;
            case "network":
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                // "off" leaves no active network, which clsCommon.CheckInternetConnectivity reads
                // as offline. Any other argument sets a connected Wi-Fi network.
                shadowOf(connectivity).setActiveNetworkInfo(arg.equals("off") ? null : ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
                break;
            default:
                throw new IllegalArgumentException("Unknown step " + step);
        }
        return settle();
    }

    private telsaVioMessagingService messagingService() {
        // A new service is built and its onCreate run on every call, so no instance state carries
        // from one message to the next.
        return Robolectric.buildService(telsaVioMessagingService.class).create().get();
    }

    /** What the screen shows: the activity, its texts, the open dialog, the last toast, new notifications. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = activity();
        if (activity == null) {
            return "(no screen: the app is closed)\n";
        }
        // The bracketed title appears only for AppCompat activities that have a support action
        // bar.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : null;
        out.append("== ").append(activity.getClass().getSimpleName()).append(title != null ? " [" + title + "]" : "").append('\n');
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:");
            texts(dialog.getWindow().getDecorView(), out);
        }
        // Only the newest toast's text is printed, even if several appeared since the last
        // describe().
        if (ShadowToast.shownToastCount() > toastsShown) {
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsShown = ShadowToast.shownToastCount();
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Math.min keeps the start inside the list if notifications were removed since the last
        // call. For example, 3 shown and 2 now gives an empty range.
        for (Notification notification : notifications.subList(Math.min(notificationsShown, notifications.size()), notifications.size())) {
            out.append("  notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" - ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        notificationsShown = notifications.size();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseMessaging");
        for (ShadowLog.LogItem log : logs.subList(Math.min(logsShown, logs.size()), logs.size())) {
            out.append("  messaging: ").append(log.msg).append('\n');
        }
        logsShown = logs.size();
        for (ShadowMediaPlayer sound : sounds.subList(soundsShown, sounds.size())) {
            // Each sound is named by its resource entry and shown with its player's current state.
            out.append("  sound: ").append(app.getResources().getResourceEntryName(sound.getSourceResId()))
                    .append(' ').append(sound.getState()).append('\n');
        }
        soundsShown = sounds.size();
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not visible hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text if any, else the hint in parentheses, with any error appended in
            // angle brackets. An empty field with hint Email and error Required prints "(Email)
            // <Required>".
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (text.getError() != null) {
                shown += " <" + text.getError() + ">";
            }
            if (!shown.isEmpty()) {
                out.append("  | ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child order, so the lines follow the layout's order.
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
