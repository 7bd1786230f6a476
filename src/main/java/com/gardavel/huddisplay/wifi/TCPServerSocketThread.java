/*
 * Listens for the display's TCP connection on port 60000 and gives each accepted socket its own
 * TCPMsgReceiver. Each new connection replaces the previous receiver, whose disconnect broadcast
 * is suppressed before its close is called; the new receiver is started, the handshake scheduled
 * and the connection counted with a broadcast. close sets the exit flag and closes the sockets,
 * which makes accept fail and ends the loop.
 */
package com.gardavel.huddisplay.wifi;

import android.content.Intent;
import android.util.Log;

import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.utils.ConfigurationData;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.ErrorCode;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPServerSocketThread extends Thread {

  public static final String TAG = "TCPServerSocketThread";

  private ServerSocket mServerSocket;

  private WifiNetCenter netCenter;

  private Socket mSocket;

  private TCPMsgReceiver receiver;

  private final int port = 60000;

  private boolean mExit = false;

  private long connTimes;
  private String ip;
  public TCPServerSocketThread() {
    super();
    // Binds the server socket now, before setNetCenter can be called, so a bind error here reaches
    // no listener.
    createSocket();
  }

  public TCPMsgReceiver getReceiver() {
    return receiver;
  }

  public void setNetCenter(WifiNetCenter netCenter) {
    this.netCenter = netCenter;
  }

  public void setClientIP(String ip) {
    this.ip = ip;
  }

  public Socket getSocket() {
    return mSocket;
  }

  public int createSocket() {
    boolean hasError = false;
    try {
      mServerSocket = new ServerSocket(port);
      Log.e(TAG, "TCPServerSocketThread:  ServerSocket  create SUCC");
    } catch (IOException e) {
      hasError = true;
      e.printStackTrace();
      Log.e(TAG, "TCPServerSocketThread:  ServerSocket  create FALL");
      throwError();
    }
    return hasError ? ErrorCode.FALL : ErrorCode.SUCC;
  }

  private void throwError() {
    if (netCenter != null && netCenter.getErrorListener() != null) {
      netCenter.getErrorListener().tcpConnError();
    }
  }

  /**
   * start may run only once per Thread object, so a second open throws
   * IllegalThreadStateException.
   */
  public void open() {
    mExit = false;
    this.start();
    Log.e(TAG, "TCPServerSocketThread:   open()");
  }

  @Override
  public void run() {
    Log.e(TAG, "TCPServerSocketThread:   run()");
    if (mServerSocket == null) {
      // createSocket failed in the constructor, before the net center was set: report it now.
      throwError();
    }
    while (true) {
      if (mServerSocket == null || mServerSocket.isClosed()) {
        break;
      }
      Socket socket = null;
      try {
        socket = mServerSocket.accept();
        String host = socket.getInetAddress().getHostAddress();
        // mSocket always refers to the newest client; close closes only that one.
        mSocket = socket;
        if(receiver != null) {
          // Cleared before closing so replacing a connection raises no disconnect broadcast.
          receiver.isSendDisconnectBroadcast = false;
          receiver.close();
        }
        receiver = new TCPMsgReceiver(mSocket, host);
        receiver.start();
        connTimes = System.currentTimeMillis();
        receiver.sendHandshakeCmd();
        ConfigurationData.CONN_COUNT = ConfigurationData.CONN_COUNT+1;
        App.getApp().sendBroadcast(new Intent(Actions.ACTION_CONN_COUNT_CHANGE));
      } catch (IOException e) {
        e.printStackTrace();
        Log.e(TAG, "TCPServerSocketThread:   run() IOException");
        // An accept failure while running is reported and retried; after close, the closed server
        // socket makes accept throw and mExit ends the loop.
        if (!mExit) {
          throwError();
          continue;
        }
        break;
      }
    }
  }

  public void close() {
    mExit = true;
    if (mSocket != null) {
      try {
        mSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (mServerSocket != null) {
      try {
        mServerSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if(receiver != null) {
      receiver.close();
    }
  }

}
