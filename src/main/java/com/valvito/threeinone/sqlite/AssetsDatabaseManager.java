/*
 * Keeps one process-wide manager that copies SQLite databases bundled as assets into the app's
 * database directory and opens them read-only. initManager must run first, or getManager returns
 * null; it keeps the application context, not the caller's. getDatabase reuses a cached open
 * handle, reopens a closed one, and copies the asset only when no file exists yet. closeDatabase
 * closes the handle and forgets it, so the next getDatabase opens the file again.
 */
package com.valvito.threeinone.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Opens the databases shipped in assets. On first use a database is copied from assets to the
 * app's databases dir; opened ones are kept by name until closeDatabase.
 */
public class AssetsDatabaseManager {

    private static AssetsDatabaseManager manager;

    private Context context;
    private HashMap<String, SQLiteDatabase> databases = new HashMap<>();

    private AssetsDatabaseManager(Context context) {
        this.context = context;
    }

    public static synchronized void initManager(Context context) {
        if (manager == null) {
            // Only the first call creates the manager; later calls with other contexts change
            // nothing.
            manager = new AssetsDatabaseManager(context.getApplicationContext());
        }
    }

    public static AssetsDatabaseManager getManager() {
        return manager;
    }

    /**
     * The database of the asset named name, opened read-only. A missing or unreadable asset
     * throws SQLException.
     */
    public synchronized SQLiteDatabase getDatabase(String name) {
        SQLiteDatabase db = databases.get(name);
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = context.getDatabasePath(name);
        // An existing file is never overwritten, so the asset is copied only while the database
        // file is absent.
        if (!file.exists()) {
            copyAsset(name, file);
        }
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        databases.put(name, db);
        return db;
    }

    public synchronized void closeDatabase(String name) {
        SQLiteDatabase db = databases.remove(name);
        if (db != null) {
            db.close();
        }
    }

    private void copyAsset(String name, File file) {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            InputStream in = context.getAssets().open(name);
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Deleting the partly written file makes the next getDatabase copy again instead of
            // opening a truncated database.
            file.delete();
            throw new SQLException("cannot copy asset database " + name, e);
        }
    }
}
