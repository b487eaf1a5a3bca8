/*
 * Holds one class-and-section row: its IDs and names, the students' names as text, and how many
 * materials it has. Fields are set only in the constructor. It is Serializable so an instance can
 * travel as an Intent extra, as clsStudentClassesAdapter does when it opens ClassCoursesActivity.
 */
package app.telsavio.lb;

import java.io.Serializable;

public class clsStudentClasses implements Serializable {

    private int intClassID;
    private int intSectionID;
    private String strClassName;
    private String strSectionName;
    private String strStudentsName;
    /**
     * A value of zero makes clsStudentClassesAdapter show a no-materials message instead of
     * opening the class.
     */
    private int intMaterialsCount;

    public clsStudentClasses(int intClassID, int intSectionID,
                             String strClassName, String strSectionName, String strStudentsName, int intMaterialsCount) {

        this.intClassID = intClassID;
        this.intSectionID = intSectionID;

        this.strClassName = strClassName;
        this.strSectionName = strSectionName;
        this.strStudentsName = strStudentsName;

        this.intMaterialsCount = intMaterialsCount;

    }

    public String getClassName() {
        return strClassName;
    }

    public String getSectionName() {
        return strSectionName;
    }

    public String getStudentsName() {
        return strStudentsName;
    }

    public int getClassID() {
        return intClassID;
    }

    public int getSectionID() {
        return intSectionID;
    }

    public int getMaterialsCount() {
        return intMaterialsCount;
    }

}
