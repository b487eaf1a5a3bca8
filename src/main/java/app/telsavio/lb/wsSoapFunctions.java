/*
 * Static client wrappers for a .NET-style SOAP web service, built on ksoap2, with one method per
 * remote operation. Each method checks connectivity, names the SOAP request after itself, adds its
 * arguments as typed properties, and sends a SOAP 1.1 envelope over HTTP to the address built from
 * the static server fields. It then logs and returns the response text. Every exception is
 * rethrown as a plain Exception that carries only a message, and connection failures get a
 * localized text. The methods block on the network, so callers run them off the UI thread, as both
 * screens above do.
 */
package app.telsavio.lb;

import android.content.Context;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class wsSoapFunctions {
    /**
     * Host name placed between the scheme and the port. These static fields are public and are
     * read again on every call, so a change applies to the next request.
     */
    public static String SERVER_ADDRESS = "";
    /**
     * Port 80 is left out of the URL; any other value, such as 8888, is appended as ":8888".
     */
    public static int SERVER_PORT = 8888;

    /**
     * Switches the scheme from http to https without changing the port, so a port of 443 would
     * still be written out explicitly.
     */
    public static boolean USE_SSL = false;

    /**
     * Endpoint path appended after the host and port.
     */
    public static String WEBSERVICE_ADDRESS = "Madraste_App_Ws_Main.asmx";
    /**
     * Used both as the namespace of the request element and as the prefix of the SOAPAction value.
     */
    public static String WEBSERVICE_NAMESPACE = "app.telsavio.lb.ws";

    private static String get_SOAP_FULL_ADDRESS() {
        String protocol = USE_SSL ? "https" : "http";
        return protocol + String.format("://%s%s/%s", SERVER_ADDRESS, SERVER_PORT == 80 ? "" : String.format(":%s", SERVER_PORT), WEBSERVICE_ADDRESS);
    }

    /**
     * Returns the raw response text. The caller decides between an "err:" error string and a JSON
     * array of courses.
     */
    public static String selectCoursesByClass(Context ctx, String strFCM_Parent_Token, int intSchoolID, int intClassID, int intSectionID) throws Exception {
        try {
            // Fails before any network access. The catch below rethrows this message unchanged,
            // because it does not start with "failed to connect".
            if (clsCommon.CheckInternetConnectivity(ctx) == false) {
                throw new Exception(ctx.getString(R.string.internet_connection_is_not_available));
            }

            // Reflection on an empty anonymous class yields the enclosing method's name, here
            // "selectCoursesByClass". The remote operation name therefore always equals the Java
            // method name, and renaming the method changes which operation is called.
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();

            SoapObject request = new SoapObject(WEBSERVICE_NAMESPACE, methodName);

            PropertyInfo pi;

            // Property names must match the service's parameter names exactly; the properties are
            // written in the order they are added.
            pi = new PropertyInfo();
            pi.setName("strFCM_Parent_Token");
            pi.setValue(strFCM_Parent_Token);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("intSchoolID");
            // The int is boxed to an Integer and declared as Integer so ksoap2 serializes it as a
            // number.
            pi.setValue(intSchoolID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("intClassID");
            pi.setValue(intClassID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("intSectionID");
            pi.setValue(intSectionID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            // The envelope is built for SOAP 1.1.
            int SOAP_VERSION = SoapEnvelope.VER11;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SOAP_VERSION);
            // Makes ksoap2 write the envelope in the style .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            String SOAP_FULL_ADDRESS = get_SOAP_FULL_ADDRESS();

            // A new transport is made for each call from the current address, so edits to the
            // server fields take effect on the next call.
            HttpTransportSE httpTransport = new HttpTransportSE(SOAP_FULL_ADDRESS);

            // For example, "app.telsavio.lb.ws/selectCoursesByClass".
            String fullSoapAction = String.format("%s/%s", WEBSERVICE_NAMESPACE, methodName);

            // Blocks until the reply arrives. Network and SOAP faults surface as exceptions and
            // end up in the catch below.
            httpTransport.call(fullSoapAction, envelope);
            // The result object's text is returned as is; the service uses the same channel for
            // JSON data and for "err:" messages.
            String response = envelope.getResponse().toString();
            Log.w("Response from: " + methodName, response);
            return response;
        } catch (Exception e) {
            // A message such as "Failed to connect to ..." is matched case-insensitively and
            // replaced by the localized connection-error text. Any other exception is rethrown as
            // a plain Exception with the same message, so callers only get text.
            if (e.getMessage() != null && e.getMessage().toLowerCase().startsWith("failed to connect")) {
                throw new Exception(ctx.getString(R.string.error_connecting_to_server));
            } else {
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * Builds the same kind of request as selectCoursesByClass with one extra intCourseID property;
     * the operation name sent is "selectMaterialsByCourse".
     */
    public static String selectMaterialsByCourse(Context ctx, String strFCM_Parent_Token, int intSchoolID, int intClassID,
                                                 int intSectionID, int intCourseID) throws Exception {
        try {
            if (clsCommon.CheckInternetConnectivity(ctx) == false) {
                throw new Exception(ctx.getString(R.string.internet_connection_is_not_available));
            }

            // The name resolves to "selectMaterialsByCourse" through the same reflection trick.
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();

            SoapObject request = new SoapObject(WEBSERVICE_NAMESPACE, methodName);

            PropertyInfo pi;

            pi = new PropertyInfo();
            pi.setName("strFCM_Parent_Token");
            pi.setValue(strFCM_Parent_Token);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("intSchoolID");
            pi.setValue(intSchoolID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("intClassID");
            pi.setValue(intClassID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("intSectionID");
            pi.setValue(intSectionID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            // The course ID is sent last, after the class and section IDs.
            pi = new PropertyInfo();
            pi.setName("intCourseID");
            pi.setValue(intCourseID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            int SOAP_VERSION = SoapEnvelope.VER11;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SOAP_VERSION);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            String SOAP_FULL_ADDRESS = get_SOAP_FULL_ADDRESS();

            HttpTransportSE httpTransport = new HttpTransportSE(SOAP_FULL_ADDRESS);

            String fullSoapAction = String.format("%s/%s", WEBSERVICE_NAMESPACE, methodName);

            httpTransport.call(fullSoapAction, envelope);
            String response = envelope.getResponse().toString();
            Log.w("Response from: " + methodName, response);
            return response;
        } catch (Exception e) {
            // Failures are rewritten by the same "failed to connect" rule as in every other method
            // here.
            if (e.getMessage() != null && e.getMessage().toLowerCase().startsWith("failed to connect")) {
                throw new Exception(ctx.getString(R.string.error_connecting_to_server));
            } else {
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * Fetches the parent's student classes. The caller expects a JSON array of objects with class,
     * section and student fields, or an "err:" string.
     */
    public static String selectStudentClassesByParent(Context ctx, String strFCM_Parent_Token, int intSchoolID, int intParentID) throws Exception {
        try {
            if (clsCommon.CheckInternetConnectivity(ctx) == false) {
                throw new Exception(ctx.getString(R.string.internet_connection_is_not_available));
            }

            // Resolves to "selectStudentClassesByParent", which must exist on the service under
            // that exact name.
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();

            SoapObject request = new SoapObject(WEBSERVICE_NAMESPACE, methodName);

            PropertyInfo pi;

            pi = new PropertyInfo();
            pi.setName("strFCM_Parent_Token");
            pi.setValue(strFCM_Parent_Token);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("intSchoolID");
            pi.setValue(intSchoolID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            // The parent ID replaces the class and section IDs used by the course calls.
            pi = new PropertyInfo();
            pi.setName("intParentID");
            pi.setValue(intParentID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            int SOAP_VERSION = SoapEnvelope.VER11;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SOAP_VERSION);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            String SOAP_FULL_ADDRESS = get_SOAP_FULL_ADDRESS();

            HttpTransportSE httpTransport = new HttpTransportSE(SOAP_FULL_ADDRESS);

            String fullSoapAction = String.format("%s/%s", WEBSERVICE_NAMESPACE, methodName);

            httpTransport.call(fullSoapAction, envelope);
            String response = envelope.getResponse().toString();
            Log.w("Response from: " + methodName, response);
            return response;
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().startsWith("failed to connect")) {
                throw new Exception(ctx.getString(R.string.error_connecting_to_server));
            } else {
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * Sends only the token; the response text is returned as is for the caller to interpret.
     */
    public static String selectParentApplicationParameters(Context ctx, String strFCM_Parent_Token) throws Exception {
        try {
            if (clsCommon.CheckInternetConnectivity(ctx) == false) {
                throw new Exception(ctx.getString(R.string.internet_connection_is_not_available));
            }

            // The remote operation is "selectParentApplicationParameters".
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();

            SoapObject request = new SoapObject(WEBSERVICE_NAMESPACE, methodName);

            PropertyInfo pi;

            pi = new PropertyInfo();
            pi.setName("strFCM_Parent_Token");
            pi.setValue(strFCM_Parent_Token);
            pi.setType(String.class);
            request.addProperty(pi);

            int SOAP_VERSION = SoapEnvelope.VER11;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SOAP_VERSION);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            String SOAP_FULL_ADDRESS = get_SOAP_FULL_ADDRESS();

            HttpTransportSE httpTransport = new HttpTransportSE(SOAP_FULL_ADDRESS);

            String fullSoapAction = String.format("%s/%s", WEBSERVICE_NAMESPACE, methodName);

            httpTransport.call(fullSoapAction, envelope);
            String response = envelope.getResponse().toString();
            Log.w("Response from: " + methodName, response);
            return response;
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().startsWith("failed to connect")) {
                throw new Exception(ctx.getString(R.string.error_connecting_to_server));
            } else {
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * The only call here whose token parameter is named strFCM_User_Token, paired with a user type
     * string and a numeric user ID.
     */
    public static String insertUserToken(Context ctx, String strFCM_User_Token, String strUserType, int intUserID) throws Exception {
        try {
            if (clsCommon.CheckInternetConnectivity(ctx) == false) {
                throw new Exception(ctx.getString(R.string.internet_connection_is_not_available));
            }

            // The remote operation is "insertUserToken".
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();

            SoapObject request = new SoapObject(WEBSERVICE_NAMESPACE, methodName);

            PropertyInfo pi;

            pi = new PropertyInfo();
            pi.setName("strFCM_User_Token");
            pi.setValue(strFCM_User_Token);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            // The user type is sent as a string property, not a number.
            pi.setName("strUserType");
            pi.setValue(strUserType);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("intUserID");
            pi.setValue(intUserID);
            pi.setType(Integer.class);
            request.addProperty(pi);

            int SOAP_VERSION = SoapEnvelope.VER11;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SOAP_VERSION);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            String SOAP_FULL_ADDRESS = get_SOAP_FULL_ADDRESS();

            HttpTransportSE httpTransport = new HttpTransportSE(SOAP_FULL_ADDRESS);

            String fullSoapAction = String.format("%s/%s", WEBSERVICE_NAMESPACE, methodName);

            httpTransport.call(fullSoapAction, envelope);
            String response = envelope.getResponse().toString();
            Log.w("Response from: " + methodName, response);
            return response;

        } catch (Exception ex) {
            // The exception is named ex here, but the handling is identical to the other methods.
            if (ex.getMessage() != null && ex.getMessage().toLowerCase().startsWith("failed to connect")) {
                throw new Exception(ctx.getString(R.string.error_connecting_to_server));
            } else {
                throw new Exception(ex.getMessage());
            }
        }
    }

    /**
     * Sends the user name, password and token in that order. The response text is returned
     * unchanged, and the caller decides what counts as success.
     */
    public static String loginParent(Context ctx, String strUserName, String strParentPassword, String strFCM_Parent_Token) throws Exception {
        try {
            if (clsCommon.CheckInternetConnectivity(ctx) == false) {
                throw new Exception(ctx.getString(R.string.internet_connection_is_not_available));
            }

            // The remote operation is "loginParent".
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();

            SoapObject request = new SoapObject(WEBSERVICE_NAMESPACE, methodName);

            PropertyInfo pi;

            pi = new PropertyInfo();
            pi.setName("strUserName");
            pi.setValue(strUserName);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("strParentPassword");
            pi.setValue(strParentPassword);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("strFCM_Parent_Token");
            pi.setValue(strFCM_Parent_Token);
            pi.setType(String.class);
            request.addProperty(pi);

            int SOAP_VERSION = SoapEnvelope.VER11;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SOAP_VERSION);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            String SOAP_FULL_ADDRESS = get_SOAP_FULL_ADDRESS();

            HttpTransportSE httpTransport = new HttpTransportSE(SOAP_FULL_ADDRESS);

            String fullSoapAction = String.format("%s/%s", WEBSERVICE_NAMESPACE, methodName);

            // Sends the request and waits for the reply, exactly as the other methods do.
            httpTransport.call(fullSoapAction, envelope);
            String response = envelope.getResponse().toString();
            Log.w("Response from: " + methodName, response);
            return response;
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().toLowerCase().startsWith("failed to connect")) {
                throw new Exception(ctx.getString(R.string.error_connecting_to_server));
            } else {
                throw new Exception(e.getMessage());
            }
        }
    }
}
