/*
 * Shows course materials as cards in a RecyclerView and lets the user open or download each one.
 * onCreateViewHolder inflates a card, and the view holder looks up its labels and button once.
 * onBindViewHolder fills the card from the clsMaterials at that position and attaches a click
 * handler. A click on a material whose type reads "LINK" in any letter case opens it as an
 * external address. Any other type goes through downloadMaterialFile, which asks for storage write
 * permission through Dexter and then downloads on a new background thread, reporting back through
 * the adapter's UIHelper.
 */
package app.telsavio.lb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.List;

public class clsMaterialsAdapter extends RecyclerView.Adapter<clsMaterialsAdapter.materialsViewHolder> {

    private Context context;
    private List<clsMaterials> lstMaterials;
    /**
     * Kept for Dexter's permission request and for string lookups inside the download thread.
     */
    Activity activity;
    UIHelper uiHelper;

    public clsMaterialsAdapter(Context context, List<clsMaterials> lstMaterials, Activity activity) {

        this.context = context;
        this.activity = activity;
        // Built once per adapter, so every download started from this adapter reports through the
        // same helper instance.
        this.uiHelper = new UIHelper(activity);

        this.lstMaterials = lstMaterials;

    }

    @NonNull
    @Override
    public materialsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with a null root means the card's root layout params are not resolved against
        // the RecyclerView; the annotation silences the lint warning about this.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_materials, null);

        return new materialsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull materialsViewHolder holder, final int position) {

        try {

            // Final so the anonymous listener below can capture it; each bind replaces the
            // listener, so a recycled holder always acts on the item it currently shows.
            final clsMaterials material = lstMaterials.get(position);

            // Converted to text first, because setText(int) would treat the number as a string
            // resource id.
            holder.labOnlineCourseMaterialID.setText(Integer.toString(material.getOnlineCourseMaterialID()));
            // Joins a localized label and the value, e.g. a label "Title" and a material titled
            // "Algebra" give "Title: Algebra".
            holder.labMaterialTitle.setText(String.format("%s: %s", context.getString(R.string.title), material.getMaterialTitle()));
            holder.labPostedDate.setText(String.format("%s: %s", context.getString(R.string.date), material.getPostedDate()));
            holder.labMaterialDocumentType.setText(material.getMaterialDocumentType());

            holder.btnDownloadMaterialFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Upper-casing first lets "link", "Link" and "LINK" all take this branch; the
                    // check runs at click time, outside the bind's try block.
                    if(material.getMaterialDocumentType().toUpperCase().equals("LINK")) {
                        // For links it is the file name field, not the file URL, that is handed to
                        // openExternalURL.
                        clsCommon.openExternalURL(context, material.getMaterialDocumentFileName());
                    }
                    else {
                        downloadMaterialFile(material.getMaterialDocumentFileURL(), material.getMaterialDocumentFileName(), material.getMaterialTitle());
                    }
                }
            });

        }
        catch (Exception ex) {
            // A failure while binding is printed and shown as a short toast with the exception
            // message, leaving the row as far as it was filled.
            ex.printStackTrace();
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts a download only after WRITE_EXTERNAL_STORAGE is granted; the check is asynchronous,
     * so this method returns before any download begins.
     */
    void downloadMaterialFile(final String strURL, final String strMaterialDocumentFileName, final String strMaterialTitle) {

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        // The download runs on its own thread, and results reach the screen only
                        // through UIHelper's UI-thread methods.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // When this returns false, this thread does nothing further.
                                    boolean blnDownloadFileFromURL = clsCommon.downloadFileFromURL(activity, strURL, strMaterialDocumentFileName, strMaterialTitle, uiHelper);

                                    if (blnDownloadFileFromURL) {

                                        Thread.sleep(100);

                                        uiHelper.dismissLoadingDialog();
                                        uiHelper.toastLongOnUIThread(activity.getString(R.string.download_completed));
                                    }
                                }
                                catch (Exception ex) {
                                    // Any exception, including an interrupt during the sleep
                                    // above, closes the loading dialog and shows the message in an
                                    // error dialog on the GUI thread.
                                    uiHelper.dismissLoadingDialog();
                                    uiHelper.showErrorMessageDialogOnGuiThread(ex.getMessage());
                                }
                            }
                        }).start();

                    }

                    // A denial is ignored: no message and no download.
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues the request straight away without showing any explanation to
                        // the user.
                        token.continuePermissionRequest();
                    }
                })
                .check();

    }

    @Override
    public int getItemCount() {
        // The list from the constructor is used directly, not copied, so changes the caller makes
        // to it appear here once the adapter is notified.
        return lstMaterials.size();
    }

    /**
     * Caches the card's view lookups once per holder, so binding does not search the layout again.
     */
    public class materialsViewHolder extends RecyclerView.ViewHolder {

        TextView labOnlineCourseMaterialID, labMaterialTitle, labPostedDate, labMaterialDocumentType;
        Button btnDownloadMaterialFile;
        CardView cardViewMaterials;

        public materialsViewHolder(View view) {
            super(view);

            cardViewMaterials = view.findViewById(R.id.cardViewMaterials);
            labOnlineCourseMaterialID = view.findViewById(R.id.labOnlineCourseMaterialID);
            labMaterialTitle = view.findViewById(R.id.labMaterialTitle);
            labPostedDate = view.findViewById(R.id.labPostedDate);
            labMaterialDocumentType = view.findViewById(R.id.labMaterialDocumentType);
            btnDownloadMaterialFile = view.findViewById(R.id.btnDownloadMaterialFile);

        }

    }

}
