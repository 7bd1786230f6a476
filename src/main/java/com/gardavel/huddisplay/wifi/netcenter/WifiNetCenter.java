/*
 * Runs the phone side of a Wi-Fi link to a HUD: a UDP receive thread answers discovery handshakes,
 * and a TCP server thread holds the socket that all other traffic is written to. Each payload is
 * wrapped by DataPackegeFactory into a command segment and then into a message carrying a rolling
 * sequence byte from getSeq. TCP sends either go through the thread pool or are written on the
 * caller's thread. UDP datagrams are sent three times over the receive thread's socket. Larger
 * jobs run on their own threads: a scaled bitmap is streamed in numbered chunks, and an MCU hex
 * file is pushed by a retrying state machine driven by HUD acknowledgements. open() must run
 * before any send, because the pool, the threads and the listener queue are created there; close()
 * sets them back to null or shuts them down.
 */
package com.gardavel.huddisplay.wifi.netcenter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.dao.DataSegDao;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.update.McuPack;
import com.gardavel.huddisplay.update.McuPackInfo;
import com.gardavel.huddisplay.update.McuUtil;
import com.gardavel.huddisplay.update.Update;
import com.gardavel.huddisplay.utils.BitmapUtils;
import com.gardavel.huddisplay.utils.Constants;
import com.gardavel.huddisplay.wifi.DataPackegeFactory;
import com.gardavel.huddisplay.wifi.MsgReceiveListener;
import com.gardavel.huddisplay.wifi.TCPMsgReceiver;
import com.gardavel.huddisplay.wifi.TCPServerSocketThread;
import com.gardavel.huddisplay.wifi.TransFileListener;
import com.gardavel.huddisplay.wifi.UdpMsgReceiveThread;
import com.gardavel.huddisplay.wifi.UdpRequestCallback;
import com.gardavel.huddisplay.wifi.UpdateCallback;
import com.gardavel.huddisplay.wifi.WifiConnErrorListener;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataConverter;
import com.gardavel.huddisplay.wifi.utils.DataPackgeDefine;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class WifiNetCenter {

	
	/**
	 * Log tag for the UDP and lifecycle paths; the bitmap and update paths log under a separate
	 * tag.
	 */
	public static final String TAG = "UdpNetCenter";
	/**
	 * Created in open() and replaced in reStartUDPThread; the asynchronous TCP send overloads need
	 * it to be non-null and not shut down.
	 */
	ExecutorService pool;
	
	/**
	 * Created in open(), cleared on a UDP restart and set to null by close().
	 */
	ConcurrentHashMap<String,UdpRequestCallback> callBackMap;
	/**
	 * Concurrent queue, so listeners can be registered from any thread; registration is silently
	 * skipped while it is null, before open() or after close().
	 */
	ConcurrentLinkedQueue<MsgReceiveListener> listeners;
	/**
	 * Sequence of the last accepted UDP packet; starting at -1 means the first packet with any
	 * non-negative sequence is never treated as a duplicate.
	 */
	private int receiveSeq = -1;
	/**
	 * Starts at -1, so the first getSeq call returns 0.
	 */
	private int sendSeq = -1;
	/**
	 * Keys of the Bundle handed to receiveUdpMsg.
	 */
	public static final String BUNDLE_HOST_IP = "bundle_host_ip";
	public static final String BUNDLE_PORT = "bundle_port";
	public static final String BUNDLE_SEQ = "bundle_seq";
	public static final String BUNDLE_RESERVE = "bundle_reserve";
	public static final String BUNDLE_DATA = "bundle_data";
	/**
	 * Bytes of pixel data per bitmap chunk; the value is also sent in the start packet, so the
	 * receiver knows the chunk size.
	 */
	public static final int PACKGE_DATA_MAX_LEN = 100;
	UdpMsgReceiveThread receiveThread;
	TCPServerSocketThread tcpThread;
	
	

	/**
	 * Cleared by sendDisconnectedHUDBroadcast, which only acts while this is true, so one
	 * disconnect broadcast is sent per connection.
	 */
	public boolean isConnected;
	public String hudIP;
	/**
	 * Its last underscore-separated field is compared as an integer with the number in the update
	 * file name.
	 */
	public String hudVerson;
	/**
	 * Used both in the accepted update file name pattern and as the trailing bytes of the MCU
	 * start command.
	 */
	public String deviceType = "C3";
	/**
	 * Held for a whole bitmap transfer, so two calls to sendCrossBitmap send their chunks one
	 * after the other instead of mixing them.
	 */
	private Object mTCPLock = new Object();

	/**
	 * Plain list that the MCU update callback walks to report progress percentages and the finish
	 * event.
	 */
	private ArrayList<TransFileListener> transFileListenerList = new ArrayList<TransFileListener>();
	public void regeisteTransHexFileListener(TransFileListener listener){
		transFileListenerList.add(listener);
	}
	public void unRegeisteTransHexFileListener(TransFileListener listener){
		transFileListenerList.remove(listener);
	}
	WifiConnErrorListener errorListener;
	
	
	
	public WifiConnErrorListener getErrorListener() {
		return errorListener;
	}
	public void setErrorListener(WifiConnErrorListener errorListener) {
		this.errorListener = errorListener;
	}
	public WifiNetCenter(){

	}

	/**
	 * Creates the pool, the callback map and the listener queue before starting the threads,
	 * because both threads are given this object and the send paths rely on those members.
	 */
	public void open(){
		pool = Executors.newCachedThreadPool();
		callBackMap = new ConcurrentHashMap<String, UdpRequestCallback>();
		listeners = new ConcurrentLinkedQueue<MsgReceiveListener>();
		receiveThread = new UdpMsgReceiveThread();
		receiveThread.setNetCenter(this);
		receiveThread.start();
		
		tcpThread = new TCPServerSocketThread();
		tcpThread.setNetCenter(this);
		tcpThread.start();
		Log.e(TAG, "UdpNetCenter:   open()");
		
	}
	
	/**
	 * 重新启动UDP连接 
	 */
	public void reStartUDPThread(){
		// shutdown() lets already queued sends finish, while new sends go to the fresh pool;
		// registered listeners are dropped and must be registered again, and the TCP thread is
		// left running.
		if(pool != null){
			pool.shutdown();
		}
		pool = Executors.newCachedThreadPool();
		if(callBackMap != null){
			callBackMap.clear();
		}else{
			callBackMap = new ConcurrentHashMap<String, UdpRequestCallback>();
		}
		if(listeners != null){
			listeners.clear();
		}else{
			listeners = new ConcurrentLinkedQueue<MsgReceiveListener>();
		}
		if(receiveThread != null){
			// A failure while closing the old thread is only logged, so the restart always goes on
			// to start a new one.
			try {
				receiveThread.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			receiveThread = null;
		}
		receiveThread = new UdpMsgReceiveThread();
		receiveThread.setNetCenter(this);
		receiveThread.start();
		
		
		
	}
	
	/**
	 * 重新启动TCP连接 
	 */
	public void reStartTCPThread(){
		if(tcpThread != null){
			// A failure while closing is only logged, so a new server thread is always started.
			try {
				tcpThread.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			tcpThread = null;
		}
		
		tcpThread = new TCPServerSocketThread();
		tcpThread.setNetCenter(this);
		tcpThread.start();
		
	
	}
	
	/**
	 * 注册消息到达的监听接口 
	 * @param listener 消息到达监听接口
	 */
	public void regeistMsgReceiveListener(MsgReceiveListener listener){
		if(listeners != null){
			listeners.offer(listener);
		}
	}
	/**
	 * 反注册消息到达监听接口 
	 * @param listener 消息到达监听接口
	 */
	public void unRegeistMsgReceiveListener(MsgReceiveListener listener){
		if(listeners != null){
			listeners.remove(listener);
		}
	}
	/**
	 * 关闭服务 
	 */
	public void close(){
		// The error listener is cleared first, so this object raises no further udpConnError after
		// close; the callback map and the listener queue become null, so later registrations are
		// ignored until open() runs again.
		errorListener = null;
		if(receiveThread != null){
			receiveThread.close();
		}
		if(callBackMap != null){
			callBackMap.clear();
			callBackMap = null;
		}
		if(listeners != null){
			listeners.clear();
			listeners = null;
		}
		// After shutdown the pool rejects new tasks, so the asynchronous send overloads must not
		// be used until open() creates a new pool.
		if(pool != null){
			pool.shutdown();
		}
		
		if(tcpThread != null){
			try {
				tcpThread.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			tcpThread = null;
		}
		Log.e(TAG, "UdpNetCenter:   close()");
	}
	
	public void sendMessageUDPPack(String host, int port, int cmd,int ack, String data) {
		// Encodes with the platform default charset, unlike the TCP string path; data must not be
		// null.
		byte[] dataBytes = DataPackegeFactory.makeDataSeg(cmd, ack, data.getBytes());
		sendMessage(host, port, dataBytes);
	}
	
	/**
	 * 发送消息到TCP socket Client
	 * @param cmd 命令码
	 * @param data 字符串数据
	 */
	public void sendStringMessageTCPPack(int cmd,int ack,String data) {
		byte[] bytes = null;
		// A null string, or a failed GB2312 encoding, leaves bytes null, and it is passed on as a
		// null payload, the same form the reset and end-of-bitmap packets use.
		if(data != null)
			try {
				bytes = data.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		sendMessageTCPPack(cmd, ack, bytes);
	}
	/**
	 * 发送消息到TCP socket Client 
	 * @param cmd 命令码
	 * @param data int数据
	 */
	public void sendIntMessageTCPPack(int cmd,int ack,int data) {
		byte[] bytes = DataConverter.intTo4Bytes(data);
		sendMessageTCPPack(cmd, ack, bytes);
	}
	
	/**
	 * 发送消息到TCP socket Client 
	 * @param cmd 命令码
	 * @param data double数据
	 */
	public void sendDoubleMessageTCPPack(int cmd,int ack,double data) {
		byte[] bytes = DataConverter.double2Byte(data);
		sendMessageTCPPack(cmd, ack, bytes);
	}
	
	/**
	 * 发送消息到TCP socket Client 
	 * @param cmd 命令码
	 */
	public void sendMessageTCPPack(int cmd,int ack,byte[] data) {
		// Asynchronous: the message is only queued on the pool; the byte[]-only overload writes on
		// the caller's thread instead.
		byte[] dataBytes = DataPackegeFactory.makeDataSeg(cmd, ack, data);
		executeSend(dataBytes);
	}
	/**
	 * 线程池发送TCP消息到Client 
	 * @param dataBytes 源数据byte[]
	 */
	private void executeSend(final byte[] dataBytes) {
		// Each message is a separate task on a cached pool, so two messages sent this way may be
		// written in either order; paths that need strict order call the synchronous overload
		// directly.
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
				sendMessageTCPPack(dataBytes);
			}
		});	
	}
	
	/**
	 * 缩放图像后分包发送
	 * @param cBitmap 图像
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void sendCrossBitmap(final Bitmap cBitmap){
		new Thread(){
			public void run() {
				synchronized (mTCPLock) {
				
					if(cBitmap == null){
						Log.i("huddisplay", "sendCrossBitmap bitmap is null");
						return;
					}
					// Scaled to the current large-image size from Constants before its pixels are
					// read, so width and height below are the scaled values.
					Bitmap bmp = BitmapUtils.zoomImage(cBitmap, Constants.BigImageSize.currentWidth, Constants.BigImageSize.currentHeight);
					int width = bmp.getWidth();
					int height = bmp.getHeight();
					byte[] pixels = BitmapUtils.getPixels24(bmp);
					if(pixels == null || pixels.length <= 0){
						Log.i("huddisplay", "sendCrossBitmap pixels is null");
						return;
					}
					Log.i("huddisplay", "sendCrossBitmap width:"+width+"  height:"+height);
					byte[] byteW = DataConverter.intTo4Bytes(width);
					byte[] byteH = DataConverter.intTo4Bytes(height);
					byte[] byteMaxH = DataConverter.intTo4Bytes(PACKGE_DATA_MAX_LEN);
					// Start payload layout: width at offset 0, height at offset 4, chunk size at
					// offset 8; for example a 200x100 image gives the fields 200, 100 and 100.
					byte[] startData = new byte[12];
					System.arraycopy(byteW, 0, startData, 0, byteW.length);
					System.arraycopy(byteH, 0, startData, 4, byteH.length);
					System.arraycopy(byteMaxH, 0, startData, 8, byteMaxH.length);
					
					
					Log.i("huddisplay", "sendCrossBitmap start send!!!");
					// The ack field marks the packet role: 0xFFFE (65534) starts the image, chunks
					// carry the indices 0, 1, 2 and so on, and 0xFFFF (65535) ends it.
					byte[] packet = DataPackegeFactory.makeDataSeg(Cmd.CMD_SHOW_CROSS, 0b11111111_11111110, startData);
					sendMessageTCPPack(packet);
					int i = 0;
					int startIndex = 0;
					int endIndex = 0;
					int pixelLength = pixels.length;
					// Splits the pixels into runs of at most 100 bytes; 250 bytes give chunks 0 to
					// 99, 100 to 199 and 200 to 249 with indices 0, 1 and 2. When a chunk ends
					// exactly at the last byte, as with 200 bytes, the else branch sends it.
					while(startIndex < pixelLength){
						endIndex = startIndex + PACKGE_DATA_MAX_LEN;
						byte[] data = null;
						if(endIndex <pixelLength){
							data = DataConverter.subBytes(pixels, startIndex, PACKGE_DATA_MAX_LEN);
							
							startIndex = endIndex;
						}else{
							data = DataConverter.subBytes(pixels, startIndex, pixelLength-startIndex);
							startIndex = pixelLength;
						}
						if(data != null){
							packet = DataPackegeFactory.makeDataSeg(Cmd.CMD_SHOW_CROSS, i++, data);
							// sent from this thread, in order, like the start packet
							sendMessageTCPPack(packet);
						}
					}
					packet = DataPackegeFactory.makeDataSeg(Cmd.CMD_SHOW_CROSS, 0b11111111_11111111, null);
					sendMessageTCPPack(packet);
					Log.i("huddisplay", "sendCrossBitmap send finish!!!");
					// Only the scaled copy is recycled; the caller's bitmap is not recycled here.
					bmp.recycle();
				}
				
			};
		}.start();
	}
	
	/**
	 * On a background thread, keeps only the newest matching hex file in the update directory,
	 * optionally skips it when the HUD already has that number or a newer one, parses it, then
	 * drives the start, data and end exchange through retrying handler messages and HUD
	 * acknowledgements.
	 */
	public void checkMcuUpdateFile(final boolean checkVersonable){
		
		new Thread(){
			public void run() {
				
				String parentPath = Update.getUpdatePath();
				File parent = new File(parentPath);
				if(parent.exists()){
					File[] files = parent.listFiles(new FilenameFilter() {
						
						@Override
						public boolean accept(File dir, String name) {
							// Accepts names like HUD_C3_Abc_12345678.hex: the device type, three
							// or more letters, then exactly eight digits.
							return Pattern.matches("HUD_"+deviceType+"_[a-zA-Z]{3,}_[0-9]{8}\\.hex", name);
						}
					});
					if(files != null && files.length >= 1){
						
						File mFile = files[0];
						String fileName = mFile.getName().replace(".hex", "");
						String[] split = fileName.split("_");
						// Keeps the file with the largest eight-digit number and deletes every
						// other match; on a tie the file already kept stays, so for numbers 11
						// then 12, file 11 is deleted and file 12 is kept.
						if(files.length > 1){
							// 只保留日期最新的升级文件
							for (int i = 1; i < files.length; i++) {
								File temp = files[i];
								String name = temp.getName().replace(".hex", "");
								String[] sp = name.split("_");
								if(Integer.parseInt(split[split.length-1]) < Integer.parseInt(sp[sp.length-1])){
									mFile.delete();
									mFile = temp;
									split = sp;
								}else{
									temp.delete();
								}
							}
						}
						// Stops when the HUD version is unknown, or when it has at least three
						// fields and its last field is at least the file's number; for example,
						// version A_B_00000012 with file 00000012 stops here.
						if(checkVersonable){
							String currentVersion = hudVerson;
							if(TextUtils.isEmpty(currentVersion)){
								return;
							}
							String vSplit[] = currentVersion.split("_");
							if(vSplit != null && vSplit.length >= 3 && (Integer.parseInt(split[split.length-1]) <= Integer.parseInt(vSplit[vSplit.length-1]))){
								return;
							}
						}
						// Goes on only if parsing gives at least one data block.
						McuPack packList = McuUtil.parseMcuFileContent(mFile);
						if(packList != null && packList.dataList.size() > 0){
							
							TCPMsgReceiver receiver = tcpThread.getReceiver();
							// Runs on the main looper. Message 0 resends the start command every
							// 500 ms, up to 20 sends. Message 1 sends one data block and message 2
							// sends the end command, each up to 3 sends. Each acknowledgement
							// removes the pending retry of its stage.
							final Handler mHandler = new Handler(Looper.getMainLooper()){
								int sendStartCmdTimes;
								int sendDataTimes;
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 0:
										// sendStartCmdTimes is never reset, so the start command
										// is sent at most 20 times in all, about 10 seconds of
										// retries.
										sendStartCmdTimes++;
										sendStartCmd(packList);
										if(sendStartCmdTimes<20){
											sendEmptyMessageDelayed(0, 500);
										}
										break;

									case 1:
										// arg1 1 marks the first send of a new block and restarts
										// the count; retries use arg1 2, so each block is sent at
										// most three times, 500 ms apart.
										if(msg.arg1 == 1){
											sendDataTimes = 0; 
										}
										sendDataTimes++;
										McuPackInfo obj = (McuPackInfo) msg.obj;
										sendData(obj);
										if(sendDataTimes<3){
											sendMessageDelayed(obtainMessage(1, 2, 2, obj), 500);
										}
										break;
									case 2:
										
										// Shares sendDataTimes with the data case; arg2 carries
										// the end address across the retries.
										if(msg.arg1 == 1){
											sendDataTimes = 0; 
										}
										sendDataTimes++;
										sendEndCmd(msg.arg2);
										if(sendDataTimes<3){
											sendMessageDelayed(obtainMessage(2, 2, msg.arg2, null), 500);
										}
										break;
									default:
										break;
									}
								};

								private void sendEndCmd(int endAddress) {
									byte[] addressb = DataConverter.intTo4Bytes(endAddress);
									sendMessageTCPPack(Cmd.CMD_END_UPDATE_MCU, -1, addressb );
								}

								// Payload: the first block's start address (4 bytes), the total
								// data length (4 bytes), then the device type in GB2312, which
								// makes 10 bytes for "C3".
								private void sendStartCmd(McuPack packList) {
									try {
										int startaddress = packList.dataList.get(0).startAddress;
										byte[] addressb = DataConverter.intTo4Bytes(startaddress);
										int length = packList.totalDataLengh;
										byte[] lenb = DataConverter.intTo4Bytes(length);
										byte[] mcub = deviceType.getBytes("GB2312");
										byte[] total = new byte[4+4+mcub.length];
										System.arraycopy(addressb, 0, total, 0, addressb.length);
										System.arraycopy(lenb, 0, total, 4, lenb.length);
										System.arraycopy(mcub, 0, total, 8, mcub.length);
										
										sendMessageTCPPack(Cmd.CMD_START_UPDATE_MCU, -1, total );
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}

								// Payload: the block's 4-byte start address followed by its hex
								// text turned into bytes by hexStringToBytes128.
								private void sendData(McuPackInfo obj) {
									byte[] start = DataConverter.intTo4Bytes(obj.startAddress);
									byte[] data = DataConverter.hexStringToBytes128(obj.data.toString());
									byte[] total = new byte[4+data.length];
									System.arraycopy(start, 0, total, 0, start.length);
									System.arraycopy(data, 0, total, 4, data.length);
									sendMessageTCPPack(Cmd.CMD_SEND_UPDATE_MCU_DATA, -1, total );
								}
							}; 
							// index is the next block to send; each acknowledgement cancels that
							// stage's retries whatever its status, and only status 0 moves the
							// update forward.
							if(receiver != null ){
								receiver.setUpdateCallback(new UpdateCallback() {
									int index;
									@Override
									public void callback(int cmd, int status) {
										Log.e("huddisplay", "UpdateCallback  cmd:"+cmd+"   status:"+status);
										
										// Status 0 sends block 0 and moves index to 1.
										if(cmd == Cmd.CMD_START_UPDATE_MCU_CBK){
											mHandler.removeMessages(0);
											if(status == 0){
												index = 0;
												McuPackInfo mpi = packList.dataList.get(index);
												mHandler.sendMessage(mHandler.obtainMessage(1,1,1, mpi));
												index++;
											}
										}else if(cmd == Cmd.CMD_SEND_UPDATE_MCU_DATA_CBK ){
											mHandler.removeMessages(1);
											if(status == 0){
												Log.e("huddisplay", "Update mcu send file progress totalSize:"+packList.dataList.size()+"   curIndex:"+index);
												// Progress is measured before the next block is
												// sent: with 4 blocks, the acknowledgement of block
												// 0 reports 25%. Once every block is acknowledged,
												// the end address is the first block's start plus
												// the total length.
												if(index < packList.dataList.size()){
													int progress = (int) (((float)index/packList.dataList.size())*100);
													for(TransFileListener listener : transFileListenerList){
														listener.progress(progress);
													}
													Log.e("huddisplay", "Update mcu send file datas");
													McuPackInfo mpi = packList.dataList.get(index);
													mHandler.sendMessage(mHandler.obtainMessage(1,1,1, mpi));
													index ++;
												}else{
													Log.e("huddisplay", "Update mcu send file datas finish!!!!");
													McuPackInfo mpi = packList.dataList.get(0);
													mHandler.sendMessage(mHandler.obtainMessage(2,1,mpi.startAddress+packList.totalDataLengh,null));
												}
											}
										}else if( cmd == Cmd.CMD_END_UPDATE_MCU_CBK){
											// The three reset commands are only queued on the
											// pool, so the disconnect broadcast and the finish
											// callbacks may run before they are written.
											mHandler.removeMessages(2);
											sendMessageTCPPack(Cmd.CMD_RESET_HUD, -1, null);
											sendMessageTCPPack(Cmd.CMD_RESET_HUD, -1, null);
											sendMessageTCPPack(Cmd.CMD_RESET_HUD, -1, null);
											sendDisconnectedHUDBroadcast();
											for(TransFileListener listener : transFileListenerList){
												listener.finish();
											}
										}
									}
								});
							}
								
								// The start command is sent even when no receiver exists; with no
								// callback set, it just runs out after its 20 sends.
								mHandler.sendEmptyMessage(0);
							
							
							
						}
					}
				}
			
			
			};
			
			
		}.start();
		
		
	}
	
	/**
     * 	发送数据到TCP
     */
    public void sendMessageTCPPack(byte[] data){
    	// Frames the segment with the next sequence byte and four zero reserve bytes, then writes
    	// it on the caller's thread. The sequence is cast to a byte, so 200 goes out as the byte
    	// value -56. A missing socket or an IOException is treated as a lost link.
    	try {
			byte seq = (byte) getSeq();
			byte[] reserve = new byte[4];
			byte[] msgData = DataPackegeFactory.makeMessage(DataPackgeDefine.VERSION_CHAR, seq, reserve, data);
			
			Socket socket = tcpThread.getSocket() ;
			
			if(socket != null){
				OutputStream outputStream = socket.getOutputStream();
				outputStream.write(msgData);
				outputStream.flush();
			}else{
				Log.e("huddisplay", "sendMessageTCPPack method socket is null");
				sendDisconnectedHUDBroadcast();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("huddisplay", "sendMessageTCPPack method socket IOException");
			sendDisconnectedHUDBroadcast();
		}
    }
    
    public void sendDisconnectedHUDBroadcast(){
    	// Clearing hudIP and hudVerson here also makes a later version-checked MCU update return
    	// early until a new version is set.
    	if(App.getApp() != null){
			if(isConnected){
				App.getApp().sendBroadcast(new Intent(Actions.ACTION_WIFI_DISCONNECT));
				isConnected = false;
				hudIP="";
				hudVerson = "";
				MainService.stopSynTimes();
			}
			
		}
    }
    protected int sendMessage(String host,int port,byte[] dataBytes){
    	// Returns the sequence byte widened back to int on success, and -1 on any failure.
    	byte seq = (byte) getSeq();
		byte[] reserve = new byte[4];
		byte[] msgData = DataPackegeFactory.makeMessage(DataPackgeDefine.VERSION_CHAR, seq, reserve, dataBytes);
		InetAddress byName = null;
		
		try {
			// An unknown host is only logged; byName stays null and the code below still uses it.
			byName = InetAddress.getByName(host);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			Log.e(TAG, "UdpNetCenter:   sendMessage() UnknownHostException FALL");
		}
		DatagramPacket packet = null;
		boolean isSocketException = false;
		DatagramSocket socket = receiveThread.getDatagramSocket();
		if(socket != null && !socket.isClosed()){
			try {
				packet = new DatagramPacket(msgData, msgData.length, byName, port);
				// The same datagram is sent three times; receiveUdpMsg on a receiver of this kind
				// drops the repeats by sequence.
				socket.send(packet);
				socket.send(packet);
				socket.send(packet);
				Log.e(TAG, "UdpNetCenter:   sendMessage() send packet");
				return seq;
				
			} catch (SocketException e) {
				e.printStackTrace();
				Log.e(TAG, "UdpNetCenter:   sendMessage() SocketException FALL");
				isSocketException = true;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "UdpNetCenter:   sendMessage() IOException FALL");
				isSocketException = true;
			} catch (Exception e) {
				e.printStackTrace();
				isSocketException = false;
				Log.e(TAG, "UdpNetCenter:   sendMessage() Exception FALL");
			}
		}
		// Only socket and I/O errors are reported; other exceptions, or a closed or missing
		// socket, just return -1.
		if(errorListener != null){
			if(isSocketException){
				errorListener.udpConnError();
			}
		}
		return -1;
    }
    
    public void receiveUdpMsg(Bundle data){
    	String host = data.getString(BUNDLE_HOST_IP);
		int port = data.getInt(BUNDLE_PORT,DataPackgeDefine.PORT);
		int seq = data.getInt(BUNDLE_SEQ);
		byte[] packetData = data.getByteArray(BUNDLE_DATA);
		// Only back-to-back repeats are dropped: the sequences 5, 5, 5, 6 are handled as 5 and
		// then 6.
		if(seq == receiveSeq){
			Log.e(TAG, "UdpNetCenter:   receiveUdpMsg() 重复的包");
			return;
		}
		receiveSeq = seq;
		Log.e(TAG, "UdpNetCenter:   receiveUdpMsg()");
		if(packetData != null && packetData.length > 0){
			DataSegDao dataSeg = DataPackegeFactory.parserDataSeg(packetData);
			
			if(dataSeg != null){
				switch (dataSeg.getCmd()) {
				
				// Records the sender as the TCP client address and replies with the received
				// sequence as decimal text, so a packet with sequence 7 is answered with "7".
				case Cmd.CMD_HANDSHAKE:
					//server搜索设备
					
					tcpThread.setClientIP(host);
					sendMessageUDPPack(host, port, Cmd.CMD_HANDSHAKE_ACK, -1, String.valueOf(seq));
					break;

				}
			}
		}
    }
    
    
    /**
     * Synchronized so pool tasks and other threads never get the same value from one step; the
     * values run 0, 1 and so on up to 255, then back to 0.
     */
    private synchronized int getSeq(){
    	if(sendSeq>=255){
    		sendSeq = 0;
		}else{
			++sendSeq;
		}
        return sendSeq;
    }
}
