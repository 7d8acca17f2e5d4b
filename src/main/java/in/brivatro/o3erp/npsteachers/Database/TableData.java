/*
 * Holds the database file name, the student table name and its column names as constants, so the
 * create statement, the query and the insert in DatabaseOperations all use the same strings.
 */
package in.brivatro.o3erp.npsteachers.Database;

import android.provider.BaseColumns;

public class TableData {

    public TableData(){}

    /**
     * Implementing BaseColumns also brings in the inherited _ID and _COUNT names, which the
     * student table does not declare.
     */
    public static abstract class TableInfo implements BaseColumns {

        public static final String Student_Name = "Student_Name";
        public static final String Student_Class = "Student_Class";
        public static final String Student_Image = "Student_Image";
        public static final String Student_ADMID = "Student_ADMID";
        public static final String SessionId = "SessionId";
        public static final String Student_SectionID = "Student_SectionID";
        public static final String Student_ClassID = "Student_ClassID";
        public static final String Student_TABLE_NAME = "Student_Details";
        public static final String DATABASE_NAME = "O3_Database";
        public static final String IsTransport = "IsTransport";
    }

}
