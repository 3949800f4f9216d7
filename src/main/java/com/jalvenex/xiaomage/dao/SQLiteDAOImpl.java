/*
 * Reads and writes key/info rows of the my_info table in native.db for NativeJavaScripInterface's
 * storage calls. Each method takes a database from DBOpenHandler, runs one statement and closes
 * the database before returning, so no connection is kept between calls. Rows carry id, key and
 * info columns, and NativeInfo's value maps to info. Inserts and lookups go by key, while update
 * goes by id.
 */
package com.jalvenex.xiaomage.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvenex.xiaomage.entity.NativeInfo;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDAOImpl {

	private DBOpenHandler dbOpenHandler;

	/**
	 * @param context
	 */
	public SQLiteDAOImpl(Context context) {
		dbOpenHandler=new DBOpenHandler(context, "native.db",null,1);
	}
	/**
	 * 保存實體
	 * @param nativeinfo 對象
	 */
	public void save(NativeInfo nativeinfo){
		Log.e("AppLog", "save:"+nativeinfo);
		SQLiteDatabase db=dbOpenHandler.getWritableDatabase();
		// No check for an existing key is made here; setStorage calls find first and only saves
		// when nothing matches.
		db.execSQL("insert into my_info (key,info) values(?,?)", new Object[]{nativeinfo.getKey(),nativeinfo.getValue()});
		db.close();
	} 
	
	/**
	 * 刪除數據
	 * @param key 鍵值
	 */
	public void delete(String key){
		SQLiteDatabase db=dbOpenHandler.getWritableDatabase();
		db.execSQL("delete from my_info where key=?", new Object[]{key});
		db.close();
	}
	
	/**
	 * 更新
	 * @param nativeinfo 對象
	 */
	public void update(NativeInfo nativeinfo){
		String sqlString=null;
		SQLiteDatabase db=dbOpenHandler.getWritableDatabase();
		sqlString="update my_info set info=? where id=?";
		Log.e("AppLog", "sql:"+sqlString);
		// The row is chosen by id, so the NativeInfo must carry the id that find returned; its key
		// is not written.
		db.execSQL(sqlString, new Object[]{nativeinfo.getValue(),nativeinfo.getId()});
		db.close();
	}
	
	/**
	 * 查找單條數據
	 * @param key 鍵值
	 */
	public NativeInfo find(String key){
		SQLiteDatabase db=dbOpenHandler.getReadableDatabase();
		NativeInfo data=null;
		Cursor rawQuery=db.rawQuery("select * from my_info where key=?", new String[]{key});
		// The break makes this loop run at most once, so it acts as an if: the first matching row
		// is read, and with no match data stays null.
		while(rawQuery.moveToFirst()){
			data=new NativeInfo();
			data.setId(rawQuery.getInt(rawQuery.getColumnIndex("id")));
			data.setKey(rawQuery.getString(rawQuery.getColumnIndex("key")));
			data.setValue(rawQuery.getString(rawQuery.getColumnIndex("info")));
			Log.e("AppLog", "find:"+data);
			break;
		}
		rawQuery.close();
		db.close();
		return data;
	}
	
	/**
	 * 查找所有數據
	 */
	public List<NativeInfo> findAll(){
		List<NativeInfo> lists=new ArrayList<NativeInfo>();
		SQLiteDatabase db=dbOpenHandler.getReadableDatabase();
		NativeInfo data=null;
		Cursor rawQuery=db.rawQuery("select * from my_info ", null);
		while(rawQuery.moveToNext()){
			data=new NativeInfo();
			data.setId(rawQuery.getInt(rawQuery.getColumnIndex("id")));
			data.setKey(rawQuery.getString(rawQuery.getColumnIndex("key")));
			data.setValue(rawQuery.getString(rawQuery.getColumnIndex("info")));
			
			lists.add(data);
		}
		rawQuery.close();
		db.close();
		return lists;
	}
	
	/**
	 * 查   询     记     录   总     数
	 * 
	 * @return
	 */
	public long getCount() {
		SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
		// 将指定查询的所有记录帮到cursor
		Cursor cursor = db.rawQuery("select count(*) from my_info ", null);
		// 光标移动到第一项
		cursor.moveToFirst();
		// 在光标的第一列，返回计数
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		return count;
	}
}
