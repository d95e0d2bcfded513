/*
 * Checks that the name and avatar the application makes survive a second onCreate: the static
 * fields are blanked and onCreate runs again, and it must bring back the same values rather than
 * make new ones.
 */
package com.cyleto.nshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NShareApplicationTest {

    @Test
    public void identityIsMadeOnceAndKeptAcrossStarts() {
        String name = NShareApplication.defaultName;
        int avator = NShareApplication.defaultAvator;
        assertNotNull(name);
        assertNotEquals(0, avator);

        NShareApplication.defaultName = null;
        NShareApplication.defaultAvator = 0;
        ((NShareApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals(name, NShareApplication.defaultName);
        assertEquals(avator, NShareApplication.defaultAvator);
    }
}
