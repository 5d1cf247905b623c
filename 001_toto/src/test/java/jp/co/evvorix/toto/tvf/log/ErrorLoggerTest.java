/*
 * Checks that a Logger from LoggerFactory sends warn and error calls to the Android log under the
 * given tag. Each {} is replaced by the next argument in order, and null prints as "null". A debug
 * call is expected to produce no entry.
 */
package jp.co.evvorix.toto.tvf.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class ErrorLoggerTest {

    @Test
    public void warnAndErrorReachTheLogWithPlaceholdersFilled() {
        Logger log = LoggerFactory.getLogger("Tag");
        log.warn("one {}", 1);
        log.error("{} and {} of {}", "a", 2, null);
        // Only two entries are expected below, so this debug line must not reach the log in this
        // setup.
        log.debug("dropped {}", 3);

        // ShadowLog records what the code logged, so the test can read back each entry's level and
        // final text.
        List<LogItem> logs = ShadowLog.getLogsForTag("Tag");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("one 1", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("a and 2 of null", logs.get(1).msg);
    }
}
