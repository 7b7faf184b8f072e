/*
 * Hands out ORMLite DAOs, one per entity class, from a single shared Android connection source,
 * and creates both lazily on first use. getDaoByClass looks in the class-keyed cache and builds a
 * DAO only on a miss. Building a DAO creates the connection source first if it does not exist yet.
 */
package com.quamelix.visorphone.core.db;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.quamelix.visorphone.core.LGApplication;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class LGOrmLiteManager {

	private static ConnectionSource connectionSource;
	private static Map<Class, Dao> daosByClass;

	private static Dao createDaoFromClass(Class clazz) throws SQLException, IOException
	{
		Dao dao = DaoManager.createDao(getConnectionSource(), clazz);
		// Cached so later calls for the same class return this same DAO instead of building
		// another.
		getDaosByClass().put(clazz, dao);
		
		return dao;
	}
	
	private static ConnectionSource getConnectionSource() throws IOException
	{
		if (connectionSource == null) {
			LGDataBaseHelper dbHelper = new LGDataBaseHelper(LGApplication.getAppContext());
			// Opens the database once through the helper before the helper is wrapped as the
			// connection source.
			dbHelper.getReadableDatabase();
			connectionSource = new AndroidConnectionSource(dbHelper);
		}
		
		return connectionSource;
	}
	
	private static void setDaosByClass(Map<Class, Dao> theDaosByClass) 
	{
		daosByClass = theDaosByClass;
	}
	
	private static Map<Class, Dao> getDaosByClass() {
		
		if (daosByClass == null) {
			setDaosByClass(new HashMap<Class, Dao>());
		}
		
		return daosByClass;
	}

	public static Dao getDaoByClass(Class theClass) throws SQLException, IOException
	{
		Dao dao = getDaosByClass().get(theClass);
		if (dao == null) dao = createDaoFromClass(theClass);
		return dao;
	}
}
