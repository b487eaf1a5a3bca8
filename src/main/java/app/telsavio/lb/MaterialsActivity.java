/*
 * Shows one course's teaching materials for a student's class in a pull-to-refresh list. onCreate
 * reads the class and course passed in the launching intent, sets up the list and two broadcast
 * receivers, then calls loadMaterials. The refresh gesture and a new-material broadcast call
 * loadMaterials again. It waits for the Firebase instance token, fetches on a background thread,
 * turns the JSON rows into clsMaterials items and gives the list a fresh adapter on the UI thread.
 * A logout broadcast closes the screen, and onDestroy unregisters both receivers.
 */
package app.telsavio.lb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialsActivity extends AppCompatActivity {

    /**
     * loadMaterials reads the class, section and course IDs from these two objects, so they must
     * be set from the intent before the first load runs.
     */
    clsStudentClasses studentClass;
    clsClassCourses classCourse;
    SwipeRefreshLayout pullMaterials;
    RecyclerView rvMaterials;

    /**
     * Its OnGuiThread and OnUIThread methods are called straight from the background load thread;
     * the helper handles the switch to the UI thread.
     */
    UIHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materials);

        //Receive passed parameters
        classCourse = (clsClassCourses) getIntent().getSerializableExtra("classCourse");
        studentClass = (clsStudentClasses) getIntent().getSerializableExtra("studentClass");

        //assign toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.materials);

        //Load parameters from firebase
        clsCommon.loadRemoteConfigParameters(MaterialsActivity.this);

        uiHelper = new UIHelper(MaterialsActivity.this);

        //initialize RecyclerView
        rvMaterials = findViewById(R.id.rvMaterials);
        rvMaterials.setLayoutManager(new LinearLayoutManager(this));

        //assign pull down to refresh
        pullMaterials = findViewById(R.id.pullMaterials);
        // Pull-to-refresh reruns the same load; the spinner is turned off on every path.
        pullMaterials.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMaterials();
            }
        });

        //Receiver to close this activity when logout is received from another activity
        registerReceiver(receiverLogout, new IntentFilter("INTENT_FILTER_LOGOUT"));

        //Receiver to refresh this activity if new Material is received from another screen
        registerReceiver(receiverNewMaterial, new IntentFilter("INTENT_FILTER_NEW_MATERIAL"));

        // The first load comes last, after the views and receivers exist, because the load
        // callbacks touch pullMaterials and rvMaterials.
        loadMaterials();
    }

    /**
     * Each call starts its own token request and worker thread, and nothing stops calls from
     * overlapping. A refresh during a load runs a second fetch, and whichever finishes last sets
     * the adapter the list keeps.
     */
    public void loadMaterials() {

        // Kept as a local because inside the anonymous listener and runnables `this` means those
        // objects, while the adapter needs the activity.
        Activity activity = MaterialsActivity.this;

        //get token of already initiated firebase
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {

                        // Final so the worker runnable below can read the token; the token goes
                        // with every SOAP request.
                        final String strToken = instanceIdResult.getToken();

                        //create new thread to connect with webservice
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // The spinner is switched on here too, so loads started by a
                                    // broadcast or by onCreate also show progress. The change is
                                    // posted to the UI thread because views may only be touched
                                    // there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullMaterials.setRefreshing(true);
                                        }
                                    });

                                    // A blocking network call, which is why this runs off the main
                                    // thread. The code expects either text beginning with an
                                    // "err:" prefix or a JSON array.
                                    String strResponse = wsSoapFunctions.selectMaterialsByCourse(getApplicationContext(), strToken, clsParentInfo.getSchoolID(), studentClass.getClassID(), studentClass.getSectionID(), classCourse.getCourseID());

                                    // The prefix is checked after lowercasing, so "ERR:" and
                                    // "err:" both take the error path.
                                    if (strResponse.toLowerCase().startsWith("err:")) {
                                        String strFriendlyMessage = clsCommon.getErrorFromSoapResponse(strResponse);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pullMaterials.setRefreshing(false);
                                            }
                                        });
                                        uiHelper.showErrorMessageDialogOnGuiThread(strFriendlyMessage);
                                    } else {
                                        // Any other response is parsed as a JSON array. A
                                        // malformed body throws here and ends up in the catch
                                        // block, which stops the spinner and shows the message.
                                        JSONArray resultVariablesValues = new JSONArray(strResponse);

                                        //parse materials to list
                                        List<clsMaterials> materials = new ArrayList<>();
                                        // Items keep the server's order. Every row must have all
                                        // six keys, because getInt and getString throw when one is
                                        // missing, and one bad row drops the whole list into the
                                        // error path.
                                        for (int i = 0; i < resultVariablesValues.length(); i++) {
                                            JSONObject row = (JSONObject) resultVariablesValues.get(i);
                                            materials.add(new clsMaterials(
                                                    row.getInt("OnlineCourseMaterialID"),
                                                    row.getString("MaterialTitle"),
                                                    row.getString("MaterialDocumentType"),
                                                    row.getString("MaterialDocumentFileURL"),
                                                    row.getString("MaterialDocumentFileName"),
                                                    row.getString("PostedDate")));
                                        }

                                        //create adapter for the materials list
                                        clsMaterialsAdapter materialsAdapter = new clsMaterialsAdapter(getApplicationContext(), materials, activity);

                                        //assign adapter to RecyclerView
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A new adapter replaces the old one on every load,
                                                // so the list shows exactly the latest response with
                                                // no merging.
                                                rvMaterials.setAdapter(materialsAdapter);
                                                rvMaterials.setItemAnimator(new DefaultItemAnimator());

                                                pullMaterials.setRefreshing(false);
                                            }
                                        });

                                        // Pauses only this worker thread for one second, giving
                                        // the posted adapter swap time to run before the
                                        // empty-list notice.
                                        Thread.sleep(1000);
                                        // An empty array still installs an empty adapter and
                                        // clears any earlier list; the snackbar then tells the
                                        // user there were no materials.
                                        if (resultVariablesValues.length() == 0) {
                                            uiHelper.snackBarShortOnUIThread(rvMaterials, getString(R.string.no_materials_found), 500, 0, null);
                                        }
                                    }
                                } catch (Exception e) {
                                    // On failure the spinner is also stopped, so no path leaves it
                                    // spinning.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullMaterials.setRefreshing(false);
                                        }
                                    });
                                    // getMessage() can be null for some exceptions; those show
                                    // the error dialog too.
                                    if (e.getMessage() != null && e.getMessage().toLowerCase().startsWith("failed to connect")) {
                                        uiHelper.showErrorMessageDialogOnGuiThread(getString(R.string.error_connecting_to_server));
                                    } else {
                                        uiHelper.showErrorMessageDialogOnGuiThread(e.getMessage());
                                    }
                                }
                            }
                        }).start();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the screen, including the Up arrow enabled in onCreate. The
        // result is not set on this path.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the hardware back key sets RESULT_OK for the caller. The default handling then
            // finishes the activity as usual.
            setResult(RESULT_OK);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered once, however the screen is left.
        unregisterReceiver(receiverNewMaterial);
        unregisterReceiver(receiverLogout);
        super.onDestroy();
    }

    /**
     * Field initializers create both receivers when the activity is constructed, so they exist
     * before onCreate registers them.
     */
    private BroadcastReceiver receiverNewMaterial = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new material reloads the whole list from the server; nothing is inserted locally.
            loadMaterials();
        }
    };

    private BroadcastReceiver receiverLogout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing leads to onDestroy, which unregisters this receiver and the material
            // receiver.
            finish();
        }
    };
}
