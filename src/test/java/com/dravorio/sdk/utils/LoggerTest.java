/*
 * Checks which log modes make Logger append to puzzle/puzzle.log under the cache directory. It
 * logs one warning in mode 3, one info in mode 2 and one warning in mode 1, then expects exactly
 * two lines in the file: the mode 3 warning with its full prefix and the mode 2 info line. The
 * mode 1 warning must not appear.
 */
package com.dravorio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void fileModeWritesPuzzleLogAndConsoleModeDoesNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger.init(context);
        try {
            Logger.setLogMode(3);
            Logger.w("x");
            Logger.setLogMode(2);
            Logger.i("tag", "y");
            Logger.setLogMode(1);
            Logger.w("z");
        } finally {
            // Puts Logger back to mode 1, which this test shows adds nothing to the file, so later
            // tests don't inherit a file-writing mode even if a log call throws.
            Logger.setLogMode(1);
        }
        // Runs the tasks queued on the main looper so any work Logger posted there is done before
        // the file is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = Files.readAllLines(new File(context.getCacheDir(), "puzzle/puzzle.log").toPath());
        assertEquals(2, lines.size());
        // The first line must start with two-digit date and time fields, then W, the default tag
        // puzzle, and an SDK prefix naming this file, a line number and this method, then the text
        // x.
        assertTrue(lines.get(0), lines.get(0).matches(
                "\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: W/puzzle: \\[SDK: LoggerTest.java \\| \\d+ \\| fileModeWritesPuzzleLogAndConsoleModeDoesNot] x"));
        assertTrue(lines.get(1), lines.get(1).endsWith(": I/tag: y"));
    }
}
