package cz.obvelin.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Persistent storage for favorite items.
 *
 */
public class FavoriteDatabase extends SQLiteOpenHelper 
{
	//Database (cache) name
	private static final String CACHE = "FAVDB";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private final static int DATABASE_VERSION = 1;
	
	// Database creation sql statement
	private static final String TABLE_CREATE1 = 

		"CREATE TABLE "+ CACHE + " ( "+
		"id integer primary key autoincrement, "+
		"itemid TEXT, "+
		"title TEXT, "+
		"subtitle TEXT,"+
		"imageurl TEXT , "+
		"category TEXT, "+
		"author TEXT, "+
		"origin TEXT, "+
		"origindate TEXT, "+
		"type TEXT, "+
		"signature TEXT,"+
		"itemscount INTEGER"+
		");";
	
	
	public FavoriteDatabase(Context context) {
		super(context, CACHE, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Adds program item to favorite storage
	 * 
	 * @param item - Item
	 */
	public synchronized void addItem(Item item) 
	{
		//initialize every column
		ContentValues initialValues = new ContentValues();
		initialValues.put("itemid", item.getId());
		initialValues.put("title", item.getName());
		initialValues.put("subtitle", item.getDescription());
		initialValues.put("category", item.getCategoryString());
		initialValues.put("author", item.getAuthor());
		initialValues.put("origin", item.getOriginPlace());
		initialValues.put("origindate", item.getOriginDate());
		initialValues.put("type", item.getType());
		initialValues.put("signature", item.getSignature());
		// The imageurl column is not written here.
		initialValues.put("itemscount", item.getFilesCount());
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Insert or update keyed on itemid. The open db is passed in so that containsItem leaves
		// it open for the update that follows.
		if (containsItem(item.getId(), db))
			db.update(CACHE, initialValues, "itemid=?", new String[] { String.valueOf(item.getId()) });
		else 
			db.insert(CACHE, null, initialValues);
		
		// Every method opens and closes its own connection, so none stays open between calls.
		db.close();
	}

	/**
	 * Return List of program items stored in favorite database 
	 * 
	 * @return Arraylist of Item
	 */
	public synchronized ArrayList<Item> getFavorites() 
	{
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Item> result = new ArrayList<Item>();
		// An empty selection returns every row. The indices below follow the column order in
		// TABLE_CREATE1: 0 (id) and 4 (imageurl) are skipped, and inserting a column mid-table
		// shifts them all.
		Cursor cursor = db.query(CACHE, null, "", null, null, null, null);
		
		while (cursor.moveToNext()) {
			Item item = new Item();
			item.setId(cursor.getString(1));
			item.setName(cursor.getString(2));
			item.setDescription(cursor.getString(3));
			item.setCategoryString(cursor.getString(5));
			item.setAuthor(cursor.getString(6));
			item.setOriginPlace(cursor.getString(7));
			item.setOriginDate(cursor.getString(8));
			item.setType(cursor.getString(9));
			item.setSignature(cursor.getString(10));
			item.setFilesCount(cursor.getInt(11));
			
			result.add(item);
		}		
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * Delete one program item based on it ID
	 * 
	 * @param itemID
	 */
	public void deleteItem(String itemID)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(CACHE, "itemid=?", new String[] { String.valueOf(itemID) });
		db.close();
	}
	
	/**
	 *  Simple method which just return true if favorite database
	 *  contain program item based on it ID
	 * 
	 * @param itemID
	 * @param d - db, opened and closed here when null  
	 * 
	 * @return true / false
	 */
	public synchronized boolean containsItem(String itemID, SQLiteDatabase d)
	{
		boolean result = false;
		// A passed-in db stays owned and open by the caller. A null db is opened and closed here.
		SQLiteDatabase db = d==null?this.getReadableDatabase():d;
		Cursor cursor = db.query(CACHE, null, "itemid=?", new String[] { String.valueOf(itemID) }, null, null, null);
		
		// Any matching row yields true. Since addItem updates existing ids, one row per itemid is
		// expected.
		while (cursor.moveToNext()) {
			result = true;
		}
		
		cursor.close();
		if (d==null) db.close();
		
		return result;
	}

}
