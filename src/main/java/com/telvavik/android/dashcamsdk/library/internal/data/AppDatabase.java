/*
 * Lazily builds a single Room database instance, named by a fixed file name, and shares it for the
 * whole process.
 */
package com.telvavik.android.dashcamsdk.library.internal.data;

import android.content.Context;

import app.items.dao.ItemDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    // --- SINGLETON ---
    private static AppDatabase instance;

    // --- DAO ---
    public abstract ItemDao itemDao();

    // --- INSTANCE ---
    public static synchronized AppDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            // Only the first caller's context is used; later contexts passed to getInstance are
            // ignored.
            instance = Room.databaseBuilder(context, AppDatabase.class, "acmeroute-calverel.db").build();
        }
        return instance;
    }
}
