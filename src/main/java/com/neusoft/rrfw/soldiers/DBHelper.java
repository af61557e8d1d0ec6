/*
 * Opens or creates the local SQLite file rrfw_soldier.db at schema version 1 and defines three
 * lookup tables. Each is keyed by a text ID with CODE and DESCC columns, and pModelList also
 * carries PRODUCT_CODE. EUExSoldierPlugin fills them from CSV rows, binding values by column
 * position.
 */
package com.neusoft.rrfw.soldiers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	
	public DBHelper(Context context) {
		//CursorFactory设置为null,使用默认值
		super(context, "rrfw_soldier.db", null, 1);
	}
	
	//需要注意的是，初始化数据库的操作不应该放入到这里
	@Override
	public void onCreate(SQLiteDatabase db) {
		//在CREATE TABLE语句后面增加了IF NOT EXISTS关键字，这样就只有当表不存在的时候才会执行CREATE TABLE语句
		db.execSQL("CREATE TABLE IF NOT EXISTS pModelList("
                + "ID varchar(64) PRIMARY KEY,"
                + "CODE varchar(32),"
                + "DESCC varchar(128),"
                + "PRODUCT_CODE varchar(32))");
		db.execSQL("CREATE TABLE IF NOT EXISTS pClassList("
                + "ID varchar(64) PRIMARY KEY,"
                + "CODE varchar(32),"
                + "DESCC varchar(128))");
		db.execSQL("CREATE TABLE IF NOT EXISTS serviceTypeList("
                + "ID varchar(64) PRIMARY KEY,"
                + "CODE varchar(32),"
                + "DESCC varchar(128))");
    }

    /**
     * Left empty, so raising the version number would change no existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
	
}
