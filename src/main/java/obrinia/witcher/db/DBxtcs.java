/*
 * Reads and updates single setting values in the xtcs table by their cs name, each call on its own
 * connection.
 */
package obrinia.witcher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBxtcs {
	public String QueryCSZ(Context mContext,String sCS) {
		// Returns an empty string when the name is null or empty, when no row matches, or when the
		// query throws.
		String sFunRet="";
		try{
			if (sCS==null||sCS.equals(""))
				return sFunRet;
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getReadableDatabase();
			Cursor c=db.query("xtcs", new String[]{"csz"}, "cs=?",new String[]{sCS},null,null,null);
			while (c.moveToNext()) {
			    sFunRet=c.getString(c.getColumnIndex("csz"));
			}
			c.close();
		db.close();
		}catch (Exception e) {
			Log.e("DBxtcs-Query", e.getMessage());
		}
		return sFunRet;
	}
	
	public void UpdateCSZ(Context mContext,String sCS,String sCSZ) {
		try{
			DBHelper helper=new DBHelper(mContext);
			SQLiteDatabase db=helper.getWritableDatabase();
			// Only changes an existing row: an unknown cs matches nothing and no row is added.
			String sSQL="update xtcs set csz=? where cs=? ;";
			db.execSQL(sSQL, new Object[]{sCSZ, sCS});
			db.close();
		}catch (Exception e) {
			Log.e("DBxtcs-UpdateCSZ", e.getMessage());
		}
	}
}
