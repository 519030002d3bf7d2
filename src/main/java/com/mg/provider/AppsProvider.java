/*
 * Exposes two SQLite tables through a content provider. Each operation takes its table name from
 * the URI's last path segment and passes the rest to SQLiteDatabase unchanged, so
 * ProviderContract's URIs map straight to tables. The helper opens apps.db lazily, on the first
 * query or write.
 */
package com.mg.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The apps and rac_misc tables on SQLite. time_limit and time_spent are text of milliseconds; a
 * new app has no limit (86400000) and no time spent.
 */
public class AppsProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1: onCreate below runs only when apps.db doesn't exist yet, so edits to these
        // statements reach only a new database.
        helper = new SQLiteOpenHelper(getContext(), "apps.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The column defaults apply whenever an insert leaves time_limit or time_spent
                // out.
                db.execSQL("CREATE TABLE apps (title TEXT, package_name TEXT, status INTEGER, time_slots TEXT,"
                        + " is_modified INTEGER, time_limit TEXT DEFAULT '86400000', time_spent TEXT DEFAULT '0')");
                db.execSQL("CREATE TABLE rac_misc (server_time INTEGER, server_time_string TEXT, browse_time INTEGER,"
                        + " initial_apps_uploaded_to_server INTEGER, is_first_time INTEGER, user_subscription INTEGER,"
                        + " login_id TEXT, user_name TEXT, reg_key TEXT, device_id TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having is used; a last segment that names no table makes SQLite throw.
        return helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so the answered URI then ends in -1.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Answers the number of rows changed; a null selection changes every row.
        return helper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row.
        return helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
