/*
 * Saves and reads one best score in a private preferences file, using a context taken from MyApp
 * once when the class loads.
 */
package com.ralsaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsaren.MyApp;

public class SPData {
    private final static String LOVE_2048 = "love2048";
    private static Context context = MyApp.getContext();

    public static boolean saveBestScore(int bestScore) {
        SharedPreferences sp = context.getSharedPreferences(LOVE_2048, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded.
        return sp.edit().putInt("bestScore", bestScore).commit();
    }

    public static int getBestScore() {
        SharedPreferences sp = context.getSharedPreferences(LOVE_2048, Context.MODE_PRIVATE);
        // Returns 0 until a score has been saved.
        return sp.getInt("bestScore", 0);
    }
}
