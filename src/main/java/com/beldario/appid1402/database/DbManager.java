package com.beldario.appid1402.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Класс предназначен для взаимодействия с базой данных
 * Класс является базовым классом, от которого унаследуются классы, которые
 * взаимодействуют с конкретными таблицами
 */

public abstract class DbManager extends SQLiteOpenHelper {

	Context context;

	String LOG_TAG = "DbManager";
	SQLiteDatabase db = null;
	String dbName = "";

	/**
	 * The read lock is taken only by insert, so concurrent inserts do not block each other; the
	 * write lock is never taken here.
	 */
	private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final Lock readLock = readWriteLock.readLock(), writeLock = readWriteLock
			.writeLock();

	/**
	 * Version used by tables on the bundled database; tables on "user_db.sqlite" pass 2, which
	 * triggers onUpgrade once on existing files.
	 */
	static final int MY_DB_VER = 1;

	public DbManager(Context ctx, String dbName) {
		this(ctx, dbName, MY_DB_VER);
	}

	public DbManager(Context ctx, String dbName, int dbVer) {
		super(ctx, dbName, null, dbVer);
		this.dbName = dbName;

		Log.d(LOG_TAG, "constructor called");

		this.context = ctx;

		// Получаем доступ к бд
		db = this.getWritableDatabase();
	}

	public abstract String getCreateTable();

	public abstract String getTableName();

	/**
	 * Checks sqlite_master only; unlike isTableExists it never calls onCreate when the table is
	 * missing.
	 */
	private boolean isTableExistsWithoutCreating(SQLiteDatabase sdb) {
		boolean res = false;
		if (sdb != null) {
			// The table name is concatenated into the query, so it must not contain a single
			// quote.
			Cursor cursor = sdb.rawQuery(
					"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
							+ getTableName() + "'", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					res = true;
					cursor.close();
				} else {
					cursor.close();
				}
			}
		}
		return res;
	}

	public void beginTransaction() {
		if (db != null) {
			db.beginTransaction();
		}
	}

	/**
	 * Clearing db lets initDatabase reopen it later; other methods without a null check will throw
	 * after this.
	 */
	public void closeDatabase() {
		if (db != null) {
			Log.d(LOG_TAG, "Закрыли DB");
			db.close();
			db = null;
		}
	}

	/**
	 * Copies database file in 'assets' directory to application default folder
	 * in file system. As a result database becomes accessible via
	 * SQLiteDatabase.
	 *
	 * @return false when the asset could not be read or the copy could not be written
	 */
	public boolean copyDatabaseFromAsset() {
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {

			// The name passed here only locates the databases directory; the copy is written as
			// "main.sqlite" in that directory.
			String folder = context.getDatabasePath("user_db.sqlite")
					.getParent();

			String prefix = "en/";
			String lang = Locale.getDefault().getLanguage();

			// "en","ru","de","fr","es","pt","it","ja","zh","ko"
			if (lang.equals("ru") || lang.equals("de") || lang.equals("fr")
					|| lang.equals("es") || lang.equals("pt")
					|| lang.equals("it") || lang.equals("ja")
					|| lang.equals("zh") || lang.equals("ko")) {
				prefix = Locale.getDefault().getLanguage() + "/";
			}
			myInput = context.getAssets().open(prefix + "main.sqlite");
			String outputFileName = folder + "/main.sqlite";
			Log.d(LOG_TAG, "outputFileName= " + outputFileName);
			// Any existing file is overwritten. On IOException the copy stops, may leave a partial
			// file and returns false.
			myOutput = new FileOutputStream(outputFileName);

			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream; 0 also ends the loop.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (myOutput != null) {
					myOutput.close();
				}
				if (myInput != null) {
					myInput.close();
				}
			} catch (IOException e) {
			}
		}

	}

	public boolean createTable() {
		boolean res = false;
		if (db == null) {
			Log.d(LOG_TAG, "DB IS NULL!!!!");
		} else {
			// Subclasses whose getCreateTable returns null will make execSQL throw here.
			db.execSQL(getCreateTable());
			res = true;
		}
		return res;
	}

	public void createTableIfNotExists() {
		Cursor cursor = db
				.rawQuery(
						"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
								+ getTableName() + "'", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return;
			}
			cursor.close();
		}
		// Creation only happens for "user_db.sqlite"; for other databases this does nothing.
		onCreate(db);
	}

	/**
	 * Passing null as the where clause deletes every row in the table.
	 */
	public int delete() {
		return delete(null, null);
	}

	public int delete(String whereClause, String[] whereArgs) {
		return db.delete(getTableName(), whereClause, whereArgs);
	}

	public void endTransaction() {
		if (db != null) {
			db.endTransaction();
		}
	}

	public String getDropTable() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * Get sqlite version of Andoid OS
	 * 
	 * @return sqlite version
	 */
	public String getSqliteVersion() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:",
				null);
		Cursor cursor = db.rawQuery("select sqlite_version() AS sqlite_version",
				null);
		String sqliteVersion = "";
		while (cursor.moveToNext()) {
			sqliteVersion += cursor.getString(0);
		}
		cursor.close();
		return sqliteVersion;
	}

	public int getVersion() {
		return db.getVersion();
	}

	public boolean inTransaction() {
		return (db == null ? false : db.inTransaction());
	}

	public void initDatabase() {
		if (db == null) {
			db = getWritableDatabase();
		}
	}

	public long insert(ContentValues cv) {
		return insert(cv, null);
	}

	/**
	 * Inserts a new row into the table
	 * 
	 * @param nullColumnHack
	 *            optional; may be null. SQL doesn't allow inserting a
	 *            completely empty row without naming at least one column name.
	 *            If your provided values is empty, no column names are known
	 *            and an empty row can't be inserted. If not set to null, the
	 *            nullColumnHack parameter provides the name of nullable column
	 *            name to explicitly insert a NULL into in the case where your
	 *            values is empty.
	 * @param cv
	 *            a map from column names to the column values, null is a valid
	 *            value that will be translated to NULL.
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insert(ContentValues cv, String nullColumnHack) {

		readLock.lock();
		try {
			// Returns -1 when the insert fails inside SQLite or throws; callers must check for it.
			return db.insert(getTableName(), nullColumnHack, cv);
		} catch (SQLiteException e) {
			Log.d(LOG_TAG, "SQLiteException= " + e);
		} catch (Exception e) {
			Log.d(LOG_TAG, "Exception= " + e);
		} finally {
			readLock.unlock();
		}
		return -1;
	}

	/**
	 * Despite its name this creates the table (for "user_db.sqlite") when missing and still
	 * returns false.
	 */
	public boolean isTableExists() {
		Cursor cursor = db.rawQuery(
				"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
						+ getTableName() + "'", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		onCreate(db);
		return false;
	}

	public boolean isTableExistsWithoutCreating() {
		return isTableExistsWithoutCreating(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the user database is built from code; other databases come pre-filled, and their
		// create statements may be null.
		if (dbName.equals("user_db.sqlite")) {
			db.execSQL(getCreateTable());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion
				+ ", new version = " + newVersion);
		// The default upgrade drops this table and all its rows before recreating it.
		db.execSQL(getDropTable());
		onCreate(db);
	}

	public SparseArray<HashMap<String, String>> select(String fields[]) {
		return select(fields, null, null, null, null, null, null);
	}

	public SparseArray<HashMap<String, String>> select(String fields[],
			String orderBy) {
		return select(fields, null, null, null, null, orderBy, null);
	}

	public SparseArray<HashMap<String, String>> select(String fields[],
			String where, String whereArgs[]) {
		return select(fields, where, whereArgs, null, null, null, null);
	}

	public SparseArray<HashMap<String, String>> select(String fields[],
			String where, String whereArgs[], String orderBy) {
		return select(fields, where, whereArgs, null, null, orderBy, null);
	}

	/**
	 * groupBy and having are ignored. Rows are keyed 0, 1, 2... in cursor order; every entry of
	 * fields must be a column of the result, or getColumnIndex returns -1 and getString fails.
	 */
	public SparseArray<HashMap<String, String>> select(String fields[],
			String where, String whereArgs[], String groupBy, String having,
			String orderBy, String limit) {
		SparseArray<HashMap<String, String>> sa = new SparseArray<HashMap<String, String>>();
		HashMap<String, String> hm;
		// groupBy and having are not passed to the query
		Cursor cursor = db.query(getTableName(), fields, where, whereArgs,
				null, null, orderBy, limit);
		// ставим позицию курсора на первую строку выборки
		// если в выборке нет строк, вернется false
		if (cursor != null) {
			int i = 0;
			if (cursor.moveToFirst()) {
				// определяем номера столбцов по имени в выборке
				do {
					hm = new HashMap<String, String>();
					for (int u = 0; u < fields.length; u++) {
						hm.put(fields[u], cursor.getString(cursor
								.getColumnIndex(fields[u])));
					}
					sa.put(i, hm);
					i++;
					// а если следующей нет (текущая - последняя), то false -
					// выходим из цикла
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return sa;
	}

	public Cursor selectCursor(String fields[]) {
		return selectCursor(fields, null);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor selectCursor(String fields[], String orderBy) {
		return db.query(getTableName(), fields, null, null, null, null, orderBy,
				null);
	}

	public void setTransactionSuccessful() {
		if (db != null) {
			db.setTransactionSuccessful();
		}
	}

	public void setVersion(int ver) {
		db.setVersion(ver);
	}

	/**
	 * Failures are only logged, and the affected row count is discarded.
	 */
	public void update(ContentValues cv, String whereClause, String[] whereArgs) {
		try {
			db.update(getTableName(), cv, whereClause, whereArgs);
		} catch (Exception e) {
			Log.d(LOG_TAG, "Exception= " + e);
		}
	}

}
