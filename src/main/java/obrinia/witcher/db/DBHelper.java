/*
 * Creates the local SQLite database that the db classes use. The constructors chain down to the
 * default name witcher and version 1, and onCreate builds three tables. SQLiteOpenHelper calls
 * onCreate only when the database file does not exist yet, on the first getReadableDatabase or
 * getWritableDatabase call, so editing the seed rows has no effect on a database that is already
 * installed.
 */
package obrinia.witcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final int DBVERSION=1;	
	private static final String DBNAME="witcher";
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
		
	}
	
	public DBHelper(Context context, String name,int version) {
		this(context,name,null,version);
	}
	
	public DBHelper(Context context, String name) {
		this(context,name,DBVERSION);
	}
	public DBHelper(Context context) {
		this(context,DBNAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		String CSSQL;//system setup
		String FWSQL;//fw
		String SCSQL;//sc
		// cs is the primary key, so each setting name appears at most once; every key
		// MyApplication.onCreate reads is seeded below, so QueryCSZ finds a row for each.
		CSSQL="create table xtcs (cs varchar(20) PRIMARY KEY ASC,csz varchar(50))";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('ServerIP','203.0.113.10');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('ServerPort','10011');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('ConnectTimeout','3000');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('IDCIP','203.0.113.10');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('IDCPort','10011');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('VODNUM','9999');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('ConnetType','2');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('IVRSendNum','');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('FDBM','');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('FDMC','');";
		db.execSQL(CSSQL);
		CSSQL="insert into xtcs(cs,csz)values('BXMC','');";
		db.execSQL(CSSQL);
		
		// wwdz and wwdk are filled only by DBfw.insertFW; DBfw.Update leaves them null.
		FWSQL="create table fw (fwbm varchar(10) PRIMARY KEY ASC,fwmc varchar(20),fwdz varchar(50),fwdk integer,wwdz varchar(50),wwdk integer)";
		
		db.execSQL(FWSQL);
		SCSQL="create table sc (gqbm varchar(20) PRIMARY KEY ASC,gqmc varchar(200),gxmc varchar(200),scsj varchar(50))";
		db.execSQL(SCSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		

	}

}
