package app.telsavio.lb;

/**
 * Application parameters that the splash screen reads from the web service.
 */
public class clsApplicationParameters {

    /**
     * Both stay empty until the splash screen sets them.
     */
    public static String PARENT_APP_UPDATE_URL = "";
    public static String TELSAVIO_TOPIC_ALL_PARENTS = "";

}
