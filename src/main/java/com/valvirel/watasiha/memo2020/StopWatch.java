/*
 * Logs, at error level, the milliseconds since the last lap or since start(), and construction
 * starts the watch. showLapTime logs and then begins a new lap, while showElapsedTime always
 * measures from start().
 */
package com.valvirel.watasiha.memo2020;

import android.util.Log;

public class StopWatch {
  private long startTime;
  private long lapTime;

  public StopWatch() {
    start();
  }

  public void start() {
    startTime = lapTime = System.currentTimeMillis();
  }

  public void showElapsed(String tag) {
    Log.e(getClass().getName(), tag + " " + (System.currentTimeMillis() - lapTime));
  }

  public void showLapTime(String tag) {
    showElapsed(tag);
    lapTime = System.currentTimeMillis();
  }

  public void showElapsedTime() {
    Log.e(getClass().getName(), "elapsed " + (System.currentTimeMillis() - startTime));
  }
}
