// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper, on the platform's SQLite (see
// SQLiteDatabase): opens or creates the named database in the app's database folder and runs
// onCreate and onUpgrade by its version.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {

	private final Context m_CNT_Context;
	private final String m_ST_Name;
	private final int m_i_Version;
	private SQLiteDatabase m_DB_Database;

	public SQLiteOpenHelper(Context a_CNT_Context, String a_ST_Name, Object a_O_Factory, int a_i_Version) {
		m_CNT_Context = a_CNT_Context;
		m_ST_Name = a_ST_Name;
		m_i_Version = a_i_Version;
	}

	public abstract void onCreate(SQLiteDatabase a_DB_Database);

	public abstract void onUpgrade(SQLiteDatabase a_DB_Database, int a_i_OldVersion, int a_i_NewVersion);

	public synchronized SQLiteDatabase getWritableDatabase(String a_ST_Password) {
		if (m_DB_Database != null && m_DB_Database.isOpen()) {
			return m_DB_Database;
		}
		// A name that is a full path opens that file.
		File l_F_File = m_ST_Name.startsWith(File.separator) ? new File(m_ST_Name) : m_CNT_Context.getDatabasePath(m_ST_Name);
		SQLiteDatabase l_DB_Database = SQLiteDatabase.openOrCreateDatabase(l_F_File, a_ST_Password, null);
		int l_i_Version = l_DB_Database.getVersion();
		if (l_i_Version != m_i_Version) {
			l_DB_Database.beginTransaction();
			try {
				if (l_i_Version == 0) {
					onCreate(l_DB_Database);
				} else {
					onUpgrade(l_DB_Database, l_i_Version, m_i_Version);
				}
				l_DB_Database.setVersion(m_i_Version);
				l_DB_Database.setTransactionSuccessful();
			} finally {
				l_DB_Database.endTransaction();
			}
		}
		m_DB_Database = l_DB_Database;
		return l_DB_Database;
	}

	public SQLiteDatabase getReadableDatabase(String a_ST_Password) {
		return getWritableDatabase(a_ST_Password);
	}

	public synchronized void close() {
		if (m_DB_Database != null) {
			m_DB_Database.close();
			m_DB_Database = null;
		}
	}
}
