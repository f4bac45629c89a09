// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: SQLCipher's native library is built for
// Android devices only, so this one hands every call to the platform's SQLite. The passphrase is taken and
// not applied: the file is not encrypted here.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase m_DB_Database;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase a_DB_Database) {
		m_DB_Database = a_DB_Database;
	}

	/**
	 * Empty here, while SQLCipher's loadLibs loads its native libraries before any database can be
	 * opened.
	 */
	public static void loadLibs(Context a_CNT_Context) {
	}

	/**
	 * The factory is ignored as well as the password, and it is typed Object where SQLCipher takes
	 * its own CursorFactory.
	 */
	public static SQLiteDatabase openOrCreateDatabase(File a_F_File, String a_ST_Password, Object a_O_Factory) {
		a_F_File.getParentFile().mkdirs();
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(a_F_File, null));
	}

	public static SQLiteDatabase openOrCreateDatabase(String a_ST_Path, String a_ST_Password, Object a_O_Factory) {
		return openOrCreateDatabase(new File(a_ST_Path), a_ST_Password, a_O_Factory);
	}

	/** The platform's cursor seen through SQLCipher's cursor type. */
	static class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
		CipherCursor(android.database.Cursor a_C_Cursor) {
			super(a_C_Cursor);
		}
	}

	public net.sqlcipher.Cursor rawQuery(String a_ST_Sql, String[] a_ST_Args) {
		return new CipherCursor(m_DB_Database.rawQuery(a_ST_Sql, a_ST_Args));
	}

	public net.sqlcipher.Cursor query(String a_ST_Table, String[] a_ST_Columns, String a_ST_Selection, String[] a_ST_Args, String a_ST_GroupBy, String a_ST_Having, String a_ST_OrderBy) {
		return new CipherCursor(m_DB_Database.query(a_ST_Table, a_ST_Columns, a_ST_Selection, a_ST_Args, a_ST_GroupBy, a_ST_Having, a_ST_OrderBy));
	}

	public void execSQL(String a_ST_Sql) {
		m_DB_Database.execSQL(a_ST_Sql);
	}

	public void execSQL(String a_ST_Sql, Object[] a_O_Args) {
		m_DB_Database.execSQL(a_ST_Sql, a_O_Args);
	}

	public long insert(String a_ST_Table, String a_ST_NullColumn, ContentValues a_CV_Values) {
		return m_DB_Database.insert(a_ST_Table, a_ST_NullColumn, a_CV_Values);
	}

	public long replace(String a_ST_Table, String a_ST_NullColumn, ContentValues a_CV_Values) {
		return m_DB_Database.replace(a_ST_Table, a_ST_NullColumn, a_CV_Values);
	}

	public int update(String a_ST_Table, ContentValues a_CV_Values, String a_ST_Where, String[] a_ST_Args) {
		return m_DB_Database.update(a_ST_Table, a_CV_Values, a_ST_Where, a_ST_Args);
	}

	public int delete(String a_ST_Table, String a_ST_Where, String[] a_ST_Args) {
		return m_DB_Database.delete(a_ST_Table, a_ST_Where, a_ST_Args);
	}

	public void beginTransaction() {
		m_DB_Database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		m_DB_Database.setTransactionSuccessful();
	}

	public void endTransaction() {
		m_DB_Database.endTransaction();
	}

	public boolean isOpen() {
		return m_DB_Database.isOpen();
	}

	public int getVersion() {
		return m_DB_Database.getVersion();
	}

	public void setVersion(int a_i_Version) {
		m_DB_Database.setVersion(a_i_Version);
	}

	public void close() {
		m_DB_Database.close();
	}
}
