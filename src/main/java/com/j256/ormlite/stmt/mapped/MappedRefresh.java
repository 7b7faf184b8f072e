/*
 * Reloads an existing entity in place. The statement built from the table info selects one row by
 * id, and executeRefresh runs it through the inherited query-for-id path, which yields a fresh
 * object. The column values of that object are then copied onto the caller's instance.
 * buildRefresh, or the raw-typed build wrapper, must create the instance before executeRefresh can
 * be called.
 */
package com.j256.ormlite.stmt.mapped;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;

/**
 * Mapped query statement which refreshes the fields associated with the data argument. This is different than the query
 * for ID in that we are updating the data object passed in and not creating a new one.
 * 
 */
public class MappedRefresh<T, ID> extends MappedQueryForId<T, ID> {

	public static MappedRefresh build(DatabaseType databaseType, TableInfo tableInfo) throws SQLException {
		return buildRefresh(databaseType, tableInfo);
	}

	private MappedRefresh(TableInfo<T, ID> tableInfo, String statement, FieldType[] argFieldTypes,
			FieldType[] resultFieldTypes) {
		super(tableInfo, statement, argFieldTypes, resultFieldTypes, "refresh");
	}

	/**
	 * Refresh the fields associated with the data parameter passed in.
	 */
	public int executeRefresh(DatabaseConnection databaseConnection, T data) throws SQLException {
		@SuppressWarnings("unchecked")
		ID id = (ID) idField.extractJavaFieldValue(data);
		// The inherited query returns a newly built object, or null when no row has this id; in
		// that case data is left untouched and 0 is returned.
		Object result = super.execute(databaseConnection, id);
		if (result == null) {
			return 0;
		}

		// copy each field from the result object into our passed in data argument
		for (FieldType fieldType : resultsFieldTypes) {
			// The row was matched on this id, so its value already equals the one in data and does
			// not need copying.
			if (fieldType == idField) {
				// skip the id field
				continue;
			}
			fieldType.assignField(data, fieldType.extractJavaFieldValue(result));
		}
		return 1;
	}

	/**
	 * Build the refresh statement which selects the row by its id.
	 */
	public static <T, ID> MappedRefresh<T, ID> buildRefresh(DatabaseType databaseType, TableInfo<T, ID> tableInfo)
			throws SQLException {
		String statement = buildStatement(databaseType, tableInfo);
		// The id field is the only statement argument, while every field of the table is read back
		// as a result and later copied by executeRefresh.
		return new MappedRefresh<T, ID>(tableInfo, statement, new FieldType[] { tableInfo.getIdField() },
				tableInfo.getFieldTypes());
	}
}
