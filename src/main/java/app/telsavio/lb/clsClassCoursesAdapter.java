/*
 * Binds a student class's courses to course cards in a RecyclerView, one card per list entry,
 * showing id, name, teacher and materials count. Tapping a card with materials opens
 * MaterialsActivity with the course and the student class as extras; a card with none shows a
 * snackbar instead. The list is stored as passed, and its size is the item count.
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

import java.util.List;

public class clsClassCoursesAdapter extends RecyclerView.Adapter<clsClassCoursesAdapter.ClassCoursesViewHolder> {

    private Context context;
    private List<clsClassCourses> lstClassCourses;
    /**
     * Passed along with every course opened, so MaterialsActivity receives the class as well as
     * the course.
     */
    private clsStudentClasses studentClass;

    UIHelper uiHelper;

    public clsClassCoursesAdapter(Context context, List<clsClassCourses> lstClassCourses, Activity activity, clsStudentClasses studentClass) {

        this.context = context;
        // The UIHelper wraps the activity, while inflation, strings and starting MaterialsActivity
        // use context.
        this.uiHelper = new UIHelper(activity);

        this.lstClassCourses = lstClassCourses;
        this.studentClass = studentClass;

    }

    @NonNull
    @Override
    public ClassCoursesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_class_courses, null);

        return new ClassCoursesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClassCoursesViewHolder classCoursesViewHolder, final int position) {

        try {

            final clsClassCourses classCourse = lstClassCourses.get(position);

            classCoursesViewHolder.labCourseID.setText(Integer.toString(classCourse.getCourseID()));
            // Each label prints as LABEL: VALUE, with LABEL taken from its string resource.
            classCoursesViewHolder.labCourseName.setText(String.format("%s: %s", context.getString(R.string.course_name), classCourse.getCourseName()));

            classCoursesViewHolder.labTeacherName.setText(String.format("%s: %s", context.getString(R.string.teacher_name), classCourse.getTeacherName()));

            classCoursesViewHolder.labMaterialsCount.setText(String.format("%s: %s", context.getString(R.string.materials_count), classCourse.getMaterialsCount()));

            classCoursesViewHolder.cardViewClassCourses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A course with zero materials gets a snackbar and opens nothing.
                    if(classCourse.getMaterialsCount()==0) {
                        uiHelper.snackBarShort(classCoursesViewHolder.cardViewClassCourses, context.getString(R.string.no_materials_found), 0, null);
                    }
                    else {
                        Intent intent = new Intent(context, MaterialsActivity.class);
                        // NEW_TASK lets the start work when context is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("classCourse", classCourse);
                        intent.putExtra("studentClass", studentClass);
                        context.startActivity(intent);
                    }
                }
            });

        }
        catch (Exception ex) {
            // A failure while binding leaves the card partly filled and shows the exception's
            // message as a short toast instead of ending the bind with an exception.
            ex.printStackTrace();
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getItemCount() {
        return lstClassCourses.size();
    }

    public class ClassCoursesViewHolder extends RecyclerView.ViewHolder {

        TextView labCourseID, labCourseName, labTeacherName, labMaterialsCount;
        CardView cardViewClassCourses;

        public ClassCoursesViewHolder(View view) {
            super(view);

            // These ids must exist in cardview_class_courses. A missing one leaves its field null,
            // and binding then fails into the catch above.
            cardViewClassCourses = view.findViewById(R.id.cardViewClassCourses);

            labCourseID = view.findViewById(R.id.labCourseID);
            labCourseName = view.findViewById(R.id.labCourseName);
            labTeacherName = view.findViewById(R.id.labTeacherName);

            labMaterialsCount = view.findViewById(R.id.labMaterialsCount);

        }

    }

}
