/*
 * Reads and writes rows of the fw table keyed by fwbm, passing each row as a HashMap from column
 * name to string. Each method opens a fresh DBHelper connection and closes it after its work. It
 * catches exceptions and reports failure through a default result (false, null or the list built
 * so far) instead of throwing. Update replaces the whole table from a list, while insertFW adds or
 * overwrites a single row.
 */
package obrinia.witcher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DBfw {

	public Boolean ExistData(Context mContext, HashMap<String, String> hmData) {
		Boolean bFunRet=false;
		
		try {
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();

			// The lookup is by the primary key, so the count is 0 or 1, and the result is true
			// only for 1.
			Cursor c=db.query("fw", new String[]{"fwbm"}, "fwbm=?",new String[]{hmData.get("fwbm")},null,null,"fwbm");
			if(c.getCount()>0) {
				bFunRet=true;
			}
			c.close();
			db.close();
		}catch (Exception e) {
			Log.e("DBfw-ExistData", e.getMessage());
		}
		Log.d("DBfw-ExistData", "bFunRet:"+bFunRet);
		return bFunRet;
	}
	
	
	public HashMap<String, String> QueryInfo(Context mContext, HashMap<String, String> hmData) {
		HashMap<String, String> hmFunRet=null;
		try{
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();

			Cursor c=db.query(
					"fw", 
					new String[]{"fwbm,fwmc,fwdz,fwdk,wwdz,wwdk"},
					"fwbm=?",
					new String[]{hmData.get("fwbm")}, null, null, null);
					
			// fwbm is the primary key, so at most one row matches; with no match the method
			// returns null rather than an empty map. The integer port columns come back as decimal
			// text, e.g. 10011 becomes "10011".
			if (c.moveToNext()) {
				hmFunRet=new HashMap<String, String>();
				hmFunRet.put("fwbm",c.getString(c.getColumnIndex("fwbm")));
				hmFunRet.put("fwmc", c.getString(c.getColumnIndex("fwmc")));
				hmFunRet.put("fwdz", c.getString(c.getColumnIndex("fwdz")));
				hmFunRet.put("fwdk", String.valueOf(c.getInt(c.getColumnIndex("fwdk"))));
				hmFunRet.put("wwdz", c.getString(c.getColumnIndex("wwdz")));
				hmFunRet.put("wwdk", String.valueOf(c.getInt(c.getColumnIndex("wwdk"))));
			}			
			c.close();
			db.close();
		}catch (Exception e) {
			Log.e("DBfw-QueryInfo", e.getMessage());
		}
		return hmFunRet;
		
	}
	
	public ArrayList<HashMap<String, String>> Query(Context mContext){
		ArrayList<HashMap<String, String>> alFunRet=new ArrayList<HashMap<String,String>>();
		
		try {
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();
			// Returns four columns of every row, without wwdz and wwdk, in whatever order SQLite
			// yields since none is given; if an exception occurs mid-loop, the list keeps the rows
			// read before it.
			Cursor c=db.query("fw", new String[]{"fwbm","fwmc","fwdz","fwdk"}, null,null,null,null,null);
			
			while (c.moveToNext()) {
				HashMap<String, String> hmData=new HashMap<String, String>();
				hmData.put("fwbm",c.getString(c.getColumnIndex("fwbm")));
				hmData.put("fwmc", c.getString(c.getColumnIndex("fwmc")));
				hmData.put("fwdz", c.getString(c.getColumnIndex("fwdz")));
				hmData.put("fwdk", String.valueOf(c.getInt(c.getColumnIndex("fwdk"))));
				alFunRet.add(hmData);
				Log.d("DBfw", c.getString(c.getColumnIndex("fwbm")));
			}
			c.close();
			db.close();
			
		}catch (Exception e) {
			Log.e("DBfw-Query", e.getMessage());
		}
		return alFunRet;
	}
	
	public Boolean Update(Context mContext, ArrayList<HashMap<String, String>> aryData) {
		Boolean bFunRet=false;
		try{
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();
			// All existing rows are removed first, so after success the table holds exactly the
			// rows in aryData, each inserted with wwdz and wwdk null. A duplicate fwbm in the list
			// makes its plain insert throw, and the method then returns false.
			String sSQL="delete from fw ";
			db.execSQL(sSQL);
			
			Iterator<HashMap<String, String>> iter=aryData.iterator();
			while (iter.hasNext()) {
				HashMap<String, String> hmMyData=iter.next();
				sSQL="insert into fw(fwbm,fwmc,fwdz,fwdk)values(?,?,?,?)";
				db.execSQL(sSQL, new Object[]{hmMyData.get("fwbm"),hmMyData.get("fwmc"),hmMyData.get("fwdz"),hmMyData.get("fwdk")});				
			}
			
			db.close();
			bFunRet=true;
		}catch (Exception e) {
			Log.e("DBfw-Update", e.getMessage());
		}
		return bFunRet;
	}
	
	public boolean insertFW(Context mContext,HashMap<String, String> hmData) {
		boolean bRet=false;
		try {
			String sFwbm=hmData.get("fwbm");
			String sFwmc=hmData.get("fwmc");
			String sFwdz=hmData.get("fwdz");
			String sFwdk=hmData.get("fwdk");
			String sWwdz=hmData.get("wwdz");
			String sWwdk=hmData.get("wwdk");
			
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();
			
			// insert or replace overwrites any row with the same fwbm, so one call both adds and
			// updates; map entries that are absent bind as null.
			String sql="insert or replace into fw(fwbm,fwmc,fwdz,fwdk,wwdz,wwdk)"
					+" values(?,?,?,?,?,?)";
			db.execSQL(sql, new Object[]{sFwbm,sFwmc,sFwdz,sFwdk,sWwdz,sWwdk});
			db.close();
			bRet=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
