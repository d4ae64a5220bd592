/*
 * Checks that AppLog formats epoch milliseconds in the default time zone as year-month-day and
 * hours-minutes-seconds, and that the current date equals the first ten characters of the current
 * date-time.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.TimeZone;

public class AppLogTest {

    @Test
    public void dateStringsHaveTheServersFormat() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
            assertEquals("2023-11-15 07:13:20", AppLog.formatDateTime(1700000000000L));
        } finally {
            // Restoring the zone in finally keeps the changed default from reaching later tests
            // even when the assertion fails.
            TimeZone.setDefault(zone);
        }
        // The pain report cuts the date at 0..10 and the time at 11..19.
        String now = AppLog.getCurrentDateTime();
        assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(now.substring(0, 10), AppLog.getCurrentDate());
    }
}
