/*
 * Checks RollingLogWriter against real files in a JUnit temporary folder. logFile creates files of
 * an exact size and modification time, so the writer's choices rest only on those two values. The
 * tests cover removing the oldest log when there are six, leaving files with other names alone,
 * appending to the newest log, starting a new file when the newest is full, and creating a missing
 * folder.
 */
package com.quadavia.im.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RollingLogWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setLength gives the file its size without writing content. The timestamp result is asserted,
     * so a refused timestamp fails the test at once and cannot go on to upset the file order.
     */
    private File logFile(String name, long modified, long size) throws Exception {
        File f = folder.newFile(name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        assertTrue(f.setLastModified(modified));
        return f;
    }

    @Test
    public void dropsTheOldestFileAndAppendsToTheNewest() throws Exception {
        long now = System.currentTimeMillis();
        // The six log files date from now-60000 (this one), now-58000 to now-55000 and now-1000;
        // notes.txt, at now-90000, is older than all of them.
        File oldest = logFile("Log01-01-00-00.txt", now - 60000, 10);
        for (int i = 2; i <= 5; i++) {
            logFile("Log01-01-00-0" + i + ".txt", now - 60000 + i * 1000, 10);
        }
        // Lower-case "log" and ".TXT" still count as the newest log, so the name match ignores
        // case.
        File newest = logFile("log01-01-00-09.TXT", now - 1000, 10);
        File other = logFile("notes.txt", now - 90000, 10);

        new RollingLogWriter(folder.getRoot().getPath()).write("hello");

        assertFalse(oldest.exists());
        // notes.txt is older than every log yet survives, so only log-named files are candidates
        // for removal.
        assertTrue(other.exists());
        // 10 existing bytes plus the 5 of "hello" make 15.
        assertEquals(15, newest.length());
        assertTrue(new String(Files.readAllBytes(newest.toPath())).endsWith("hello"));
    }

    @Test
    public void startsANewFileWhenTheNewestIsFull() throws Exception {
        long now = System.currentTimeMillis();
        // A single log of 1000000 bytes counts as full.
        File full = logFile("Log01-01-00-00.txt", now - 1000, 1000000);

        RollingLogWriter writer = new RollingLogWriter(folder.getRoot().getPath());
        writer.write("a");
        writer.write("b");

        assertEquals(1000000, full.length());
        File[] files = folder.getRoot().listFiles((dir, name) -> !name.equals(full.getName()));
        // The message lists the files found if the count is wrong; exactly one new file means the
        // second write did not open yet another one.
        assertEquals(Arrays.toString(files), 1, files.length);
        assertTrue(files[0].getName().matches("Log\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.txt"));
        // Both writes, "a" then "b", went to the same new file in order.
        assertEquals("ab", new String(Files.readAllBytes(files[0].toPath())));
    }

    @Test
    public void makesTheFirstFileInAMissingFolder() throws Exception {
        // Neither "logs" nor "app" exists yet; the writer creates both.
        File dir = new File(folder.getRoot(), "logs/app");
        new RollingLogWriter(dir.getPath()).write("first");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertEquals("first", new String(Files.readAllBytes(files[0].toPath())));
    }
}
