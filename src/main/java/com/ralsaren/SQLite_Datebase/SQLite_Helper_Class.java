/*
 * Keeps a single SQLite database holding one table of auto-numbered text rows. The table is
 * created when the database is first opened, and it is dropped and rebuilt when the version rises.
 * insert opens the database for writing and adds one row.
 */
package com.ralsaren.SQLite_Datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLite_Helper_Class extends SQLiteOpenHelper {

    public static final String db_name="chat_app";
    public static final String db_table="Data_Chat";
    /**
     * Raising this number makes onUpgrade run on the next open, which discards every stored row.
     */
    public static final int db_version=1;
    SQLite_Helper_Class mDbHelper;
    public SQLite_Helper_Class(Context context) {

        super(context,db_name,null,db_version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String create_table="Create Table "+db_table+"(id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT);";
        Log.d("DB CREATION","DATABASE IS CREATED.."+"\n"+create_table);
        db.execSQL(create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Dropping before calling onCreate avoids a "table already exists" error; the old rows are
        // lost.
        sqLiteDatabase.execSQL("drop table if exists "+db_table);
        onCreate(sqLiteDatabase);
    }
    public void insert(String description) {

        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO "+db_table+"(description) VALUES (?)";
        // The description is bound to the "?" placeholder, so quotes in the text cannot break the
        // statement.
        db.execSQL(sql, new Object[]{description});
        Log.d("INSERTION OF DATA", "ONE DATA IS INSERTED.");
    }
}
