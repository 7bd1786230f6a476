package com.gardavel.huddisplay.wifi.utils;

/**
 * 数据校验函数
 */
public class DataChecker {
	
	/**
	 * 数据校验
	 * 校验方法：所有数据按照字节异或后的结果就是校验字节
	 * @return 如果通过返回true
	 */
	public static boolean checkDataIsComplete(byte[] data, int offset, long length, byte CRCCheckCode){
		boolean result = false;
		
		if(data != null){
			
			byte tmpByte = data[offset];
			
			// length is an end index, not a count: the XOR covers data[offset] up to
			// data[length-1]. data[offset] is always read, so an empty array throws.
			for(int i = offset + 1;i < length;i++){
				tmpByte = (byte) (data[i] ^ tmpByte);
			}
			
			if(tmpByte == CRCCheckCode){
			    result = true;
			}
		}
		
		return result;
	}
	
	public static boolean checkDataIsComplete2(byte[] data, int offset, long length, byte CRCCheckCode){
		boolean result = false;
		
		if(data != null){
			
			// Each pair of codes is decoded to one byte before the XOR. length is an end index
			// into the codes, as in checkDataIsComplete.
			byte tmpByte = ByteHexUtils.twoBytesToByte(data[offset], data[offset+1]);
			
			for(int i = offset + 2;i < length;i+=2){
				tmpByte = (byte) (ByteHexUtils.twoBytesToByte(data[i], data[i+1]) ^ tmpByte);
			}
			
			if(tmpByte == CRCCheckCode){
			    result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 帧头数据校验
	 * 前4字节异或后与第5字节比较；数据为空或长度小于5时不进行校验
	 * @param data 要校验的数据
	 * @param length 要校验的数据的长度
	 * @return 异或结果与第5字节相同时返回false,否则返回true
	 */
	public static boolean checkDataHeadIsComplete(byte[] data, int length){
		// The result is inverted: false when the XOR of bytes 0 to 3 equals byte 4, and true on a
		// mismatch, on null, or when length is under 5.
		boolean result = false;
		if(data!= null && length >= 5){
			byte tmpByte = data[0];
			for(int i = 1;i < 4;i++){
				tmpByte = (byte) (data[i] ^ tmpByte);
			}
			System.out.printf("%02x ",tmpByte);
			System.out.printf("%02x ",data[4]);
			if(tmpByte == data[4]){
				return result;
			}
		}
		return true;
	}
	
	/**
	 * 获取指定数据的校验码
	 * @param data 要校验的数据
	 * @param length 要校验数据的长度
	 * @return 校验码字节
	 */
	public static byte getCRCCheckByte(byte[] data, int offset,int length){
		// Uses the same end-index rule as checkDataIsComplete, so both agree for the same
		// arguments. Null input or length <= 0 gives 0.
		if(data!= null && length >0){
			byte b = data[offset];
			for(int i = offset + 1;i < length;i++){
				b = (byte) (data[i] ^ b);
			}
			return b;
		}
		
		return 0;
	}
	
}
