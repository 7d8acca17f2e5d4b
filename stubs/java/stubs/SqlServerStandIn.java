// Stand-in for the school's SQL Server (reached by the app through jTDS): an in-memory H2 database
// in MSSQLServer mode, loaded from stubs/sql/schema.sql and stubs/sql/seed.sql, behind a thin JDBC
// wrapper for the few SQL Server behaviours H2 lacks.
package stubs;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public final class SqlServerStandIn {

    public static final String URL = "jdbc:standin:school";

    private static final String H2_URL = "jdbc:h2:mem:standin-school;MODE=MSSQLServer;IGNORECASE=TRUE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=ROW;DB_CLOSE_DELAY=-1";

    private static boolean started;

    /** Connections handed out since the last reset and not yet closed. */
    private static final Set<Connection> OPEN = ConcurrentHashMap.newKeySet();

    private SqlServerStandIn() {
    }

    /** Registers the jdbc:standin: driver and loads schema and seed, once. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            load();
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new IllegalStateException("SQL Server stand-in did not start", e);
        }
        started = true;
    }

    /** Drops everything and reloads schema and seed. */
    public static synchronized void reset() {
        start();
        try (Connection c = rawConnection(); Statement s = c.createStatement()) {
            s.execute("DROP ALL OBJECTS");
        } catch (SQLException e) {
            throw new IllegalStateException("SQL Server stand-in did not reset", e);
        }
        OPEN.clear();
        load();
    }

    /** A connection that behaves, where the app needs it, like one to SQL Server. */
    public static Connection open() throws SQLException {
        start();
        Connection c = rawConnection();
        OPEN.add(c);
        return wrap(c);
    }

    /** How many connections that open() handed out are still open. */
    public static int openConnections() {
        return OPEN.size();
    }

    private static Connection rawConnection() throws SQLException {
        return new org.h2.Driver().connect(H2_URL, new Properties());
    }

    private static void load() {
        try (Connection c = rawConnection()) {
            run(c, "stubs/sql/schema.sql");
            run(c, "stubs/sql/seed.sql");
        } catch (Exception e) {
            throw new IllegalStateException("SQL Server stand-in could not load its schema and seed", e);
        }
    }

    private static void run(Connection c, String file) throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
        LocalDate today = LocalDate.now();
        int start = today.getMonthValue() >= 7 ? today.getYear() : today.getYear() - 1;
        LocalDate sesStart = LocalDate.of(start, 7, 1);
        LocalDate sesEnd = LocalDate.of(start + 1, 6, 30);
        LocalDate holiday = today.plusDays(7).isAfter(sesEnd) ? today.minusDays(7) : today.plusDays(7);
        sql = sql.replace("${SES}", sessionId(start))
                .replace("${SES_START}", sesStart.toString())
                .replace("${SES_END}", sesEnd.toString())
                .replace("${PREV_SES}", sessionId(start - 1))
                .replace("${PREV_START}", sesStart.minusYears(1).toString())
                .replace("${PREV_END}", sesEnd.minusYears(1).toString())
                .replace("${HOLIDAY}", holiday.toString());
        RunScript.execute(c, new StringReader(sql));
    }

    /** The session that starts on July 1 of the given year, e.g. 2026 gives "2026-27". */
    static String sessionId(int startYear) {
        return startYear + "-" + String.format("%02d", (startYear + 1) % 100);
    }

    // ---- The wrapper ----------------------------------------------------------------------------

    /** CONVERT(varchar, x, 103): SQL Server's dd/mm/yyyy. */
    private static final Pattern CONVERT_103 = Pattern.compile(
            "(?i)CONVERT\\s*\\(\\s*n?varchar\\s*(?:\\(\\s*\\d+\\s*\\))?\\s*,\\s*([^,()]+?)\\s*,\\s*103\\s*\\)");
    private static final Pattern MM_DD_YYYY = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
    private static final Pattern YYYY_MM_DD = Pattern.compile("(\\d{4})/(\\d{1,2})/(\\d{1,2})");
    private static final Pattern DATE_TIME = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})[ T]\\d{1,2}:\\d{2}(:\\d{2}(\\.\\d+)?)?");

    static String toH2(String sql) {
        return CONVERT_103.matcher(sql).replaceAll("FORMATDATETIME($1, 'dd/MM/yyyy')");
    }

    /** Date text as SQL Server reads it, as ISO text for H2; other text unchanged. */
    static String isoDate(String text) {
        String t = text.trim();
        Matcher m = MM_DD_YYYY.matcher(t);
        if (m.matches()) {
            return String.format("%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        }
        m = YYYY_MM_DD.matcher(t);
        if (m.matches()) {
            return String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        return text;
    }

    /**
     * The text bound to parameter i, as H2 must get it. H2 names the column type of "col = ?" and of
     * INSERT values; for a parameter it cannot tie to a column (an INSERT ... SELECT item,
     * CONVERT(Date, ?)) it reports plain CHARACTER VARYING, while this schema's text columns are
     * VARCHAR_IGNORECASE. So: a DATE column keeps the day of a date-time text, DATE and TIMESTAMP
     * columns read slash dates, and an untyped parameter reads slash dates too.
     */
    static String bindText(ParameterMetaData md, int i, String value) throws SQLException {
        if (value == null) {
            return null;
        }
        int type = md.getParameterType(i);
        if (type == Types.DATE) {
            Matcher m = DATE_TIME.matcher(value.trim());
            return m.matches() ? m.group(1) : isoDate(value);
        }
        if (type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE
                || "CHARACTER VARYING".equals(md.getParameterTypeName(i))) {
            return isoDate(value);
        }
        return value;
    }

    static boolean isDml(String sql) {
        String s = sql.trim().toUpperCase();
        return s.startsWith("DELETE") || s.startsWith("UPDATE") || s.startsWith("INSERT");
    }

    /** SQL Server's drivers run a DELETE (or other DML) handed to executeQuery, then complain. */
    static SQLException noResultSet() {
        return new SQLException("The executeQuery method must return a result set.", "24000");
    }

    static Connection wrap(Connection c) {
        return proxy(Connection.class, (p, m, args) -> {
            if (m.getName().equals("prepareStatement") && args != null && args[0] instanceof String) {
                String sql = (String) args[0];
                args[0] = toH2(sql);
                return wrapPrepared((PreparedStatement) call(m, c, args), sql);
            }
            if (m.getName().equals("createStatement")) {
                return wrapStatement((Statement) call(m, c, args));
            }
            if (m.getName().equals("close")) {
                OPEN.remove(c);
            }
            return call(m, c, args);
        });
    }

    static Statement wrapStatement(Statement s) {
        return proxy(Statement.class, (p, m, args) -> {
            String name = m.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.startsWith("execute") || name.equals("addBatch"))) {
                String sql = (String) args[0];
                args[0] = toH2(sql);
                if (name.equals("executeQuery") && isDml(sql)) {
                    s.executeUpdate((String) args[0]);
                    throw noResultSet();
                }
            }
            return call(m, s, args);
        });
    }

    static PreparedStatement wrapPrepared(PreparedStatement ps, String sql) {
        return proxy(PreparedStatement.class, (p, m, args) -> {
            String name = m.getName();
            if (name.equals("setString") && args.length == 2) {
                args[1] = bindText(ps.getParameterMetaData(), (Integer) args[0], (String) args[1]);
            } else if (name.equals("executeQuery") && (args == null || args.length == 0) && isDml(sql)) {
                ps.executeUpdate();
                throw noResultSet();
            }
            return call(m, ps, args);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(SqlServerStandIn.class.getClassLoader(), new Class<?>[] {type}, h);
    }

    private static Object call(Method m, Object target, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Accepts jdbc:standin: URLs and hands out wrapped connections to the one database. */
    static final class StandInDriver implements Driver {
        @Override
        public Connection connect(String url, Properties info) throws SQLException {
            return acceptsURL(url) ? open() : null;
        }

        @Override
        public boolean acceptsURL(String url) {
            return url != null && url.startsWith("jdbc:standin:");
        }

        @Override
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
            return new DriverPropertyInfo[0];
        }

        @Override
        public int getMajorVersion() {
            return 1;
        }

        @Override
        public int getMinorVersion() {
            return 0;
        }

        @Override
        public boolean jdbcCompliant() {
            return false;
        }

        @Override
        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            throw new SQLFeatureNotSupportedException();
        }
    }
}
