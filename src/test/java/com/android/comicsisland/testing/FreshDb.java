/*
 * Clears DatabaseOperator's private static instance field by reflection, so the next getInstance
 * builds a new one; call it before anything in the test opens the database.
 */
package com.android.comicsisland.testing;

import com.android.comicsisland.db.DatabaseOperator;

import java.lang.reflect.Field;

/**
 * Test support: DatabaseOperator is a process-wide singleton holding an open database, while
 * Robolectric gives each test a new data folder. Dropping the instance makes the next
 * getInstance() open a fresh, empty Comics.db for this test.
 */
public class FreshDb {
    public static void reset() throws Exception {
        Field instance = DatabaseOperator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first argument is null because the field is static.
        instance.set(null, null);
    }
}
