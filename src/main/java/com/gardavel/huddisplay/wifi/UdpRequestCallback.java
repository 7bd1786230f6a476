/*
 * Request callback with a 20-second timeout: startTimoutTimer schedules faill, and stopTimoutTimer
 * or noConnectHud cancels the timer.
 */
package com.gardavel.huddisplay.wifi;

import java.util.Timer;
import java.util.TimerTask;

public abstract class UdpRequestCallback {
  private Timer timeoutTimer = new Timer();
  private TimerTask timeoutTask = new TimerTask() {
    @Override
    public void run() {
      faill();
      System.out.println("send timeout!!!!!!!!!!!!");
    }
  };

  public abstract void succ();

  public abstract void faill();

  public void percent(float percent){}

  public void startTimoutTimer() {
    timeoutTimer.schedule(timeoutTask, 20 * 1000);
  }

  public void stopTimoutTimer() {
    // A cancelled Timer cannot schedule again, so each instance times out once.
    timeoutTimer.cancel();
  }

  public void noConnectHud() {
    stopTimoutTimer();
  }

}
