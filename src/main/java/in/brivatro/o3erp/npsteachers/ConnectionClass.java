package in.brivatro.o3erp.npsteachers;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a JDBC connection to the school's SQL Server through jTDS. The setting school.jdbc.url
 * (a system property) replaces the production URL.
 */
public class ConnectionClass {

    private static final String SCHOOL_URL = "jdbc:jtds:sqlserver://erp-school.example:1433/SchoolERP";

    /**
     * Returns null when no connection can be opened; every caller checks for that.
     */
    public Connection CONN() {
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection(System.getProperty("school.jdbc.url", SCHOOL_URL));
        } catch (ClassNotFoundException | SQLException e) {
            Log.e("ConnectionClass", e.toString());
            return null;
        }
    }
}
