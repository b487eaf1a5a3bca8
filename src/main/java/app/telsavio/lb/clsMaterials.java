/*
 * Holds one course material's ID, title, document type, file URL, file name and posted date. The
 * constructor sets every field and no setter exists, so the values stay as they were first passed.
 */
package app.telsavio.lb;

public class clsMaterials {

    private int intOnlineCourseMaterialID;
    private String strMaterialTitle;
    private String strMaterialDocumentType;
    private String strMaterialDocumentFileURL;
    private String strMaterialDocumentFileName;
    /**
     * The posted date is kept as the text it arrived as; nothing here parses it or checks its
     * format.
     */
    private String strPostedDate;

    /**
     * Stores each argument as given, with no null, empty or format checks, so callers must keep
     * this exact parameter order.
     */
    public clsMaterials(int intOnlineCourseMaterialID, String strMaterialTitle, String strMaterialDocumentType,
                        String strMaterialDocumentFileURL, String strMaterialDocumentFileName, String strPostedDate) {

        this.intOnlineCourseMaterialID = intOnlineCourseMaterialID;
        this.strMaterialTitle = strMaterialTitle;
        this.strMaterialDocumentType = strMaterialDocumentType;
        this.strMaterialDocumentFileURL = strMaterialDocumentFileURL;
        this.strMaterialDocumentFileName = strMaterialDocumentFileName;
        this.strPostedDate = strPostedDate;

    }

    public int getOnlineCourseMaterialID() {
        return intOnlineCourseMaterialID;
    }

    public String getMaterialTitle() {
        return strMaterialTitle;
    }

    public String getMaterialDocumentType() {
        return strMaterialDocumentType;
    }

    public String getMaterialDocumentFileURL() {
        return strMaterialDocumentFileURL;
    }

    public String getMaterialDocumentFileName() {
        return strMaterialDocumentFileName;
    }

    public String getPostedDate() {
        return strPostedDate;
    }

}
