/*
 * Appends log text to a rotating set of files named log*.txt in one directory. write keeps using
 * the current file until it reaches MAX_FILE_SIZE bytes. chooseLogFile then reuses the most
 * recently modified file if it is still under the limit, or starts a new one named from the
 * current month, day, hour and minute. It also removes the oldest file when more than
 * MAX_FILE_COUNT exist.
 */
package com.quadavia.im.util.log;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RollingLogWriter {

  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-HH-mm");
  private String logDir;
  private File currentFile;
  private static final int MAX_FILE_SIZE = 1000000;
  private static final int MAX_FILE_COUNT = 5;

  RollingLogWriter(String logDirPath) {
    logDir = logDirPath;
  }

  private File chooseLogFile() {
    File[] files = new File(logDir).listFiles(fileFilter);
    if (files == null || files.length == 0) {
      return createNewLogFile();
    }
    List<File> sortedFiles = sortByModified(files);
    // Only the single oldest file is removed per call. sortedFiles still holds that file, but the
    // newest file is read from the other end of the list.
    if (files.length > MAX_FILE_COUNT) {
      FileUtils.deleteRecursive(sortedFiles.get(0));
    }
    File latestFile = sortedFiles.get(sortedFiles.size() - 1);
    if (latestFile.length() < MAX_FILE_SIZE) {
      return latestFile;
    } else {
      return createNewLogFile();
    }
  }

  public void write(String log) {
    if (currentFile == null || currentFile.length() >= MAX_FILE_SIZE) {
      currentFile = chooseLogFile();
    }
    if (currentFile == null) {
      return;
    }
    FileUtils.appendToFile(log, currentFile.getPath());
  }

  private File createNewLogFile() {
    // Two new files within the same minute get the same name, and createFile then returns the
    // existing file instead of failing.
    return FileUtils.createFile(logDir + "/Log" + DATE_FORMAT.format(new Date()) + ".txt");
  }

  private FileFilter fileFilter = new FileFilter() {
    @Override
    public boolean accept(File pathname) {
      String filename = pathname.getName().toLowerCase();
      return filename.startsWith("log") && filename.endsWith(".txt");
    }
  };

  private class LastModifiedComparator implements Comparator<File> {
    @Override
    public int compare(File lhs, File rhs) {
      if (lhs.lastModified() < rhs.lastModified()) {
        return -1;
      } else {
        return 1;
      }
    }
  }

  private List<File> sortByModified(File[] unsortedFiles) {
    // Arrays.asList wraps the array, so sorting reorders the array itself, oldest first.
    List<File> files = Arrays.asList(unsortedFiles);
    Collections.sort(files, new LastModifiedComparator());
    return files;
  }
}
