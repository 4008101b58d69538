/*
 * Looks up, on a background thread, whether one staff member is marked favorite in the local
 * encrypted database, then reports the answer through CallBackInterface on the main thread.
 * Callers must assign callBackInterface before calling execute, because onPostExecute calls it
 * without a null check.
 */
package com.telderio.loaders;

import android.os.AsyncTask;

import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class FavoriteContactTask extends AsyncTask<Object, Object, String>{

	public CallBackInterface callBackInterface;
	private String mStaffId;
	
	public interface CallBackInterface{
		void isContactFavorite(boolean isFavorite);
	}

	public FavoriteContactTask(String staffId){
		mStaffId = staffId;
	}
	
	@Override
	protected String doInBackground(Object... arg0) {
		SQLiteDatabase database = DBHelper.getInstance().openDatabase();
		String dbQuery = DBQueries.isContactFavorite(mStaffId);
		Cursor cursor = database.rawQuery(dbQuery, null);
		String isFavorite = null;
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			// The second column of the first matching row is read as text; when no row matches,
			// the result stays null.
			isFavorite = cursor.getString(1);
		}
		cursor.close();
		return isFavorite;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null result skips the callback entirely, so the listener hears nothing rather than
		// false. Any value containing TRUE in any letter case, such as true, counts as favorite.
		if(result != null){
			if(result.toUpperCase().contains("TRUE")){
				callBackInterface.isContactFavorite(true);
			} else{
				callBackInterface.isContactFavorite(false);
			}
		}
	}

}
