/*
 * ORMLite open helper for the local database; when it is first created it builds the tables for
 * LGEdicion, LGSeccion, LGSuscripcion and LGPromocion from their model classes.
 */
package com.quamelix.visorphone.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGPromocion;
import com.quamelix.visorphone.model.LGSeccion;
import com.quamelix.visorphone.model.LGSuscripcion;

import java.sql.SQLException;

public class LGDataBaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "visorphone.db";
	/**
	 * Passed to the open helper; a database stored with a lower version goes to onUpgrade instead
	 * of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	public LGDataBaseHelper(Context theContext) {
		super(theContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase theDatabase, ConnectionSource theConnectionSource) {
		// Runs only when the database does not exist yet.
		try {
			TableUtils.createTable(theConnectionSource, LGEdicion.class);
			TableUtils.createTable(theConnectionSource, LGSeccion.class);
			TableUtils.createTable(theConnectionSource, LGSuscripcion.class);
			TableUtils.createTable(theConnectionSource, LGPromocion.class);
		} catch (SQLException e) {
			Log.e("NewsReader", "LGDataBaseHelper - onCreate", e);
			// Rethrown unchecked so opening the database fails instead of carrying on without the
			// tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase theDatabase, ConnectionSource theConnectionSource, int theOldVersion, int theNewVersion) {
	}
}
