package org.talrerix.plantidentifier;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database helper to communicate with DB
 *
 * @param context
 *      the APP context
 */
public final class GalleryDbHelper extends SQLiteOpenHelper {

    private final Context context;

    public GalleryDbHelper(Context context) {
        // Database "gallery", version 1. Raising the version runs onUpgrade, which drops every
        // saved item.
        super(context, "gallery", null, 1);
        this.context = context;
    }

    /**
     * Get all saved items in gallery
     */
    public final List<GalleryItem> getAllItems() {
        // define list
        List<GalleryItem> items = new ArrayList<GalleryItem>();

        // query db
        SQLiteDatabase db = this.getReadableDatabase();
        // time is a TEXT column, so rows are ordered by string comparison. This matches numeric
        // order only while all stamps have the same number of digits.
        Cursor cursor = db.rawQuery("SELECT * FROM gallery ORDER BY time DESC", null);

        // append result to gallery item list
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                GalleryItem item = new GalleryItem();

                // set gallery item
                item.setItemId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setCommonName(cursor.getString(cursor.getColumnIndex("commonName")));
                item.setScientificName(cursor.getString(cursor.getColumnIndex("scientificName")));
                item.setFamily(cursor.getString(cursor.getColumnIndex("family")));
                item.setGenus(cursor.getString(cursor.getColumnIndex("genus")));
                item.setScore(cursor.getString(cursor.getColumnIndex("score")));
                item.setImage(cursor.getString(cursor.getColumnIndex("image")));
                // A NULL images column would reach split and throw. saveItem always writes a
                // string from joinImages here.
                item.setImagesFromString(cursor.getString(cursor.getColumnIndex("images")));
                item.setTime(cursor.getString(cursor.getColumnIndex("time")));

                // add item to list
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * Delete item from database
     *
     * @param id
     *      id of item which should be removed
     */
    public final void deleteItem(int id) {
        // invalid id
        if (id < 0) return;

        // delete from db
        SQLiteDatabase db = this.getWritableDatabase();
        // id is an int, so the where clause can only hold digits and an optional minus sign.
        int numberDeleted = db.delete("gallery", "id=" + String.valueOf(id), null);
        Log.i("xxxxxx delete count", String.valueOf(numberDeleted));
    }

    /**
     * Save item to gallery
     *
     * @param item
     *      Gallery item
     */
    public final void saveItem(GalleryItem item) throws IOException {
        // create connection
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // set map
        contentValues.put("commonName", item.getCommonName());
        // id is left out so that AUTOINCREMENT assigns it. The passed item keeps its own itemId,
        // -1 for a new item.
        contentValues.put("scientificName", item.getScientificName());
        contentValues.put("family", item.getFamily());
        contentValues.put("genus", item.getGenus());
        contentValues.put("score", item.getScore());
        contentValues.put("image", item.getImage());
        contentValues.put("images", item.joinImages());
        contentValues.put("time", item.getTime());

        db.insert("gallery", null, contentValues);
        // Closes the connection after insert; the next getWritableDatabase or getReadableDatabase
        // call opens it again.
        db.close();
    }

    /**
     * Create DB
     *
     * @param db
     *      SQLiteDatabase database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // With a null db the table is not created, and only an error is logged.
        if (db != null) {
            db.execSQL(
        "CREATE TABLE IF NOT EXISTS gallery" +
        " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
        "commonName TEXT, scientificName TEXT," +
        "family TEXT, genus TEXT," +
                "score TEXT, image TEXT," +
                "images TEXT,time TEXT)");
        } else {
            Log.e("xxxxxx database error", "db is null. cannot create table");
        }
    }

    /**
     * Upgrade DB
     *
     * @param db
     *      SQLiteDatabase database
     * @param oldVersion
     *      int old DB version version
     * @param newVersion
     *      int new DB version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            // No IF EXISTS: this throws if the table is missing, and any existing rows are lost.
            db.execSQL("DROP TABLE gallery");
            onCreate(db);
        }
    }
}
