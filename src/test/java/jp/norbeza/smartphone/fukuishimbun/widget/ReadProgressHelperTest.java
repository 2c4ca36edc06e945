/*
 * Checks ReadProgressHelper.isNewerVersion, which is true only when its second string is later
 * than its first.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The monthly read-count reset (GetCategoryInteractor) rests on isNewerVersion. */
@RunWith(RobolectricTestRunner.class)
public class ReadProgressHelperTest {

    @Test
    public void comparesMajorThenMinorPart() {
        assertTrue(ReadProgressHelper.isNewerVersion("2026-11", "2026-12"));
        // The year part decides here: 01 is below 12, yet 2026 beats 2025, so the result is true.
        assertTrue(ReadProgressHelper.isNewerVersion("2025-12", "2026-01"));
        // Equal strings are not newer.
        assertFalse(ReadProgressHelper.isNewerVersion("2026-12", "2026-12"));
        assertFalse(ReadProgressHelper.isNewerVersion("2026-12", "2026-11"));
        assertFalse(ReadProgressHelper.isNewerVersion("2026-01", "2025-12"));
    }
}
