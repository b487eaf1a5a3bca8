/*
 * Holds one course of a student's class: its id, course name, teacher name and materials count.
 * These are set once in the constructor and read through getters. It is Serializable so the
 * adapter can put it into an Intent extra for MaterialsActivity.
 */
package app.telsavio.lb;

import java.io.Serializable;

public class clsClassCourses implements Serializable {

    private int intCourseID;
    private String strCourseName;
    private String strTeacherName;
    private int intMaterialsCount;

    public clsClassCourses(int intCourseID, String strCourseName, String strTeacherName, int intMaterialsCount) {

        this.intCourseID = intCourseID;
        this.strCourseName = strCourseName;
        this.strTeacherName = strTeacherName;
        this.intMaterialsCount = intMaterialsCount;

    }

    public int getCourseID() {
        return intCourseID;
    }

    public String getCourseName() {
        return strCourseName;
    }

    public String getTeacherName() {
        return strTeacherName;
    }

    public int getMaterialsCount() {
        return intMaterialsCount;
    }

}
