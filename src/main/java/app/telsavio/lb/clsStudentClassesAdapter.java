/*
 * Shows the student's classes as cards and opens a class's courses on tap. onCreateViewHolder
 * inflates a card, and the holder finds its labels once. onBindViewHolder writes each label except
 * the ID as "label: value" from the clsStudentClasses at that position. Tapping a card starts
 * ClassCoursesActivity with the item under the extra "studentClass", unless its materials count is
 * zero, in which case a short snackbar appears on the card instead.
 */
package app.telsavio.lb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.telsavio.lb.ui.ClassCoursesActivity;

import java.util.List;

public class clsStudentClassesAdapter extends RecyclerView.Adapter<clsStudentClassesAdapter.StudentClassesViewHolder> {

    private Context context;
    private List<clsStudentClasses> lstStudentClasses;

    /**
     * Used here only for the no-materials snackbar.
     */
    UIHelper uiHelper;

    public clsStudentClassesAdapter(Context context, List<clsStudentClasses> lstStudentClasses, Activity activity) {

        this.context = context;
        this.uiHelper = new UIHelper(activity);

        this.lstStudentClasses = lstStudentClasses;

    }

    @NonNull
    @Override
    public StudentClassesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // A null root leaves the card's root layout params unresolved against the RecyclerView;
        // the annotation silences lint's warning about that.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_student_classes, null);

        return new StudentClassesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StudentClassesViewHolder studentClassesViewHolder, final int position) {

        try {

            final clsStudentClasses studentClass = lstStudentClasses.get(position);

            // Converted to a string, since setText(int) would look the number up as a resource id.
            studentClassesViewHolder.labClassID.setText(Integer.toString(studentClass.getClassID()));
            studentClassesViewHolder.labClassName.setText(String.format("%s: %s", context.getString(R.string.class_name), studentClass.getClassName()));

            studentClassesViewHolder.labSectionName.setText(String.format("%s: %s", context.getString(R.string.section_name), studentClass.getSectionName()));

            studentClassesViewHolder.labStudentsName.setText(String.format("%s: %s", context.getString(R.string.students), studentClass.getStudentsName()));

            // The int count is formatted through %s, so a count of 3 with a label reading
            // "Materials" shows "Materials: 3".
            studentClassesViewHolder.labMaterialsCount.setText(String.format("%s: %s", context.getString(R.string.materials_count), studentClass.getMaterialsCount()));

            studentClassesViewHolder.cardViewStudentClasses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time from the item captured for this bind, so the check
                    // matches the card being tapped.
                    if(studentClass.getMaterialsCount()==0) {
                        uiHelper.snackBarShort(studentClassesViewHolder.cardViewStudentClasses, context.getString(R.string.no_materials_found), 0, null);
                    }
                    else {
                        Intent intent = new Intent(context, ClassCoursesActivity.class);
                        // The stored context is not guaranteed to be an Activity, and starting an
                        // activity from a non-Activity context without this flag throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The whole object is serialized into the Intent, and the receiving
                        // activity must read it back under the same key.
                        intent.putExtra("studentClass", studentClass);
                        context.startActivity(intent);
                    }
                }
            });

        }
        catch (Exception ex) {
            // A bind failure is printed and toasted, leaving the card partly filled.
            ex.printStackTrace();
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getItemCount() {
        // The constructor's list is used directly, so its size must match what the adapter was
        // last notified of.
        return lstStudentClasses.size();
    }

    public class StudentClassesViewHolder extends RecyclerView.ViewHolder {

        TextView labClassID, labClassName, labSectionName, labStudentsName, labMaterialsCount;
        CardView cardViewStudentClasses;

        public StudentClassesViewHolder(View view) {
            super(view);

            cardViewStudentClasses = view.findViewById(R.id.cardViewStudentClasses);

            labClassID = view.findViewById(R.id.labClassID);
            labClassName = view.findViewById(R.id.labClassName);
            labSectionName = view.findViewById(R.id.labSectionName);
            labStudentsName = view.findViewById(R.id.labStudentsName);

            labMaterialsCount = view.findViewById(R.id.labMaterialsCount);

        }

    }

}
