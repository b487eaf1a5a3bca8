/*
 * Shows the courses of one student class in a pull-to-refresh list, fetched from the SOAP web
 * service. onCreate reads the clsStudentClasses passed in the intent, wires up the list and the
 * refresh gesture, registers two broadcast receivers and starts a first load. loadCourses first
 * obtains the Firebase instance-ID token. Then, on a new background thread, it calls
 * wsSoapFunctions.selectCoursesByClass, parses the JSON array into clsClassCourses items and hands
 * a fresh adapter to the RecyclerView on the UI thread. A new-material broadcast reloads the list,
 * a logout broadcast or any menu item closes the screen, and onDestroy unregisters both receivers.
 */
package app.telsavio.lb.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telsavio.lb.R;
import app.telsavio.lb.UIHelper;
import app.telsavio.lb.clsClassCourses;
import app.telsavio.lb.clsClassCoursesAdapter;
import app.telsavio.lb.clsCommon;
import app.telsavio.lb.clsParentInfo;
import app.telsavio.lb.clsStudentClasses;
import app.telsavio.lb.wsSoapFunctions;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassCoursesActivity extends AppCompatActivity {

    // UI
    RecyclerView rvClassCourses;
    /**
     * The refresh spinner is cleared in all three outcomes of loadCourses: a normal list, an
     * "err:" response and an exception.
     */
    SwipeRefreshLayout pullClassCourses;
    UIHelper uiHelper;
    /**
     * The class and section whose courses are listed. It is read on the background thread for its
     * class and section IDs, so it must be non-null before loadCourses runs.
     */
    clsStudentClasses studentClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_courses);

        // Set before the first loadCourses call at the end of onCreate, because that call reads
        // studentClass.
        studentClass = (clsStudentClasses) getIntent().getSerializableExtra("studentClass");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.courses);
        clsCommon.loadRemoteConfigParameters(this);
        uiHelper = new UIHelper(this);

        rvClassCourses = findViewById(R.id.rvClassCourses);
        rvClassCourses.setLayoutManager(new LinearLayoutManager(this));

        pullClassCourses = findViewById(R.id.pullClassCourses);
        // A pull starts a new load and keeps the spinner visible; the load's background thread
        // turns it off when it finishes.
        pullClassCourses.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ClassCoursesActivity.this.loadCourses();
                        pullClassCourses.setRefreshing(true);
                    }
                }
        );

        // Register for new material broadcasts
        registerReceiver(receiverNewMaterial, new IntentFilter("INTENT_FILTER_NEW_MATERIAL"));

        // Register for logout broadcasts
        registerReceiver(receiverLogout, new IntentFilter("INTENT_FILTER_LOGOUT"));

        // The first load runs as soon as the views and receivers are set up, without waiting for a
        // pull.
        loadCourses();
    }

    /**
     * Runs in three stages: the token request completes asynchronously, the SOAP call and JSON
     * parsing run on a new plain thread, and view updates are posted back with runOnUiThread. Each
     * call starts its own thread, so refreshes and broadcasts can run loads side by side, and
     * whichever finishes last sets the adapter.
     */
    public void loadCourses() {
        // Captured for the adapter, which receives the activity itself as well as the application
        // context.
        Activity activity = ClassCoursesActivity.this;
        // Only a success listener is attached, so a failed token request starts no load at all.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                // The token is sent with the request as the parent's FCM token.
                final String strToken = instanceIdResult.getToken();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A blocking network call, which is why it runs off the UI thread. The
                            // school ID comes from static clsParentInfo state; the class and
                            // section IDs come from studentClass.
                            String response = wsSoapFunctions.selectCoursesByClass(
                                    ClassCoursesActivity.this.getApplicationContext(),
                                    strToken,
                                    clsParentInfo.getSchoolID(),
                                    studentClass.getClassID(),
                                    studentClass.getSectionID()
                            );
                            // The service reports errors as text starting with "err:" in any
                            // letter case, so "ERR: ..." also matches. Any other response is
                            // treated as a JSON array.
                            if (response.toLowerCase().startsWith("err:")) {
                                String errMessage = clsCommon.getErrorFromSoapResponse(response);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pullClassCourses.setRefreshing(false);
                                    }
                                });
                                // Called directly from the background thread, unlike the spinner
                                // update just above, which is posted to the UI thread.
                                uiHelper.showErrorMessageDialogOnGuiThread(errMessage);
                            } else {
                                // A response that is not a JSON array throws JSONException here.
                                // The catch below then shows that exception's message.
                                JSONArray jsonArrayCourses = new JSONArray(response);
                                List<clsClassCourses> listClassCourses = new ArrayList<>();

                                for (int i = 0; i < jsonArrayCourses.length(); i++) {
                                    JSONObject jsonObjectCourse = (JSONObject) jsonArrayCourses.get(i);
                                    // Each element must be an object with CourseID, CourseName,
                                    // TeacherName and MaterialsCount. A missing key or a
                                    // non-object element throws and aborts the whole load, so no
                                    // partial list is shown.
                                    listClassCourses.add(new clsClassCourses(jsonObjectCourse.getInt("CourseID"),
                                            jsonObjectCourse.getString("CourseName"),
                                            jsonObjectCourse.getString("TeacherName"),
                                            jsonObjectCourse.getInt("MaterialsCount")
                                    ));
                                }
                                // A new adapter is built on every load instead of the old one
                                // being updated, so the list is replaced as a whole.
                                final clsClassCoursesAdapter classCoursesAdapter = new clsClassCoursesAdapter(
                                        ClassCoursesActivity.this.getApplicationContext(),
                                        listClassCourses, activity, studentClass);
                                ClassCoursesActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Views may only be touched on the UI thread, so setting
                                        // the adapter and resetting the spinner are posted
                                        // together.
                                        rvClassCourses.setAdapter(classCoursesAdapter);
                                        rvClassCourses.setItemAnimator(new DefaultItemAnimator());

                                        pullClassCourses.setRefreshing(false);
                                    }
                                });

                                // The background thread waits one second after posting the adapter
                                // and only then checks whether to show the empty-list snackbar.
                                Thread.sleep(1000);
                                // For an empty array such as [], the list is cleared and the
                                // no-materials message is shown.
                                if (jsonArrayCourses.length() == 0) {
                                    uiHelper.snackBarShortOnUIThread(rvClassCourses, ClassCoursesActivity.this.getString(R.string.no_materials_found), 500, 0, null);
                                }
                            }
                        } catch (Exception ex) {
                            // Any failure from the connectivity check through JSON parsing lands
                            // here, and the spinner is stopped before the message is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pullClassCourses.setRefreshing(false);
                                }
                            });
                            // A message starting with "failed to connect" in any case is replaced
                            // by the localized connection-error text; wsSoapFunctions applies the
                            // same rule before rethrowing.
                            if (ex.getMessage() != null && ex.getMessage().toLowerCase().startsWith("failed to connect")) {
                                uiHelper.showErrorMessageDialogOnGuiThread(ClassCoursesActivity.this.getString(R.string.error_connecting_to_server));
                            } else {
                                uiHelper.showErrorMessageDialogOnGuiThread(ex.getMessage());
                            }
                        }
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Receivers for new material and logout broadcasts
     */

    private BroadcastReceiver receiverNewMaterial = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches the whole course list, so each course's MaterialsCount comes fresh from
            // the server.
            loadCourses();
        }
    };

    private BroadcastReceiver receiverLogout = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen as soon as a logout broadcast arrives.
            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow enabled in onCreate, finishes the activity
        // before the default handling runs.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so this pairing must stay one-to-one.
        unregisterReceiver(receiverNewMaterial);
        unregisterReceiver(receiverLogout);
        super.onDestroy();
    }
}
