/*
 * Keeps the conference data in a local SQLite file with an events table and a profiles table. save
 * writes JSON arrays of objects straight into either table, and getEvent and getProfiles read rows
 * back as an Event or as a list of names.
 */
package gr.brivetia.ccta.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context) {
        // The schema is at version 1 and has no upgrade steps; onCreate builds the tables only
        // when the file does not exist yet.
        super(context, "ccta.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY, title TEXT, header_info TEXT, "
                + "start_date TEXT, end_date TEXT, website TEXT, website_organizing_committee TEXT, "
                + "venue_url TEXT)");
        db.execSQL("CREATE TABLE profiles (id INTEGER PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Each object a row, its keys the columns; a row with the same id is replaced.
    public void save(String table, JSONArray rows) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value goes in as text: an id of 8 is stored as "8", which the INTEGER
                // affinity of the id column turns back into the integer 8, and this is why the id
                // lookup matches.
                values.put(key, row.getString(key));
            }
            // REPLACE deletes the old row before it inserts, so columns that the new object lacks
            // become NULL: saving {"id": 8, "title": "X"} leaves event 8 with only a title. Each
            // insert runs on its own, with no enclosing transaction.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    // null when no event has that id.
    public Event getEvent(int id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT title, header_info, start_date, end_date, "
                + "website, website_organizing_committee, venue_url FROM events WHERE id = ?",
                new String[]{String.valueOf(id)});
        try {
            if (!c.moveToFirst())
                return null;
            // The column order in the SELECT must match the order of the Event constructor's
            // parameters, or fields get swapped silently.
            return new Event(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6));
        } finally {
            c.close();
        }
    }

    public List<String> getProfiles() {
        List<String> profiles = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM profiles ORDER BY id", null);
        // When the table is empty the loop never runs and an empty list is returned.
        while (c.moveToNext())
            profiles.add(c.getString(0));
        c.close();
        return profiles;
    }
}
