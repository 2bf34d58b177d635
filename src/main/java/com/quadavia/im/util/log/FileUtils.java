/*
 * File helpers used by the log writer: depth-first deletion, creating a file together with its
 * missing parent directories, and appending text to a file by name. Failures come back as false or
 * null, or are printed, rather than thrown.
 */
package com.quadavia.im.util.log;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;

public class FileUtils {

  /**
   * @param dir 递归删除文件或者目录
   */
  public static synchronized boolean deleteRecursive(File dir) {
    if (dir == null) {
      return true;
    }
    // Children are deleted first so the directory is empty when its own delete runs. The first
    // child that fails stops the walk and leaves the remaining entries in place.
    if (dir.isDirectory()) {
      File[] children = dir.listFiles();
      if (children != null) {
        for (File child : children) {
          boolean success = deleteRecursive(child);
          if (!success) {
            return false;
          }
        }
      }
    }
    if (!dir.exists()) {
      return true;
    }
    // Delete the file, or the directory that is now empty
    return dir.delete();
  }

  public static synchronized File createFile(String filePath) {
    if (TextUtils.isEmpty(filePath)) {
      return null;
    }
    File file = new File(filePath);
    if (file.isFile()) {
      return file;
    }
    File parent = file.getParentFile();
    if (parent == null || (!parent.isDirectory() && !parent.mkdirs())) {
      return null;
    }
    try {
      // createNewFile reports false when something that is not a regular file already sits at this
      // path, such as a directory, so null is returned then.
      if (file.createNewFile()) {
        return file;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static void appendToFile(String content, String fileName) {
    FileWriter fw = null;
    try {
      // The true flag opens the file in append mode, so earlier content is kept and a missing file
      // is created.
      fw = new FileWriter(fileName, true);
      fw.write(content);
      fw.flush();
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (fw != null) {
        try {
          fw.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
