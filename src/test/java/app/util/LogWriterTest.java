/*
 * Checks that LogWriter logs each newline-ended line under its tag, skips empty lines and logs any
 * remainder on flush.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {

    @Test
    public void logsOneLinePerNewlineAndTheRestOnFlush() throws Exception {
        LogWriter writer = new LogWriter("W");
        writer.write("fir");
        writer.write("st\n\nsecond\nthi");
        writer.flush();
        writer.flush();

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("W")) {
            lines.add(item.msg);
        }
        // "fir" + "st\n" gives first, and the lone "\n" logs nothing. "thi" waits for the first
        // flush, and the second flush adds nothing.
        assertEquals(List.of("first", "second", "thi"), lines);
    }
}
