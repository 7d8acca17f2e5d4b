// Stand-in for the school's web server at http://erp-school.example/ (OTP and absence SMS, homework
// picture uploads, plain files): an HTTP server on 127.0.0.1:80 that reads the SQL Server stand-in's
// database and writes the SMS it would send to an outbox file.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SchoolWebStandIn {

    private static HttpServer server;

    private SchoolWebStandIn() {
    }

    /** Starts the server once; the outbox starts empty. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Files.createDirectories(www());
            Files.write(outbox(), new byte[0]);
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            s.createContext("/", SchoolWebStandIn::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "school-web-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException("school web stand-in did not start", e);
        }
    }

    /** One line per SMS sent: mobile, a tab, the text. */
    public static Path outbox() {
        return Paths.get("target", "stand-ins", "sms-outbox.txt").toAbsolutePath();
    }

    /** The folder the server's plain files and uploaded pictures live in. */
    public static Path www() {
        return Paths.get("target", "stand-ins", "www").toAbsolutePath();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // The raw target keeps paths such as "//HomeWorkImages/x.jpg" (the app joins
            // "http://host/" and "/HomeWorkImages/...") as sent.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            String page = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
            switch (page) {
                case "sendotptec.aspx":
                    reply(ex, 200, "application/json", json(sendOtp(query.get("OTP"), query.get("Mobile"))));
                    break;
                case "sendsmsstudent.aspx":
                    reply(ex, 200, "application/json", json(sendAbsenceSms(query.get("SectionID"))));
                    break;
                case "homeworkimage.aspx":
                case "upload_image_camera.php":
                    reply(ex, 200, "application/json", json(storeImage(ex)));
                    break;
                default:
                    serveFile(ex, path);
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    // ---- SendOtpTEC.aspx ---------------------------------------------------------------------

    private static List<String> sendOtp(String otp, String mobile) throws SQLException {
        List<String> statuses = new ArrayList<>();
        if (otp == null || otp.trim().isEmpty() || mobile == null || mobile.trim().isEmpty()) {
            statuses.add("101");
            return statuses;
        }
        String sql = "SELECT e.EmpID FROM vwEmployeeDetails e JOIN AcademicUserDetails u ON u.UserID = e.Email "
                + "WHERE e.Mobile = ? AND e.Status = 1 AND u.UserType = 'E' AND u.Status = 1";
        boolean teacher;
        try (Connection c = SqlServerStandIn.open(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, mobile.trim());
            try (ResultSet rs = ps.executeQuery()) {
                teacher = rs.next();
            }
        }
        if (teacher) {
            sms(mobile.trim(), "Your OTP to reset your password is " + otp.trim() + ". Do not share it with anyone.");
            statuses.add("100");
        } else {
            statuses.add("101");
        }
        return statuses;
    }

    // ---- SendSMSStudent.aspx -----------------------------------------------------------------

    /** One SMS per student marked absent today in the section (which the app stores in ClassID). */
    private static List<String> sendAbsenceSms(String sectionId) throws SQLException {
        List<String> statuses = new ArrayList<>();
        int section;
        try {
            section = Integer.parseInt(sectionId == null ? "" : sectionId.trim());
        } catch (NumberFormatException e) {
            return statuses;
        }
        String sql = "SELECT DISTINCT s.AdmID, s.sName, s.FMobile, s.Classes, s.Section, s.ClassRollNo "
                + "FROM StudentAttendance a JOIN vwStudentDetails s ON s.AdmID = a.AdmID AND s.SectionID = a.ClassID "
                + "WHERE a.ClassID = ? AND a.AttStatus = 'A' AND CONVERT(Date, a.Dates) = CONVERT(Date, GETDATE()) "
                + "ORDER BY s.ClassRollNo";
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        try (Connection c = SqlServerStandIn.open(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, section);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    sms(rs.getString("FMobile"), "Dear Parent, " + rs.getString("sName") + " (" + rs.getString("Classes")
                            + " - " + rs.getString("Section") + ", roll no. " + rs.getString("ClassRollNo")
                            + ") is absent from school today, " + today + ".");
                    statuses.add("100");
                }
            }
        }
        return statuses;
    }

    private static synchronized void sms(String mobile, String text) {
        String line = mobile + "\t" + text.replaceAll("[\\t\\r\\n]", " ") + "\n";
        try {
            Files.write(outbox(), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HomeWorkImage.aspx / upload_image_camera.php ------------------------------------------

    /** Stores the multipart part named "image" as www/HomeWorkImages/<its file name>. */
    private static List<String> storeImage(HttpExchange ex) throws IOException {
        List<String> statuses = new ArrayList<>();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            statuses.add("101");
            return statuses;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // Each part sits between "--boundary" and the next "\r\n--boundary"; prefixing the body
        // with CRLF makes the first delimiter look like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2;  // past "--boundary\r\n"
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(data, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (name.find() && name.group(1).equals("image") && file.find()) {
                String fileName = file.group(1).substring(file.group(1).replace('\\', '/').lastIndexOf('/') + 1);
                Path dir = www().resolve("HomeWorkImages");
                Files.createDirectories(dir);
                Files.write(dir.resolve(fileName), Arrays.copyOfRange(data, headEnd + 4, next));
                statuses.add("100");
                return statuses;
            }
            at = next;
        }
        statuses.add("101");
        return statuses;
    }

    // ---- Plain files -----------------------------------------------------------------------------

    private static void serveFile(HttpExchange ex, String path) throws IOException {
        Path file = www();
        for (String segment : path.split("/")) {
            String s = URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
            if (!s.isEmpty()) {
                file = file.resolve(s);
            }
        }
        if (!Files.isRegularFile(file)) {
            reply(ex, 404, "text/plain", "Not found");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        byte[] bytes = Files.readAllBytes(file);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- Helpers ---------------------------------------------------------------------------------

    /** {"data":[{"status":"100"},...]}, as the app parses it. */
    private static String json(List<String> statuses) {
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (int i = 0; i < statuses.size(); i++) {
            sb.append(i == 0 ? "" : ",").append("{\"status\":\"").append(statuses.get(i)).append("\"}");
        }
        return sb.append("]}").toString();
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
