/*
 * Loads conference data into the database from the asset bundled with the app or from the data
 * server. Both paths read a whole stream into one string and pass it to store, which saves the
 * events and profiles and records the data's version for returnDataVersions to compare.
 */
package gr.brivetia.ccta.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import gr.brivetia.ccta.Database.DataBaseHelper;
import gr.brivetia.ccta.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;

public class Manager {

    // Fills the database from the JSON data that ships with the app, before it returns.
    public void sync_from_json(Context context) {
        try {
            store(context, read(context.getAssets().open("data.json")));
        } catch (Exception e) {
            Log.e("sync_from_json", e.toString());
        }
    }

    // Off the main thread: when the data server's version is newer, stores its data and sends
    // "gr.infovaya.updateHome".
    public void returnDataVersions(final Context context) {
        final SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        // File names are appended to this address, so it must end with a slash.
        final String server = sf.getString("data_server", context.getString(R.string.data_server));
        // GMT, so that new Date(String) reads it back in any time zone.
        sf.edit().putString("time_passed_home", new Date().toGMTString()).apply();
        // The stamp above is written before this thread starts, so it is renewed even when the
        // download then fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject version = new JSONObject(read(new URL(server + "version.json").openStream()));
                    // The stored version defaults to 0; with 2 stored, a server version of 3
                    // downloads data.json, while 2 does not.
                    if (version.getInt("version") > sf.getInt("data_version", 0)) {
                        store(context, read(new URL(server + "data.json").openStream()));
                        context.sendBroadcast(new Intent("gr.infovaya.updateHome"));
                    }
                } catch (Exception e) {
                    Log.e("returnDataVersions", e.toString());
                }
            }
        }).start();
    }

    void store(Context context, String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        DataBaseHelper dbH = new DataBaseHelper(context);
        // Profiles are saved after events and the version is recorded last, so data without a
        // profiles array leaves its events stored but data_version unchanged.
        dbH.save("events", data.getJSONArray("events"));
        dbH.save("profiles", data.getJSONArray("profiles"));
        dbH.close();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("data_version", data.getInt("version")).apply();
    }

    String read(InputStream in) throws IOException {
        try {
            // The \\A delimiter makes the whole stream a single token; an empty stream makes
            // next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
