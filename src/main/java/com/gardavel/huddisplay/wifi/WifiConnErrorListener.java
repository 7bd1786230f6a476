/*
 * Told when the TCP or UDP socket cannot be created or fails while receiving.
 */
package com.gardavel.huddisplay.wifi;

public interface WifiConnErrorListener {
  void tcpConnError();
  void udpConnError();
}
