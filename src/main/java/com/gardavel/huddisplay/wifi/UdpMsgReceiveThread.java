/*
 * Receives UDP datagrams on DataPackgeDefine.PORT, with broadcast enabled, and passes each valid
 * frame to the net center. A frame has the layout makeMessage builds but must arrive whole in one
 * datagram: head bytes, header CRC, version and, when a payload is declared, its length and CRC
 * are checked, and any failure drops the datagram silently. Valid frames go into a Bundle with
 * sender address, port, sequence, reserve bytes and payload for WifiNetCenter.receiveUdpMsg. close
 * sets the exit flag and closes the socket to end the loop.
 */
package com.gardavel.huddisplay.wifi;

import android.os.Bundle;
import android.util.Log;

import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.DataChecker;
import com.gardavel.huddisplay.wifi.utils.DataConverter;
import com.gardavel.huddisplay.wifi.utils.DataPackgeDefine;
import com.gardavel.huddisplay.wifi.utils.ErrorCode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpMsgReceiveThread extends Thread {

  public static final String TAG = "UdpMsgReceiveThread";

  private DatagramSocket mDatagramSocket;

  private WifiNetCenter netCenter;

  /**
   * Datagrams longer than 6 KiB are cut to the buffer size, so their declared length check fails
   * and they are dropped.
   */
  private byte[] receiveBuffer = new byte[6*1024];

  private boolean mExit = false;

  /**
   * Notified when a datagram arrives while mExit is set, after the socket has been closed here.
   */
  private Object mWait = new Object();

  public UdpMsgReceiveThread() {
    super();
    createSocket();
  }

  public void setNetCenter(WifiNetCenter netCenter) {
    this.netCenter = netCenter;
  }

  public DatagramSocket getDatagramSocket() {
    return mDatagramSocket;
  }

  public int createSocket() {
    boolean hasError = false;
    try {
      mDatagramSocket = new DatagramSocket(DataPackgeDefine.PORT);
      // 允许广播
      mDatagramSocket.setBroadcast(true);
      Log.e(TAG, "UdpMsgReceiveThread:   createSocket() SUCC");
    } catch (SocketException e) {
      hasError = true;
      e.printStackTrace();
      Log.e(TAG, "UdpMsgReceiveThread:   createSocket() FALL");
      throwError();
    }
    return hasError ? ErrorCode.FALL : ErrorCode.SUCC;
  }

  private void throwError() {
    if (netCenter != null && netCenter.getErrorListener() != null) {
      netCenter.getErrorListener().udpConnError();
    }
  }

  public void open() {
    mExit = false;
    this.start();
    Log.e(TAG, "UdpMsgReceiveThread:   open()");
  }

  @Override
  public void run() {
    Log.e(TAG, "UdpMsgReceiveThread:   run()");
    if (mDatagramSocket == null) {
      // createSocket failed in the constructor, before the net center was set: report it now.
      throwError();
    }
    while (true) {
      if (mDatagramSocket == null || mDatagramSocket.isClosed()) {
        break;
      }

      // A new packet each pass restores the full buffer length, since receive shrinks a packet's
      // length to the last datagram's size.
      DatagramPacket dataPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
      try {
        mDatagramSocket.receive(dataPacket);
        if (mExit) {
          mDatagramSocket.close();
          mDatagramSocket = null;
          synchronized (mWait) {
            mWait.notifyAll();
          }
          break;
        }
      } catch (IOException e) {
        e.printStackTrace();
        Log.e(TAG, "UdpMsgReceiveThread:   run() IOException");
        // While running, a receive failure is reported and the loop retries; if close caused it,
        // the loop ends.
        if (!mExit) {
          throwError();
          continue;
        }
        break;
      }

      String host = dataPacket.getAddress().getHostAddress();
      int port = dataPacket.getPort();
      int len = dataPacket.getLength();
      if (len >= 2) {
        if (receiveBuffer[0] == DataPackgeDefine.HEAD_CHAR_1 && receiveBuffer[1] == DataPackgeDefine.HEAD_CHAR_2) {
          if (len >= DataPackgeDefine.UDP_HEADER_LENGH) {
            boolean isComplete =
                DataChecker.checkDataIsComplete(receiveBuffer, 0, 2 + 1 + 1 + 4 + 2,
                    receiveBuffer[2 + 1 + 1 + 4 + 2]);
            if (isComplete) {
              int offset = 2;
              byte byVersion = receiveBuffer[offset];
              offset += 1;
              if (byVersion == DataPackgeDefine.VERSION_CHAR) {
                byte bySeq = receiveBuffer[offset];
                offset += 1;
                byte byReserveData[] = new byte[4];
                System.arraycopy(receiveBuffer , offset , byReserveData , 0 , 4);
                offset += 4;
                // Masked to 0..65535 so the length is never negative.
                int dataLegnth = DataConverter.getShort(receiveBuffer, offset) & 0xFFFF;
                offset += 2;
                // Skips the header CRC byte; the payload is copied from offset 11.
                offset += 1;
                byte[] data = null;
                if (dataLegnth != 0) {
                  if (len >= DataPackgeDefine.UDP_HEADER_LENGH + dataLegnth + 1 + 1) {// 数据段后还有校验位和结束位
                    isComplete = DataChecker.checkDataIsComplete(receiveBuffer, DataPackgeDefine.UDP_HEADER_LENGH,
                        DataPackgeDefine.UDP_HEADER_LENGH + dataLegnth, receiveBuffer[DataPackgeDefine.UDP_HEADER_LENGH + dataLegnth]);
                    if (isComplete) {
                      data = new byte[dataLegnth];
                      System.arraycopy(receiveBuffer, offset, data, 0, dataLegnth);
                    } else {
                      continue;
                    }
                  } else {
                    // Fewer bytes came than the length declares: the datagram is dropped.
                    continue;
                  }
                }
                // data is null for a frame with no payload.
                dispatchToUdpNetCenter(host, port, bySeq, byReserveData, data);
              }
            }
          }
        }
      }
    }
  }

  /**
   * netCenter must be set before the first valid datagram, since it is called without a null
   * check.
   */
  private void dispatchToUdpNetCenter(String host, int port, int bySeq, byte[] byReserveData, byte[] data) {
    Log.e(TAG, "UdpMsgReceiveThread:   dispatchToUdpNetCenter()");
    Bundle bundle = new Bundle();
    bundle.putString(WifiNetCenter.BUNDLE_HOST_IP, host);
    bundle.putInt(WifiNetCenter.BUNDLE_PORT, port);
    // The sequence byte is sign-extended: 0xFF is stored as -1.
    bundle.putInt(WifiNetCenter.BUNDLE_SEQ, bySeq);
    bundle.putByteArray(WifiNetCenter.BUNDLE_RESERVE, byReserveData);
    bundle.putByteArray(WifiNetCenter.BUNDLE_DATA, data);
    netCenter.receiveUdpMsg(bundle);
  }

  public void close() {
    // Closing the socket makes a blocked receive throw, and the catch sees mExit and ends the
    // loop.
    mExit = true;
    if (mDatagramSocket != null) {
      mDatagramSocket.close();
    }
  }

}
