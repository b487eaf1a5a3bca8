/*
 * Stores the registered parent's profile in a private SharedPreferences file and reads it back
 * through static getters. The reader and editor are static fields set by initParentsPreferences,
 * which both clear and set call first. The getters use the reader without initializing it, so one
 * of those three must run in the process before any getter, or the getter throws
 * NullPointerException.
 */
package app.telsavio.lb;

import android.content.Context;
import android.content.SharedPreferences;

public class clsParentInfo {

    public static final String PARENTS_SHARED_PREF_NAME = "PARENTS_PREF";
    /**
     * Also reassigned directly by telsaVioMessagingService when a logout message arrives.
     */
    static SharedPreferences prefReaderParents;
    static SharedPreferences.Editor prefEditorParents;

    public static void clearParentsPreferences(Context context) {

        initParentsPreferences(context);
        // commit writes synchronously; the apply after it has no pending changes left to write.
        prefEditorParents.clear();
        prefEditorParents.commit();
        prefEditorParents.apply();

    }

    public static void initParentsPreferences(Context context) {

        prefReaderParents = context.getSharedPreferences(PARENTS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditorParents = prefReaderParents.edit();

    }

    public static void setParentsPreferences(Context context, int intParentID, int intSchoolID, String strSchoolName, String strFullName,
                                             String strMobileNumber, String strLandLineNumber, String strEmailAddress, String strFcmTopic) {

        initParentsPreferences(context);
        // Clearing first drops keys from any earlier parent, so only the values put below remain.
        prefEditorParents.clear();
        prefEditorParents.putInt("PARENT_ID", intParentID);

        prefEditorParents.putInt("SCHOOL_ID", intSchoolID);

        prefEditorParents.putString("SCHOOL_NAME", strSchoolName);

        prefEditorParents.putString("FULL_NAME", strFullName);

        prefEditorParents.putString("MOBILE_NUMBER", strMobileNumber);
        prefEditorParents.putString("LAND_LINE_NUMBER", strLandLineNumber);
        prefEditorParents.putString("EMAIL_ADDRESS", strEmailAddress);
        prefEditorParents.putString("FCM_PARENT_TOPIC", strFcmTopic);

        // The only place the flag becomes true; clearing removes the key, so isParentRegistered
        // then falls back to false.
        prefEditorParents.putBoolean("IS_PARENT_REGISTERED", true);

        prefEditorParents.commit();
        prefEditorParents.apply();

    }

    public static int getParentID() {
        // Missing keys, for example after clearParentsPreferences, give 0 for IDs, "" for strings
        // and false for the flag.
        return prefReaderParents.getInt("PARENT_ID", 0);
    }

    public static String getFullName() {
        return prefReaderParents.getString("FULL_NAME", "");
    }

    public static int getSchoolID() {
        return prefReaderParents.getInt("SCHOOL_ID", 0);
    }

    public static String getSchoolName() {
        return prefReaderParents.getString("SCHOOL_NAME", "");
    }

    public static String getMobileNumber() {
        return prefReaderParents.getString("MOBILE_NUMBER", "");
    }

    public static String getLandLineNumber() {
        return prefReaderParents.getString("LAND_LINE_NUMBER", "");
    }

    public static String getEmailAddress() {
        return prefReaderParents.getString("EMAIL_ADDRESS", "");
    }

    public static String getFcmParentTopic() {
        return prefReaderParents.getString("FCM_PARENT_TOPIC", "");
    }

    public static boolean isParentRegistered() {
        return prefReaderParents.getBoolean("IS_PARENT_REGISTERED", false);
    }

}
