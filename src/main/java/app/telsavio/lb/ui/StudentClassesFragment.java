/*
 * Lists the classes of the logged-in parent's students in a pull-to-refresh list, fetched from the
 * SOAP web service. onCreateView inflates the layout, wires up the list and the refresh gesture,
 * registers two broadcast receivers on the host activity and starts the first load. loadClasses
 * gets the Firebase instance-ID token, then on a background thread calls
 * wsSoapFunctions.selectStudentClassesByParent with IDs taken from clsParentInfo. It parses the
 * JSON array into clsStudentClasses items and sets a new adapter on the UI thread. A new-material
 * broadcast reloads the list, a logout broadcast pops the activity's framework fragment back
 * stack, and onDetach unregisters both receivers.
 */
package app.telsavio.lb.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telsavio.lb.R;
import app.telsavio.lb.UIHelper;
import app.telsavio.lb.clsCommon;
import app.telsavio.lb.clsParentInfo;
import app.telsavio.lb.clsStudentClasses;
import app.telsavio.lb.clsStudentClassesAdapter;
import app.telsavio.lb.wsSoapFunctions;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentClassesFragment extends Fragment {

    // UI
    RecyclerView rvStudentClasses;
    /**
     * Its spinner is turned off by whichever branch of loadClasses finishes: a normal list, an
     * "err:" response or an exception.
     */
    SwipeRefreshLayout pullToRefreshStudentClasses;
    /**
     * Built from the host activity in onCreateView and used from the background thread to show
     * errors and the empty-list snackbar.
     */
    UIHelper uiHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the container attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_student_classes, container, false);

        uiHelper = new UIHelper(getActivity());

        rvStudentClasses = view.findViewById(R.id.rvStudentClasses);
        rvStudentClasses.setLayoutManager(new LinearLayoutManager(getActivity()));

        pullToRefreshStudentClasses = view.findViewById(R.id.pullToRefreshStudentClasses);
        clsCommon.loadRemoteConfigParameters(getContext());
        pullToRefreshStudentClasses.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull starts another load while the spinner stays on; that load's
                        // background thread resets the spinner when it ends.
                        StudentClassesFragment.this.loadClasses();
                        pullToRefreshStudentClasses.setRefreshing(true);
                    }
                }
        );

        // Register for new material broadcasts
        getActivity().registerReceiver(receiverNewMaterial, new IntentFilter("INTENT_FILTER_NEW_MATERIAL"));

        // Register for logout broadcasts
        getActivity().registerReceiver(receiverLogout, new IntentFilter("INTENT_FILTER_LOGOUT"));

        // Each call of onCreateView registers the receivers and then starts a load.
        loadClasses();

        return view;
    }

    /**
     * Three stages: an asynchronous token request, a blocking SOAP call plus parsing on a new
     * thread, and view updates posted through the activity's runOnUiThread. Loads are not
     * serialized, so overlapping calls each set their own adapter.
     */
    public void loadClasses() {
        // Captured once at call time, so the background thread uses this same activity for
        // context, UI posting and the adapter.
        Activity activity = getActivity();
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                // The instance-ID token goes into the request as the parent's FCM token.
                final String strToken = instanceIdResult.getToken();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A blocking call. The school and parent IDs are read from static
                            // clsParentInfo state, so they must already be set when this fragment
                            // loads.
                            String response = wsSoapFunctions.selectStudentClassesByParent(
                                    activity.getApplicationContext(),
                                    strToken,
                                    clsParentInfo.getSchoolID(),
                                    clsParentInfo.getParentID()
                            );
                            // Error replies start with "err:" in any letter case; everything else
                            // must be a JSON array.
                            if (response.toLowerCase().startsWith("err:")) {
                                String errMessage = clsCommon.getErrorFromSoapResponse(response);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pullToRefreshStudentClasses.setRefreshing(false);
                                    }
                                });
                                // Called straight from the background thread, while the spinner
                                // reset above is posted to the UI thread.
                                uiHelper.showErrorMessageDialogOnGuiThread(errMessage);
                            } else {
                                // If the text is not a JSON array, JSONException is thrown and its
                                // message is shown by the catch below.
                                JSONArray jsonArrayClasses = new JSONArray(response);
                                List<clsStudentClasses> listStudentClasses = new ArrayList<>();

                                for (int i = 0; i < jsonArrayClasses.length(); i++) {
                                    JSONObject jsonObjectClass = (JSONObject) jsonArrayClasses.get(i);
                                    // Every element needs ClassID, SectionID, ClassName,
                                    // SectionName, StudentsName and MaterialsCount. One bad
                                    // element aborts the load, and the previous list stays on
                                    // screen.
                                    listStudentClasses.add(new clsStudentClasses(jsonObjectClass.getInt("ClassID"),
                                            jsonObjectClass.getInt("SectionID"),
                                            jsonObjectClass.getString("ClassName"),
                                            jsonObjectClass.getString("SectionName"),
                                            jsonObjectClass.getString("StudentsName"),
                                            jsonObjectClass.getInt("MaterialsCount")
                                    ));
                                }
                                // A fresh adapter per load replaces the whole list instead of
                                // patching the old items.
                                final clsStudentClassesAdapter studentClassesAdapter = new clsStudentClassesAdapter(
                                        activity.getApplicationContext(),
                                        listStudentClasses, activity);

                                // The adapter and the spinner must be changed on the UI thread, so
                                // both go in one posted runnable.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rvStudentClasses.setAdapter(studentClassesAdapter);
                                        rvStudentClasses.setItemAnimator(new DefaultItemAnimator());

                                        pullToRefreshStudentClasses.setRefreshing(false);
                                    }
                                });

                                // Waits one second on the worker thread after posting the list,
                                // then decides on the empty-list snackbar.
                                Thread.sleep(1000);
                                // isAdded guards getString, which needs the fragment to be
                                // attached. An empty array such as [] shows the no-materials
                                // message only while the fragment is still attached.
                                if (jsonArrayClasses.length() == 0 && isAdded()) {
                                    uiHelper.snackBarShortOnUIThread(rvStudentClasses, getString(R.string.no_materials_found), 500, 0, null);
                                }
                            }
                        } catch (Exception ex) {
                            // Every failure path stops the spinner first, then reports the
                            // message.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshStudentClasses.setRefreshing(false);
                                }
                            });
                            // Connection failures, matched case-insensitively on "failed to
                            // connect", get the localized connection-error text; any other
                            // exception shows its own message.
                            if (ex.getMessage() != null && ex.getMessage().toLowerCase().startsWith("failed to connect")) {
                                uiHelper.showErrorMessageDialogOnGuiThread(activity.getString(R.string.error_connecting_to_server));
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
            // Reloads the classes, so each class's MaterialsCount is fetched again.
            loadClasses();
        }
    };

    private BroadcastReceiver receiverLogout = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On logout, pops the back stack of the activity's framework fragment manager, not the
            // support fragment manager.
            getActivity().getFragmentManager().popBackStack();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the receivers from the same activity they were registered on in onCreateView.
        getActivity().unregisterReceiver(receiverNewMaterial);
        getActivity().unregisterReceiver(receiverLogout);
    }
}
