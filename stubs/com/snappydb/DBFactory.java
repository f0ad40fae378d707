/*
 * Stand-in for SnappyDB's DBFactory (com.snappydb): SnappyDB's native library is built for Android
 * devices only and does not load on this host. Opens a database kept in the app's files.
 */
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    public static DB open(Context ctx, String dbName) throws SnappydbException {
        return new DB(new File(ctx.getFilesDir(), dbName));
    }
}
