// Stand-in for the school's SOAP web service (Madraste_App_Ws_Main.asmx), which can't be had here.
// JDK only: answers the six methods the app calls as an .asmx service does (SOAP 1.1), computing
// each answer from the plain data file stubs/school-data.txt, and serves the material files in
// stubs/files/. Run: java -cp target/classes ws.SchoolWebService [port] [data file]
package ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolWebService {
    public static final String PATH = "/Madraste_App_Ws_Main.asmx";
    /**
     * Parameters are read with this regex over leaf elements, not with an XML parser as an .asmx
     * service does. A value in a CDATA section or one holding a comment is not matched, and a
     * parameter whose name appears twice keeps its last value.
     */
    private static final Pattern PARAMETER = Pattern.compile("<(\\w+)(?:\\s[^>]*)?>([^<]*)</\\1>");

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Path filesFolder;
    /** FCM token of each user that signed in or registered it, by "type:id". */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public SchoolWebService(int port, Path dataFile) throws IOException {
        loadTables(dataFile);
        filesFolder = dataFile.toAbsolutePath().getParent().resolve("files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handleSoap);
        server.createContext("/files/", this::handleFile);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/school-data.txt");
        new SchoolWebService(port, data);
        System.out.println("School web service stand-in on http://127.0.0.1:" + port + PATH);
    }

    /** Lines "table NAME: COL | COL ..." start a table; the lines after it are its rows. */
    private void loadTables(Path dataFile) throws IOException {
        String[] columns = null;
        List<Map<String, String>> rows = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("table ")) {
                rows = new ArrayList<>();
                tables.put(line.substring(6, line.indexOf(':')).trim(), rows);
                columns = line.substring(line.indexOf(':') + 1).split("\\|");
                continue;
            }
            String[] values = line.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i].trim(), i < values.length ? values[i].trim() : "");
            }
            rows.add(row);
        }
    }

    private List<Map<String, String>> select(String table, String column, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : tables.get(table)) {
            if (column == null || row.get(column).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private Map<String, String> first(String table, String column, String value) {
        List<Map<String, String>> rows = select(table, column, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Unlike an ASP.NET .asmx service, which answers a GET, such as one asking for ?WSDL, with its
     * help page or service description, this handler treats every request on the path as a SOAP
     * call. A request with no SOAPAction header yields an empty method name and gets a 500 fault.
     */
    private void handleSoap(HttpExchange exchange) throws IOException {
        String action = Objects.toString(exchange.getRequestHeaders().getFirst("SOAPAction"), "").replace("\"", "");
        String namespace = action.contains("/") ? action.substring(0, action.lastIndexOf('/')) : "";
        String method = action.substring(action.lastIndexOf('/') + 1);
        Map<String, String> p = new HashMap<>();
        Matcher matcher = PARAMETER.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (matcher.find()) {
            p.put(matcher.group(1), unescape(matcher.group(2)));
        }
        String result;
        try {
            result = call(method, p, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } catch (RuntimeException e) {
            send(exchange, 500, envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>"), "text/xml; charset=utf-8");
            return;
        }
        send(exchange, 200, envelope("<" + method + "Response xmlns=\"" + escape(namespace) + "\"><" + method + "Result>"
                + escape(result) + "</" + method + "Result></" + method + "Response>"), "text/xml; charset=utf-8");
    }

    String call(String method, Map<String, String> p, String baseUrl) {
        switch (method) {
            case "selectParentApplicationParameters":
                return json(tables.get("app_parameters"));
            case "loginParent":
                return loginParent(p.get("strUserName"), p.get("strParentPassword"), p.get("strFCM_Parent_Token"));
            case "insertUserToken":
                tokens.put(p.get("strUserType") + ":" + p.get("intUserID"), p.get("strFCM_User_Token"));
                return "1";
            case "selectStudentClassesByParent":
                if (!p.get("strFCM_Parent_Token").equals(tokens.get("parent:" + p.get("intParentID")))) {
                    return "err:INVALID_TOKEN";
                }
                return studentClasses(p.get("intSchoolID"), p.get("intParentID"));
            case "selectCoursesByClass":
                return tokens.containsValue(p.get("strFCM_Parent_Token"))
                        ? courses(p.get("intClassID"), p.get("intSectionID")) : "err:INVALID_TOKEN";
            case "selectMaterialsByCourse":
                return tokens.containsValue(p.get("strFCM_Parent_Token"))
                        ? materials(p.get("intClassID"), p.get("intSectionID"), p.get("intCourseID"), baseUrl) : "err:INVALID_TOKEN";
            default:
                throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + method);
        }
    }

    private String loginParent(String userName, String password, String token) {
        if (token == null || token.isEmpty()) {
            return "err:INVALID_TOKEN";
        }
        Map<String, String> parent = first("parents", "UserName", userName);
        if (parent == null || !parent.get("Password").equals(password)) {
            return "err:WRONG_PARENT_CREDENTIALS";
        }
        if (!parent.get("IsActive").equals("1")) {
            return "err:PARENT_INACTIVE";
        }
        tokens.put("parent:" + parent.get("ParentID"), token);
        Map<String, Object> row = new LinkedHashMap<>();
        for (String column : new String[]{"ParentID", "SchoolID", "FullName", "MobileNumber", "LandLineNumber", "EmailAddress", "FCM_Parent_Topic"}) {
            row.put(column, column.endsWith("ID") ? (Object) Integer.valueOf(parent.get(column)) : parent.get(column));
        }
        row.put("SchoolName", first("schools", "SchoolID", parent.get("SchoolID")).get("SchoolName"));
        List<Map<String, Object>> children = new ArrayList<>();
        for (Map<String, String> student : select("students", "ParentID", parent.get("ParentID"))) {
            Map<String, Object> child = new LinkedHashMap<>();
            child.put("StudentID", Integer.valueOf(student.get("StudentID")));
            child.put("StudentName", student.get("StudentName"));
            child.put("ClassID", Integer.valueOf(student.get("ClassID")));
            child.put("SectionID", Integer.valueOf(student.get("SectionID")));
            children.add(child);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("dtLoginParent", List.of(row));
        answer.put("dtParentChildren", children);
        return json(answer);
    }

    private String studentClasses(String schoolID, String parentID) {
        Map<String, Map<String, Object>> classes = new LinkedHashMap<>();
        for (Map<String, String> student : select("students", "ParentID", parentID)) {
            Map<String, String> schoolClass = first("classes", "ClassID", student.get("ClassID"));
            if (!schoolClass.get("SchoolID").equals(schoolID)) {
                continue;
            }
            String key = student.get("ClassID") + "/" + student.get("SectionID");
            Map<String, Object> row = classes.get(key);
            if (row != null) {
                row.put("StudentsName", row.get("StudentsName") + ", " + student.get("StudentName"));
                continue;
            }
            row = new LinkedHashMap<>();
            row.put("ClassID", Integer.valueOf(student.get("ClassID")));
            row.put("SectionID", Integer.valueOf(student.get("SectionID")));
            row.put("ClassName", schoolClass.get("ClassName"));
            row.put("SectionName", first("sections", "SectionID", student.get("SectionID")).get("SectionName"));
            row.put("StudentsName", student.get("StudentName"));
            int count = 0;
            for (Map<String, String> course : courseRows(student.get("ClassID"), student.get("SectionID"))) {
                count += select("materials", "CourseID", course.get("CourseID")).size();
            }
            row.put("MaterialsCount", count);
            classes.put(key, row);
        }
        return json(new ArrayList<>(classes.values()));
    }

    private List<Map<String, String>> courseRows(String classID, String sectionID) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> course : select("courses", "ClassID", classID)) {
            if (course.get("SectionID").equals(sectionID)) {
                found.add(course);
            }
        }
        return found;
    }

    private String courses(String classID, String sectionID) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> course : courseRows(classID, sectionID)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("CourseID", Integer.valueOf(course.get("CourseID")));
            row.put("CourseName", course.get("CourseName"));
            row.put("TeacherName", first("teachers", "TeacherID", course.get("TeacherID")).get("TeacherName"));
            row.put("MaterialsCount", select("materials", "CourseID", course.get("CourseID")).size());
            rows.add(row);
        }
        return json(rows);
    }

    private String materials(String classID, String sectionID, String courseID, String baseUrl) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> course : courseRows(classID, sectionID)) {
            if (!course.get("CourseID").equals(courseID)) {
                continue;
            }
            for (Map<String, String> material : select("materials", "CourseID", courseID)) {
                boolean link = material.get("MaterialDocumentType").equals("LINK");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("OnlineCourseMaterialID", Integer.valueOf(material.get("OnlineCourseMaterialID")));
                row.put("MaterialTitle", material.get("MaterialTitle"));
                row.put("MaterialDocumentType", material.get("MaterialDocumentType"));
                row.put("MaterialDocumentFileURL", link ? "" : baseUrl + "/files/" + material.get("MaterialDocumentFileName"));
                row.put("MaterialDocumentFileName", material.get("MaterialDocumentFileName"));
                row.put("PostedDate", material.get("PostedDate"));
                rows.add(row);
            }
        }
        return json(rows);
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = filesFolder.resolve(name).normalize();
        if (!file.startsWith(filesFolder) || !Files.isRegularFile(file)) {
            send(exchange, 404, "Not found", "text/plain");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Maps, lists, numbers, booleans and strings as JSON; data values "true"/"false" as booleans. */
    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        String text = String.valueOf(value);
        if (value instanceof Number || text.equals("true") || text.equals("false")) {
            return text;
        }
        out.append('"');
        for (char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
