/*
 * Maps a Java primitive char to a SQL CHAR column through one shared instance. It reuses the
 * Character conversions of CharacterObjectType and changes only how values are written and that
 * the field counts as primitive.
 */
package com.j256.ormlite.field.types;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;

import java.sql.SQLException;

/**
 * Character type that persists the native value of the char. This type treats <i>\0</i> (a value of 0) and null values
 * in the SQL database as equivalent to a java char value of 0. If you would like a custom type which persists them as
 * differnent then feel free to create it.
 */
public class CharType extends CharacterObjectType {

	private static final CharType singleTon = new CharType();

	public static CharType getSingleton() {
		return getSingletonChar();
	}

	/**
	 * Get the singleton associated with this class.
	 */
	public static CharType getSingletonChar() {
		return singleTon;
	}

	private CharType() {
		super(SqlType.CHAR, new Class[] { char.class });
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
		// javaObject must be a Character or null, otherwise this cast throws ClassCastException.
		// For example, 'A' is passed through as 'A', while '\0' is written the same way as null.
		Character character = (Character) javaObject;
		// NOTE: this converted \0 => null
		if (character == null || character == 0) {
			return null;
		} else {
			return character;
		}
	}

	@Override
	public boolean isPrimitive() {
		return true;
	}
}
