/*
 * Manages the sc table, whose rows are keyed by gqbm and stamped with a scsj time. Query lists all
 * rows in scsj order with a running number. AddData upserts one row by first asking ExistData and
 * then issuing either an update or an insert. DelData and DelDatas remove one or several rows.
 * Each method opens and closes its own connection, logs failures, and returns false or the list
 * built so far.
 */
package obrinia.witcher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import obrinia.pub.PubStaticFunc;

public class DBsc {
	public ArrayList<HashMap<String, String>> Query(Context mContext) {
		ArrayList<HashMap<String, String>> aryRet=new ArrayList<HashMap<String,String>>();
		try {
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();
			Cursor c=db.query("sc", new String[]{"gqbm","gqmc","gxmc","scsj"}, null,null,null,null,"scsj");
			// xh is a 1-based position in scsj order, assigned here rather than stored; three rows
			// get "1", "2" and "3".
			int iXH=1;
			while (c.moveToNext()) {
				HashMap<String, String> hmData=new HashMap<String, String>();
				hmData.put("xh",String.valueOf(iXH));
				hmData.put("gqbm",c.getString(c.getColumnIndex("gqbm")));
				hmData.put("gqmc",c.getString(c.getColumnIndex("gqmc")));
				hmData.put("gxmc", c.getString(c.getColumnIndex("gxmc")));
				hmData.put("scsj", c.getString(c.getColumnIndex("scsj")));
				aryRet.add(hmData);
				iXH++;
			}
			c.close();
			db.close();
			
		}catch (Exception e) {
			Log.e("DBsc-Query", e.getMessage());
		}
		return aryRet;
	}
	public Boolean ExistData(Context mContext, HashMap<String, String> hmData) {
		Boolean bFunRet=false;
		
		try {
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();

			Cursor c=db.query(
					"sc", 
					new String[]{"scsj"}, 
					"gqbm=?",
					new String[]{hmData.get("gqbm")},
					null,
					null,
					"scsj");
			if(c.getCount()>0) {
				bFunRet=true;
			}
			c.close();
			db.close();
		}catch (Exception e) {
			Log.e("DBsc-ExistData", e.getMessage());
		}
		Log.d("DBsc-ExistData", "bFunRet:"+bFunRet);
		return bFunRet;
	}
	
	public Boolean AddData(Context mContext, HashMap<String, String> hmData) {
		Boolean bFunRet=false;
		String sSQL;
		// The existence check runs on its own connection before this method opens one; if it fails
		// it yields false, and an insert is attempted.
		Boolean bExistData=ExistData(mContext,hmData);
		try {			
			String sNow=PubStaticFunc.getNow();
			Log.d("DBsc-AddData", sNow);
			
			
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();
			
			Object[] oArgs;
			if(bExistData) {
				// An existing row keeps its gqbm but gets the new gqmc and gxmc and a fresh scsj
				// from getNow.
				sSQL="update sc set gqmc=?,gxmc=?,scsj=? where gqbm=?;";
				oArgs=new Object[]{
						hmData.get("gqmc"),
						hmData.get("gxmc"),
						sNow,
						hmData.get("gqbm")};				
			}else{
				sSQL="insert into sc(gqbm,gqmc,gxmc,scsj) values(?,?,?,?);";
				oArgs=new Object[]{
						hmData.get("gqbm"),
						hmData.get("gqmc"),
						hmData.get("gxmc"),
						sNow};
			}
			Log.d("DBsc-AddData",sSQL);
			db.execSQL(sSQL, oArgs);
			db.close();
			bFunRet=true;
		}catch (Exception e) {
			Log.e("DBsc-AddData", e.getMessage());
		}
		return bFunRet;
	}	
	
	public Boolean DelData(Context mContext, HashMap<String, String> hmData) {
		Boolean bFunRet=false;
		try {
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();
			String sSQL="delete from sc where gqbm=? ;";
			Log.d("DBsc-DelData", sSQL);
			// Deleting a gqbm that has no row is not an error and still returns true.
			db.execSQL(sSQL, new Object[]{hmData.get("gqbm")});
			db.close();
			bFunRet=true;
		}catch (Exception e) {
			Log.e("DBsc-DelData", e.getMessage());
		}
		return bFunRet;
	}
	
	//批量删除，gqbm须带''，（如：gqbm='14221'）多个时需用逗号隔开
	public Boolean DelDatas(Context mContext, HashMap<String, String> hmData) {
		Boolean bFunRet=false;
		try {
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();
			// Each parsed value gets its own ? placeholder, so quotes in the input only delimit
			// values and never reach the SQL text. For example, "'14221','14222'" becomes in(?,?)
			// with 14221 and 14222 bound.
			ArrayList<String> aryGqbm=parseInList(hmData.get("gqbm"));
			StringBuilder sbMarks=new StringBuilder();
			for (int i=0;i<aryGqbm.size();i++) {
				if (i>0) sbMarks.append(',');
				sbMarks.append('?');
			}
			String sSQL="delete from sc where gqbm in(%s) ;";
			sSQL=String.format(sSQL, sbMarks.toString());
			Log.d("DBsc-DelDatas", sSQL);
			db.execSQL(sSQL, aryGqbm.toArray());
			db.close();
			bFunRet=true;
		}catch (Exception e) {
			Log.e("DBsc-DelDatas", e.getMessage());
		}
		return bFunRet;
	}
	
	/**
	 * Splits a comma-separated list into values. Commas and whitespace between items are skipped.
	 * A quoted item runs to its closing quote, with '' standing for one quote, and an unquoted
	 * item runs to the next comma and is trimmed. For example, 'a''b', c gives [a'b, c], and null
	 * gives an empty list.
	 */
	private static ArrayList<String> parseInList(String s) {
		ArrayList<String> items=new ArrayList<String>();
		if (s==null) return items;
		int i=0,n=s.length();
		while (i<n) {
			char ch=s.charAt(i);
			if (ch==','||Character.isWhitespace(ch)) {i++;continue;}
			StringBuilder sb=new StringBuilder();
			if (ch=='\'') {
				i++;
				while (i<n) {
					ch=s.charAt(i);
					if (ch=='\'') {
						if (i+1<n&&s.charAt(i+1)=='\'') {sb.append('\'');i+=2;continue;}
						i++;
						break;
					}
					sb.append(ch);
					i++;
				}
				items.add(sb.toString());
			}else{
				while (i<n&&s.charAt(i)!=',') {sb.append(s.charAt(i));i++;}
				items.add(sb.toString().trim());
			}
		}
		return items;
	}
}
