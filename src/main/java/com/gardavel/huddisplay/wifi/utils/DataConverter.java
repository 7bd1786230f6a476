package com.gardavel.huddisplay.wifi.utils;

/**
 * 数据转换类
 */
public class DataConverter {
	/**
	 * 字节数组转换为整型数据
	 * 
	 * @param ary
	 *            字节数组
	 * @return 整型数
	 */
	public static int getInt(byte[] ary,int offset) {
		// Little-endian. The masks remove the sign extension from byte promotion. For example,
		// {0x01, 0x02, 0, 0} gives 0x0201 = 513.
		return (ary[offset+0] & 0xFF) | ((ary[offset+1] << 8) & 0xFF00)
				| ((ary[offset+2] << 16) & 0xFF0000) | ((ary[offset+3] << 24) & 0xFF000000);
	}
	
	/**
	 * 字节数组转换为短整型
	 * 
	 * @param ary
	 *            字节数组
	 * @param pos
	 *            开始转换位置
	 * @return 短整型
	 */
	public static short getShort(byte[] ary, int pos) {
		return (short) ((ary[pos] & 0xFF) | ((ary[pos + 1] << 8) & 0xFF00));
	}
	
	
	/**
	 * 整型数据转换为字节数组
	 * 
	 * @param src
	 *            整型数据
	 * @return 字节数组
	 */
	public static byte[] intTo4Bytes(int src) {
		byte[] dst = new byte[4];
		// Little-endian, the inverse of getInt. For example, 513 gives {0x01, 0x02, 0, 0}.
		dst[3] = (byte) ((src & 0xFF000000) >> 24);
		dst[2] = (byte) ((src & 0x00FF0000) >> 16);
		dst[1] = (byte) ((src & 0x0000FF00) >> 8);
		dst[0] = (byte) ((src & 0x000000FF));
		return dst;
	}

	/**
	 * Bits above 16 are dropped. For example, 65537 gives {0x01, 0x00}.
	 */
	public static byte[] intTo2Bytes(int src){
		byte[] dst = new byte[2];
		dst[0] = (byte)(src & 0x000000FF); 
		dst[1] = (byte)((src & 0x0000FF00) >> 8);
		return dst;
	}
	
	/**
	 * 长整型数据转换为8字节数组，采用低位在前的方式！
	 * 
	 * @param src
	 *            长整型数据
	 * @return 字节数组
	 */
	public static byte[] longToBytes(long src) {
		// Little-endian, read back by bytes2long. getLong reads big-endian order and does not
		// match it.
		byte[] dst = new byte[8];
		for (int i = 0; i < 8; i++) {
			dst[i] = (byte) (src & 0xFF);
			src >>= 8;
		}
		return dst;
	}

	/**
	 * 字节数组转长整型
	 * @param b
	 * @return
	 */
	public static long bytes2long(byte[] b) {
        long res=0;
        for(int i=0;i<8;i++) {
            long temp = b[i] & 0xff;
            temp <<= (8*i);
            res |= temp;
        }
        return res;
    }

	/**
	 * 将long值写入byte数组
	 * @param x
	 */
	//底位在后
	public static void long2Byte(byte[] bytes, long x) {
		// Big-endian. bytes needs at least 8 elements, and getLong reads it back.
		bytes[0] = (byte) (x >> 56);
		bytes[1] = (byte) (x >> 48);
		bytes[2] = (byte) (x >> 40);
		bytes[3] = (byte) (x >> 32);
		bytes[4] = (byte) (x >> 24);
		bytes[5] = (byte) (x >> 16);
		bytes[6] = (byte) (x >> 8);
		bytes[7] = (byte) (x >> 0);
	}
	
	/**
	 * 将8位byte[]化为 long值
	 * @param bytes
	 * @param offset
	 * @return
	 */
	//与long2Byte(byte[] bytes, long x)对应
	public static long getLong(byte[] bytes, int offset) { 
		return (0xffL & (long) bytes[offset + 0]) << 56 
				| (0xffL & (long) bytes[offset + 1]) << 48 
				| (0xffL & (long) bytes[offset + 2]) << 40 
				| (0xffL & (long) bytes[offset + 3]) << 32 
				| (0xffL & (long) bytes[offset + 4]) << 24
				| (0xffL & (long) bytes[offset + 5]) << 16 
				| (0xffL & (long) bytes[offset + 6]) << 8 
				| (0xffL & (long) bytes[offset + 7]) << 0; 
		} 
	
	
	
	/**
	 * 获取字节数组中的一部分生成一个新的数组
	 * 
	 * @param src
	 *            源字节数组
	 * @param begin
	 *            开始位置
	 * @param count
	 *            需要的获取的数据长度
	 * @return 字节数组
	 */

	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = null;
		// A count <= 0 returns null, not an empty array.
		if(count <= 0){
			bs = null;
		}else{
			bs = new byte[count];
			for (int i = begin; i < begin + count; i++){
				bs[i - begin] = src[i];
			}
		}
		return bs;
	}
	
	/**
	 * 将double类型数据转换为字节数组
	 * 
	 * @param data
	 *            double类型数据
	 * @return
	 */
	public static byte[] double2Byte(double data) {
		// 将double类型数据转换为long
		long intBits = Double.doubleToLongBits(data);
		// 将long转换为字节数组
		return longToBytes(intBits);
	}		
	    /**  
	       *  将16进制的字符串转为长度为128的byte[]
	      */
	public static byte[] hexStringToBytes128(String hexString) {	      
      if (hexString == null || hexString.equals("")) 	      
      {	          
    	  return null;	      
      }
      hexString = hexString.toUpperCase();
      int length = hexString.length() / 2;
      char[] hexChars = hexString.toCharArray();	      
      // The result is always 128 bytes, and the unused tail stays zero. More than 256 digits
      // throws, and an odd last digit is ignored. For example, "0A1" gives d[0] = 0x0A.
      byte[] d = new byte[128];
      for (int i = 0; i < length; i++)
      {
    	  int pos = i * 2;
          d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos+1]));	      
      }
      return d;
	}
	    /**
	       * Convert char to byte
	       * 
	       * @param c
	       *            char
	       * @return byte
	      */
      public static byte charToByte(char c) 
      {	      
    	  // Returns -1 for any character outside the 16 uppercase digits, which is why the input
    	  // is uppercased first.
    	  return (byte) "0123456789ABCDEF".indexOf(c);	  
      }          
}
