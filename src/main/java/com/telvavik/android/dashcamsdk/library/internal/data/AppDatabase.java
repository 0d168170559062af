package com.telvavik.android.dashcamsdk.library.internal.data;

import android.content.Context;

import app.items.dao.ItemDao;

import u0.p_2;
import u0.t_2;

public abstract class AppDatabase extends t_2 {
    // --- SINGLETON ---
    private static AppDatabase instance;

    // --- DAO ---
    public abstract ItemDao itemDao();

    // --- INSTANCE ---
    public static synchronized AppDatabase getInstance(Context context)
    {
        // Synchronized lazy creation keeps one database per process. The context is used only on
        // the first call.
        if (instance == null)
        {
            instance = p_2.a(context, AppDatabase.class, "acmeroute-calverel.db").a();
        }
        return instance;
    }
}
