/*
 * Creates a database that holds key/info text rows, using the name and version the caller passes
 * in.
 */
package com.jalvenex.xiaomage.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHandler extends SQLiteOpenHelper {

	public DBOpenHandler(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; autoincrement ids rise in insertion
		// order, and the schema does not make key unique.
		db.execSQL("create table my_info (id integer primary key autoincrement, key text, info text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
