/*
 * Parses an Intel HEX text file into an McuPack. readMcuFile loads every line. parseMcuFileContent
 * checks each record's checksum, tracks the upper address from type 04 records, groups type 00
 * data into packs of about PACK_SIZE characters, and stops at the type 01 end record. It then pads
 * the byte total up to a multiple of 128. A missing or unreadable file, an empty file, or any bad
 * checksum gives null.
 */
package com.gardavel.huddisplay.update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class McuUtil {

	/**单位 十六进制字符，即128 byte*/
	public static final int PACK_SIZE = 128 * 2;
	
	private static ArrayList<String> readMcuFile(File hexFile) {
		ArrayList<String> dataList = new ArrayList<String>();
		try (BufferedReader buff = new BufferedReader(new FileReader(hexFile))) {
			String line = "";
			while ((line = buff.readLine()) != null) {
				dataList.add(line);
			}
		} catch (FileNotFoundException e) {
			// A missing file leaves the list empty, and parseMcuFileContent turns an empty list
			// into null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a file read only in part is not parsed
			dataList = null;
		}
		return dataList;
	}
	
	/**解析mcu数据*/
	public static McuPack parseMcuFileContent(File hexFile) {
		ArrayList<String> mcuDataContent = readMcuFile(hexFile);
		if (mcuDataContent == null) {
			return null;
		}
		
		if (mcuDataContent.size() > 0) {
			McuPack mcuPack = new McuPack();

			String endAddressHigh8Bit = "";
			int totalDataLength = 0;
			McuPackInfo dataTemp = null;
			int lengthTemp = 0;
			
			for(int i = 0; i < mcuDataContent.size(); i++) {
				String originStr = mcuDataContent.get(i);
				// With the colon removed, a record is hex pairs for byte count, a four-digit
				// address, type, data and checksum. For example, :0100000041BE gives length 2,
				// address 0000, type 00, data 41 and checksum BE. length counts hex characters, so
				// it is twice the byte count.
				originStr = originStr.replace(":", "");
				
				int loc = 0;
				int length = Integer.parseInt(originStr.substring(loc, loc + 2), 16) * 2;
				loc += 2;
				String endAddressLow8Bit = originStr.substring(loc, loc + 4);
				loc += 4;
				String dataType = originStr.substring(loc, loc + 2);
				loc += 2;
				String dataStr = originStr.substring(loc, loc + length);
				loc += length;
				String checksumTemp = originStr.substring(loc, loc + 2);
				
				int checksum = 0;
				// Every byte before the checksum is summed, and adding the checksum must give 0
				// mod 256. In the example, 01+00+00+00+41 is 66 and BE is 190, so the total is 256
				// and the record passes. One bad record rejects the whole file.
				for (int j = 0; j < originStr.length() - 2; j+=2) {
					int portion = Integer.parseInt(originStr.substring(j, j + 2), 16);
					checksum += portion;
				}
				checksum = (checksum % 256);
				checksum = (Integer.parseInt(checksumTemp, 16) + checksum) % 256;
				if (checksum != 0) {
					return null;
				}
				
				if("04".equals(dataType)) {
					// 获取高8位地址
					endAddressHigh8Bit = dataStr;
				} else if("01".equals(dataType)) {
					//16进制数据文件结束
					break;
				} else if("00".equals(dataType)){
					//找到16进制数据，判断是否需要新建包
					if (lengthTemp >= PACK_SIZE) {
						// A pack is closed only after it holds at least PACK_SIZE characters, and
						// this is checked before the next record is added. With 24-byte records,
						// the sixth record takes a pack to 144 bytes before a new pack starts.
						lengthTemp = 0;
					}
					
					totalDataLength += length;
					if (lengthTemp == 0) {
						// The start address is the data of the last type 04 record followed by
						// this record's four digits. Before any 04 record, it is just the four
						// digits.
						String endAddress = endAddressHigh8Bit + endAddressLow8Bit;
						dataTemp = new McuPackInfo();
						dataTemp.startAddress = Integer.parseInt(endAddress, 16);
						mcuPack.dataList.add(dataTemp);
					}
					
					// 累计当前包的长度
					lengthTemp += length;
					dataTemp.data.append(dataStr);
					String lastAddress = endAddressHigh8Bit + endAddressLow8Bit;
					// endAddress is the address of the last record added to this pack, not of its
					// last byte.
					dataTemp.endAddress = Integer.parseInt(lastAddress, 16);
				}
			}
			// Hex characters are halved into bytes, then rounded up to a multiple of 128. For
			// example, 300 bytes leave a remainder of 44, so 84 are added to give 384.
			mcuPack.totalDataLengh = totalDataLength / 2;
			int temp = mcuPack.totalDataLengh % 128;	// 128byte对齐
			if (temp > 0) {
				mcuPack.totalDataLengh += (128 - temp);
			}
			mcuDataContent.clear();
			return mcuPack;
		}
		return null;
	}
	
	
}
