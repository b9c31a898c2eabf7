/*
 * Checks DecisionLog.open and line. Opening the same path again starts the file over and creates
 * missing folders. Each line gets a clock stamp. Multi-line entries written from several threads
 * stay together. A path that cannot be opened still takes lines without touching what is in the
 * way.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecisionLogTest {
    @TempDir
    Path dir;

    @Test
    void startsANewFileInNewFoldersAndStampsEachLine() throws IOException {
        Path file = this.dir.resolve("logs/jeioptimizations/decisions.log");
        DecisionLog.open(file).line("last launch");
        DecisionLog.open(file).line("this launch");
        List<String> lines = Files.readAllLines(file);
        assertEquals(1, lines.size());
        // The stamp is hours, minutes, seconds and three digits of milliseconds, then a space and
        // the text.
        assertTrue(lines.get(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} this launch"), lines.get(0));
    }

    @Test
    void linesFromManyThreadsStayWhole() throws Exception {
        Path file = this.dir.resolve("decisions.log");
        DecisionLog log = DecisionLog.open(file);
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 200; i++) {
                    log.line("stall, still in\n      at a\n      at b");
                }
            });
            threads[t].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        List<String> lines = Files.readAllLines(file);
        // 4 threads times 200 entries of 3 lines each gives 2400 lines. Stepping by 3 checks that
        // no entry is split by another thread's lines.
        assertEquals(2400, lines.size());
        for (int i = 0; i < lines.size(); i += 3) {
            assertTrue(lines.get(i).endsWith(" stall, still in"));
            assertEquals("      at a", lines.get(i + 1));
            assertEquals("      at b", lines.get(i + 2));
        }
    }

    @Test
    void aLogThatCannotBeOpenedTakesLines() throws IOException {
        // A file named logs stands where the log's folder must go, so open cannot create it. line
        // must not throw, and the file keeps its text.
        Path blocker = Files.writeString(this.dir.resolve("logs"), "a file, not a folder");
        DecisionLog.open(blocker.resolve("decisions.log")).line("dropped");
        assertEquals("a file, not a folder", Files.readString(blocker));
    }
}
