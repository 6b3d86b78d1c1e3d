/*
 * Opens the SQLite database through ORMLite under a fixed absolute path and creates the category,
 * session and tag tables when the database is first created. Callers get one DAO per entity, each
 * keyed by an Integer id; activities and fragments acquire the helper through OpenHelperManager
 * and release it when they are destroyed.
 */
package com.belneto.clearrecordV2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper for the sessions, categories and tags. The database file lives in the app
 * folder next to the recordings, where RecordScreenFragment looks for it before importing audio
 * files.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "/sdcard/ClearRecord/recordings.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file, and calls
	 * onUpgrade when this one is higher.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, RecordSession.class);
			TableUtils.createTable(connectionSource, Tag.class);
		} catch (SQLException e) {
			// Table creation failures are rethrown unchecked because onCreate cannot throw
			// SQLException, so opening the database fails instead of continuing without a table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/**
	 * Despite its name, this returns the RecordSession DAO; getDao hands back the helper's cached
	 * DAO for the class.
	 */
	public Dao<RecordSession, Integer> getSimpleDataDao() throws SQLException {
		return getDao(RecordSession.class);
	}

	public Dao<Category, Integer> getCategoryDao() throws SQLException {
		return getDao(Category.class);
	}

	public Dao<Tag, Integer> getTagDao() throws SQLException {
		return getDao(Tag.class);
	}
}
