/*
 * Builds a version-2 devices database by hand, then opens it through DeviceDatabaseHelper to check
 * how the helper upgrades it.
 */
package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseHelperTest {

    @Test
    public void upgradesVersionTwoRowsToNonP2pNamedAfterDomain() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("devices2.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old table has seven columns and no p2p or name. The row keeps the app's column
        // usage, with "37777" in pass.
        old.execSQL("CREATE TABLE EQUIPOS (domini TEXT PRIMARY KEY,port TEXT,user TEXT, pass TEXT, tipo TEXT, push TEXT, ip TEXT)");
        old.execSQL("INSERT INTO EQUIPOS VALUES (?,?,?,?,?,?,?)",
                new Object[] {"cam1.example.net", "admin", "secret", "37777", "H", "0", "10.0.0.5"});
        // Version 2 makes the helper run its upgrade when it opens the file, which relies on
        // devices2.db being the file the helper uses.
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = new DeviceDatabaseHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM EQUIPOS", null);
        // The seven old columns plus p2p and name make nine. The old row becomes non-P2P ("0"), is
        // named after its domain, and keeps pass unchanged.
        assertEquals(9, c.getColumnCount());
        c.moveToFirst();
        assertEquals("0", c.getString(c.getColumnIndex("p2p")));
        assertEquals("cam1.example.net", c.getString(c.getColumnIndex("name")));
        assertEquals("37777", c.getString(c.getColumnIndex("pass")));
        c.close();
        db.close();
    }
}
