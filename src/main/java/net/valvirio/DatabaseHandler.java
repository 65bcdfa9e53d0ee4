/*
 * Keeps a local SQLite table of saved items, each row holding an id, name, image, comm, catid and
 * no3, with every column text except the integer id. addContact copies a RowItem's fields into a
 * new row, and getAllContacts turns rows back into RowItems. The other methods count, read, update
 * or delete rows matched by the name column, which serves as the lookup key. Several read methods
 * address columns by position, so they depend on the column order fixed in onCreate.
 */
package net.valvirio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 // Database Name
    private static final String DATABASE_NAME = "aln3esa"; 

    // Contacts table name
    private static final String TABLE_CONTACTS = "MyFor"; 

    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_COMM = "comm";
    private static final String KEY_CATID = "catid";
    private static final String KEY_NO3 = "no3";
     
    /**
     * Projection used only by getBook, so in that query's cursor index 0 is id and index 1 is
     * image, not name.
     */
    private static final String[] COLUMNS = {KEY_ID,KEY_IMAGE};
    public DatabaseHandler(Context context) {
        // A version higher than the one stored on the device makes onUpgrade drop and recreate the
        // table, so every saved row is lost.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column order here fixes the positions that SELECT * returns: 0 id, 1 name, 2 image, 3
        // comm, 4 catid, 5 no3. getAllContacts, getBookcomm and getdbString read by these
        // positions, so adding or reordering columns must keep them in step.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER ,"
                + KEY_NAME + " TEXT," + KEY_IMAGE + " TEXT,"+ KEY_COMM + " TEXT,"+ KEY_CATID + " TEXT," + KEY_NO3
                + " TEXT" + ")";
        sqLiteDatabase.execSQL(CREATE_CONTACTS_TABLE);
        
    }
    
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop older table if existed
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
 
        // Create tables again
        onCreate(sqLiteDatabase);
    }
    // Adding new contact
    void addContact(RowItem contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id column gets no value here; only the five text fields come from the RowItem.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getTitle());  // title
        values.put(KEY_IMAGE, contact.getImage()); // image
        values.put(KEY_COMM, contact.getComm()); // comm
        values.put(KEY_CATID, contact.getcatid()); // catid
        values.put(KEY_NO3, contact.getnoa()); // no3
        
        // Inserting Row
        db.insert(TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection
    }
    
    
    /**
     * Sets the given column to no3 on every row whose name equals name. The column must be one
     * of the table's column names.
     */
    void updateNat(String name,String no3,String column) {
        SQLiteDatabase database=this.getWritableDatabase();
        ContentValues data=new ContentValues();
        data.put(column,no3);
      
        // Matching rows are changed in place; if no row has this name, nothing is inserted and the
        // table stays as it was.
        database.update(TABLE_CONTACTS, data, " "+KEY_NAME+"  = ?", new String[] {String.valueOf(name)});
        database.close();
    }
    
    
    public void deleteTitle(String title) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Every row whose name equals title is removed, so duplicate names all go at once.
        db.delete(TABLE_CONTACTS, KEY_NAME + "=?", new String[] {String.valueOf(title)});
        
    }
    
    // Deleting single contact
    public void deleteContact(RowItem contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are matched by title alone, so any other row sharing that title is deleted too.
        db.delete(TABLE_CONTACTS, KEY_NAME + " = ?",
                new String[] {String.valueOf(contact.getTitle())});
        db.close();
    }
    
    // Deleting all rows
    public void deleteAllContact() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row, including the named rows that getAllContacts
        // leaves out.
        db.delete(TABLE_CONTACTS, null,null);
        db.close();
    }
    
    // Getting contacts Count
    public int getContactsCount() {
        // The count is the number of rows the cursor holds over the whole table, those special
        // names included.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null); 
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }
    

    public List<RowItem> getAllContacts() {
        List<RowItem> allcon = new ArrayList<RowItem>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS+ " where "+KEY_NAME +"!='loginuser' and "+KEY_NAME +"!='NatAln3esa'  "+ " order by " + KEY_ID + " desc";
      
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	RowItem contactlist = new RowItem();
            	contactlist.setId(cursor.getString(0));
            	contactlist.setTitle(cursor.getString(1));
            	contactlist.setImage(cursor.getString(2));
            	contactlist.setComm(cursor.getString(3));
            	// The image column (index 2) fills the url field as well: a saved picture or video
            	// keeps its media address there.
            	contactlist.setUrl(cursor.getString(2));
            	contactlist.setcatid(cursor.getString(4));
            	contactlist.setnoa(cursor.getString(5));
                allcon.add(contactlist);
                
            } while (cursor.moveToNext());
        }
        cursor.close();
        return allcon;
    }
    
    /**
     * Counts rows with exactly this name, so a result above zero means the name is already stored.
     */
    public int getContactsCount(String title) {
        String counttitle = "SELECT  * FROM " + TABLE_CONTACTS +" WHERE " +
                KEY_NAME+"=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(counttitle, new String[] {String.valueOf(title)});
         int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }
    
    public int getContactnat(String cat ) {
        int id = 0;
        String countid = "SELECT  * FROM " + TABLE_CONTACTS +" WHERE " +
                        KEY_NAME + "=?";
                SQLiteDatabase db = this.getWritableDatabase();
                final Cursor cursor = db.rawQuery(countid, new String[] {String.valueOf(cat)});
                cursor.close();
        return id;
    }
 
    
    public int getBook(String name,int t) {
        SQLiteDatabase db = this.getReadableDatabase();
  	    
        Cursor cursor = db.query(TABLE_CONTACTS,                // a. table
                COLUMNS,                           // b. column names
                " "+KEY_NAME+" = ?",               // c. selections
                new String[] { String.valueOf(name) }, // d. selections args
                null,                              // e. group by
                null,                              // f. having
                null,                              // g. order by
                null);                             // h. limit
 
        // A matching row is a precondition here: with none, moveToFirst fails and the getString
        // below throws.
        if (cursor != null)
            cursor.moveToFirst();
        int x=0;
        // Index 1 is image because of the COLUMNS projection. Its text is parsed as an int, and
        // text that is not a number leaves x at 0, so "12" gives 12 and "a.jpg" gives 0.
        String im=cursor.getString(1);
        try {
        	x = Integer.parseInt(im);
        	}
    		catch(NumberFormatException nfe)
    		{
    		}
         cursor.close();
        return x;	
    }
    
    public int getBookcomm(String title,int t) {
        SQLiteDatabase db = this.getReadableDatabase();
        
        
        Cursor cursor = null;
        int comm=0;
        try {   
            // t picks the column by its onCreate position, so t=3 reads comm. When several rows
            // share the name, the first row in descending id order is the one read.
            String countid = "SELECT  * FROM " + TABLE_CONTACTS +" where " +
                    KEY_NAME + "=?" + "   order by " + KEY_ID + " desc";
            
             cursor = db.rawQuery(countid, new String[] {String.valueOf(title)});
        if (cursor != null)
            cursor.moveToFirst();
        
           String im=cursor.getString(t);
           
           try {
        	   comm = Integer.parseInt(im);
           }
           		catch(NumberFormatException nfe)
           		{
           		}
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) cursor.close();
            Log.d("InputStream", ex.getLocalizedMessage());
                  }
        return comm;
    }
    
    
    public String getdbString(String title,int t) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String comm=null;
        try {   
            String countid = "SELECT  * FROM " + TABLE_CONTACTS +" where " +
                    KEY_NAME + "=?" + "   order by " + KEY_ID + " desc";
             cursor = db.rawQuery(countid, new String[] {String.valueOf(title)});
        if (cursor != null)
            cursor.moveToFirst();
        
            // Same lookup as getBookcomm, but it returns the raw text; null comes back when no row
            // matches, when t is out of range, or when the stored value is null.
            comm=cursor.getString(t);
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) cursor.close();
                  }
        return comm;
    }
    
    
    public int getContactsCount(int id) {
        // The id is written into the SQL as a quoted literal. SQLite applies numeric affinity when
        // comparing it with the INTEGER column, so id 5 matches a stored 5.
        String counttitle = "SELECT  * FROM " + TABLE_CONTACTS +" WHERE " +
                KEY_ID+"='"+id+"'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(counttitle, null);
         int count = cursor.getCount();
        cursor.close();
        // return count
        return count;

     		
    }
    
      
    
}
