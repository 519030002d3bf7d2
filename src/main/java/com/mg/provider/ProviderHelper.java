/*
 * Deletes rows matching one column value through the content resolver.
 */
package com.mg.provider;

import android.content.Context;
import android.net.Uri;

public final class ProviderHelper {

    /** Deletes the rows of the table whose column equals value. */
    public static int deleteRows(Context context, String table, String column, String value) {
        Uri uri = Uri.parse("content://" + ProviderContract.AUTHORITY + "/" + table);
        // value is bound as a selection argument; answers the rows deleted, 0 when none matched.
        return context.getContentResolver().delete(uri, column + " = ?", new String[]{value});
    }
}
