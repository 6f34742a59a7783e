/*
 * Opens the local SQLite file devices2.db at schema version 3 and creates the EQUIPOS table, keyed
 * by domini, with every column stored as TEXT.
 */
package com.jalvirix.pbseguridad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDatabaseHelper extends SQLiteOpenHelper
{
    public DeviceDatabaseHelper(Context context)
    {
        super(context, "devices2.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS EQUIPOS (domini TEXT PRIMARY KEY,port TEXT,user TEXT, pass TEXT, tipo TEXT, push TEXT, ip TEXT, p2p TEXT,name TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Databases at version 2 or older lack p2p and name, so both columns are added and then
        // filled: old rows read as non-p2p and take their domain as name.
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE EQUIPOS ADD p2p TEXT;");
            db.execSQL("ALTER TABLE EQUIPOS ADD name TEXT;");
            db.execSQL("UPDATE EQUIPOS SET p2p= 0;");
            db.execSQL("UPDATE EQUIPOS SET name=domini;");
        }
    }
}
