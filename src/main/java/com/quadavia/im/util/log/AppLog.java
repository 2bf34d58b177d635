/*
 * Thin static wrappers over android.util.Log that use one shared tag or a caller's tag, plus
 * helpers that turn an Intent or Bundle into readable text and send it through debug. Every
 * writing method first asks isLoggingDisabled, which as written returns true, so each call returns
 * without writing anything.
 */
package com.quadavia.im.util.log;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for logging.
 */
public final class AppLog {

  /**
   * Log tag.
   */
  private static final String TAG = "MyLog";

  public static void debug(final String s) {

    if (isLoggingDisabled()) {
      return;
    }

    Log.d(TAG, s);
  }

  /**
   * 太长的消息分段打印
   */
  public static void logLong(String tag, String msg) {
    if (isLoggingDisabled()) {
      return;
    }

    // Messages longer than 3072 characters go out as consecutive 3072-character pieces followed by
    // the remainder, all at error level. For example, a 7000-character message prints as pieces of
    // 3072, 3072 and 856 characters.
    if (msg.length() <= 3072) {
      Log.e(tag, msg);
    } else {
      while (msg.length() > 3072) {
        String partMsg = msg.substring(0, 3072);
        msg = msg.substring(3072);
        Log.e(tag, partMsg);
      }

      Log.e(tag, msg);
    }
  }

  public static void debugWithTag(String tag, String msg) {
    if (isLoggingDisabled()) {
      return;
    }
    Log.d(tag, msg);
  }

  public static void error(final String s, final Throwable throwable) {

    if (isLoggingDisabled()) {
      return;
    }

    Log.e(TAG, s, throwable);
  }

  public static void logIntent(Intent intent) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("intent = ");

    if (intent == null) {
      stringBuilder.append("null");

      stringBuilder.append('\n');
    } else {
      stringBuilder.append(intent.toString());

      stringBuilder.append('\n');
      stringBuilder.append("action = ");
      stringBuilder.append(intent.getAction());

      stringBuilder.append('\n');
      stringBuilder.append("data = ");
      stringBuilder.append(intent.getDataString());

      stringBuilder.append('\n');
      stringBuilder.append("extra = ");
      Bundle bundle = intent.getExtras();
      if (bundle == null) {
        stringBuilder.append("null");

        stringBuilder.append('\n');
      } else {
        // Extras are copied key by key into a plain map so that its toString gives a key=value
        // listing. The null-extras branch ends with a newline, but this branch does not.
        Map map = new HashMap();
        for (String key : bundle.keySet()) {
          Object value = bundle.get(key);
          map.put(key, value);
        }
        stringBuilder.append(map.toString());
      }
    }
    // The text is built even when logging is off, because the disabled check happens only inside
    // debug.
    AppLog.debug(stringBuilder.toString());
  }

  public static void logBundle(Bundle bundle) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("bundle = ");
    Map map = new HashMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      map.put(key, value);
    }
    stringBuilder.append(map.toString());
    AppLog.debug(stringBuilder.toString());
  }

  private static boolean isLoggingDisabled() {
    return true;
  }
}
