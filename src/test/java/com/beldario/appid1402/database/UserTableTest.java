/*
 * Checks that a point inserted into the user table can be read back by selecting user_point = 1.
 */
package com.beldario.appid1402.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.util.SparseArray;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTableTest {

    @Test
    public void userPointIsStoredAndReadBackFromTheUserDatabase() {
        UserTable table = new UserTable(RuntimeEnvironment.getApplication());
        // The user table must already exist when first opened.
        assertTrue(table.isTableExistsWithoutCreating());

        ContentValues cv = new ContentValues();
        cv.put("name", "Old Town Hall");
        cv.put("latitude", 55.75);
        cv.put("longitude", 37.61);
        cv.put("user_point", 1);
        // insert returns the new row's id, which is positive on success.
        assertTrue(table.insert(cv) > 0);

        SparseArray<HashMap<String, String>> rows = table.select(UserTable.allUserColumns, "user_point = ?", new String[] {"1"});
        assertEquals(1, rows.size());
        assertEquals("Old Town Hall", rows.get(0).get("name"));
        // Coordinates come back as strings, so they are parsed and compared within 1e-9.
        assertEquals(55.75, Double.parseDouble(rows.get(0).get("latitude")), 1e-9);
    }
}
