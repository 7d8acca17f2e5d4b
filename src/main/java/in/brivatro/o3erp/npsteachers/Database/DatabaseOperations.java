/*
 * Creates and uses a local SQLite database with one student table, whose column names come from
 * TableData.TableInfo. The helper creates the table the first time the database is opened. Each
 * data method opens the database through the helper passed to it: one reads every row, one inserts
 * a row and one deletes all rows.
 */
package in.brivatro.o3erp.npsteachers.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseOperations extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file and calls
     * onUpgrade when this value is higher.
     */
    public static final int database_version = 1;
    /**
     * Every column is NOT NULL, so inserting a null string value fails. IF NOT EXISTS makes a
     * repeated run harmless. SQLite stores the BOOLEAN column as an integer, 0 or 1.
     */
    public String CREATE_STUDENT_INFO_QUERY = " CREATE TABLE IF NOT EXISTS "+ TableData.TableInfo.Student_TABLE_NAME+" ( "+ TableData.TableInfo.Student_Name+" TEXT NOT NULL , "+TableData.TableInfo.Student_Class+ " TEXT " + " NOT NULL , "+TableData.TableInfo.Student_Image+ " Text " + " NOT NULL , "+TableData.TableInfo.Student_ADMID +" INTEGER NOT NULL , "+TableData.TableInfo.SessionId +" TEXT NOT NULL , "+TableData.TableInfo.Student_SectionID+" INTEGER NOT NULL , "+TableData.TableInfo.Student_ClassID+" INTEGER NOT NULL  ,"+ TableData.TableInfo.IsTransport +" BOOLEAN NOT NULL  ); " ;

    public DatabaseOperations(Context context) {
        // The database file is not opened here. The first getReadableDatabase or
        // getWritableDatabase call opens it, and runs onCreate if the file does not exist yet.
        super(context, TableData.TableInfo.DATABASE_NAME, null, database_version);
        Log.d("database operations", "database created successfully");
    }

    @Override
    public void onCreate(SQLiteDatabase sdb) {
        sdb.execSQL(CREATE_STUDENT_INFO_QUERY);
        Log.d("database operations","Student table created successfully");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {

    }


    public Cursor getStudentData(DatabaseOperations dop){
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {TableData.TableInfo.Student_Name,TableData.TableInfo.Student_Class,TableData.TableInfo.Student_Image,TableData.TableInfo.Student_ADMID,TableData.TableInfo.SessionId,TableData.TableInfo.Student_SectionID,TableData.TableInfo.Student_ClassID,TableData.TableInfo.IsTransport};
        // With null selection and order arguments, the query returns all rows in no set order. The
        // caller owns the returned cursor and must close it.
        Cursor CR = SQ.query(TableData.TableInfo.Student_TABLE_NAME,columns,null,null,null,null,null);
        return CR;
    }


    public void putStudentData(DatabaseOperations dop,String Student_Name,String Student_Class,String Student_Image,int studentAdmID,int studentSectionID,int studentClassID,String sessionId,boolean isTransport ){
        SQLiteDatabase SQ = dop.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(TableData.TableInfo.Student_Name,Student_Name);
        cv.put(TableData.TableInfo.Student_Class,Student_Class);
        cv.put(TableData.TableInfo.Student_Image,Student_Image);
        cv.put(TableData.TableInfo.Student_ADMID,studentAdmID);
        cv.put(TableData.TableInfo.SessionId,sessionId);
        cv.put(TableData.TableInfo.Student_SectionID,studentSectionID);
        cv.put(TableData.TableInfo.Student_ClassID,studentClassID);
        cv.put(TableData.TableInfo.IsTransport,isTransport);

        SQ.insert(TableData.TableInfo.Student_TABLE_NAME,null,cv);


    }

    public void TruncateTable(DatabaseOperations dop){
        SQLiteDatabase SQ = dop.getWritableDatabase();
        // Removes every row but keeps the table, so later inserts work without onCreate running
        // again.
        SQ.execSQL("delete from "+ TableData.TableInfo.Student_TABLE_NAME);

    }

}
