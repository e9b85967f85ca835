/*
 * Opens, at version 1, the SQLite database packaged in the app's assets under the name
 * G.old_status() returns, using SQLiteAssetHelper.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelperOld extends SQLiteAssetHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = G.old_status();

    public DatabaseOpenHelperOld(Context context){
        super(context, G.old_status(), null, DATABASE_VERSION);
    }
}
