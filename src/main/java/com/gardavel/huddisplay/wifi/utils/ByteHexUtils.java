/*
 * Converts bytes to and from ASCII hex text held in byte arrays: hexMap turns each nibble into an
 * uppercase digit code, high nibble first, and reversehexMap turns each code pair back into one
 * byte. getInt reads four such pairs as a little-endian int. bytes2hex instead builds a lowercase,
 * space-separated String.
 */
package com.gardavel.huddisplay.wifi.utils;

import java.util.HashMap;

public class ByteHexUtils {
	
	 private static HashMap<Byte,Byte> hexMap = new HashMap<Byte,Byte>();
	 /**
	  * Has no lowercase keys, so only uppercase hex codes decode.
	  */
	 private static HashMap<Byte,Byte> reversehexMap = new HashMap<Byte,Byte>();
	 
	 static{
		 hexMap.put((byte)0, (byte)0x30);
		 hexMap.put((byte)1, (byte)0x31);
		 hexMap.put((byte)2, (byte)0x32);
		 hexMap.put((byte)3, (byte)0x33);
		 hexMap.put((byte)4, (byte)0x34);
		 hexMap.put((byte)5, (byte)0x35);
		 hexMap.put((byte)6, (byte)0x36);
		 hexMap.put((byte)7, (byte)0x37);
		 hexMap.put((byte)8, (byte)0x38);
		 hexMap.put((byte)9, (byte)0x39);
		 hexMap.put((byte)10, (byte)0x41);
		 hexMap.put((byte)11, (byte)0x42);
		 hexMap.put((byte)12, (byte)0x43);
		 hexMap.put((byte)13, (byte)0x44);
		 hexMap.put((byte)14, (byte)0x45);
		 hexMap.put((byte)15, (byte)0x46);
		 
		 reversehexMap.put((byte)0x30,(byte)0);
		 reversehexMap.put((byte)0x31,(byte)1);
		 reversehexMap.put((byte)0x32,(byte)2);
		 reversehexMap.put((byte)0x33,(byte)3);
		 reversehexMap.put((byte)0x34,(byte)4);
		 reversehexMap.put((byte)0x35,(byte)5);
		 reversehexMap.put((byte)0x36,(byte)6);
		 reversehexMap.put((byte)0x37,(byte)7);
		 reversehexMap.put((byte)0x38,(byte)8);
		 reversehexMap.put((byte)0x39,(byte)9);
		 
		 reversehexMap.put((byte)0x41,(byte)10);
		 reversehexMap.put((byte)0x42,(byte)11);
		 reversehexMap.put((byte)0x43,(byte)12);
		 reversehexMap.put((byte)0x44,(byte)13);
		 reversehexMap.put((byte)0x45,(byte)14);
		 reversehexMap.put((byte)0x46,(byte)15);
	 }
	
	public static byte getByteHigh4Bit(byte bt){
		// Masking before the shift keeps the result in 0–15 even for negative bytes, e.g.
		// (byte)0xC5 gives 12.
		return (byte) ((bt & 0xF0)>>4);
		
	}
	
	public static byte getByteLow4Bit(byte bt){
		return (byte) (bt & 0x0F);
	}
	
	/**
	 * Output is twice the input length; 0x3C becomes the codes for '3' then 'C'.
	 */
	public static byte[] byteTo2Bytes(byte[] bytes){
		int len = bytes.length;
		int offset = 0;
		byte[] temp = new byte[len*2];
		for(int i = 0;i<len;i++){
			temp[offset] = hexMap.get(ByteHexUtils.getByteHigh4Bit(bytes[i])); 
			offset++;
			temp[offset] = hexMap.get(ByteHexUtils.getByteLow4Bit(bytes[i]));
			offset++;
		}
		return temp;
	}
	
	public static byte twoBytesToByte(byte byte1,byte byte2){
		// A code not in reversehexMap makes get return null, and unboxing it throws
		// NullPointerException.
		return (byte) ((reversehexMap.get(byte1) << 4) | reversehexMap.get(byte2));
	}
	
	public static int getInt(byte[] ary,int offset){
    	// Consumes eight codes from offset, first pair lowest, so "78563412" gives 0x12345678;
    	// masks stop signed bytes sign-extending.
    	return twoBytesToByte(ary[offset+0],ary[offset+1]) & 0x000000FF | (twoBytesToByte(ary[offset+2],ary[offset+3]) << 8) & 0x0000FF00 |
    		((twoBytesToByte(ary[offset+4],ary[offset+5]) << 16) & 0x00FF0000) | ((twoBytesToByte(ary[offset+6],ary[offset+7]) << 24) & 0xFF000000);
    }
	
	public static byte[] getBytes(byte[] bytes) {
		// An odd trailing code is ignored.
		byte[] b = new byte[bytes.length / 2];
		int offset = 0;
		for (int i = 0; i < bytes.length/2; i++) {
			b[i] = twoBytesToByte(bytes[offset],bytes[offset + 1]);
			offset = offset + 2;
		}
		return b;

	}
	
	public static String bytes2hex(byte[] bytes){
		StringBuilder sb = new StringBuilder();
		String tmp = null;
		
		for(byte b : bytes){
			// & 0xff keeps negative bytes to two digits; every entry, last included, gets a
			// trailing space.
			tmp = Integer.toHexString(b & 0xff);
			
			if (tmp.length()==1){
				tmp = "0" + tmp;
			}
			
			sb.append(tmp).append(" ");
			
		}
		
		return sb.toString();
	}
}
