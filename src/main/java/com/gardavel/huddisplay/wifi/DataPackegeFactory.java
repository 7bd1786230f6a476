/*
 * Builds and parses the byte frames exchanged with the display. makeMessage wraps a payload in a
 * frame: two head bytes, version, sequence, four reserve bytes, a 2-byte length, a CRC byte over
 * those ten bytes, then the payload, its CRC byte and an end byte. makeDataSeg builds the payload
 * itself as command, type and length fields followed by data, and parserDataSeg reads that layout
 * back.
 */
package com.gardavel.huddisplay.wifi;

import com.gardavel.huddisplay.dao.DataSegDao;
import com.gardavel.huddisplay.wifi.utils.DataChecker;
import com.gardavel.huddisplay.wifi.utils.DataConverter;
import com.gardavel.huddisplay.wifi.utils.DataPackgeDefine;

public class DataPackegeFactory {
	public static byte[] makeMessage(byte ver, byte seq, byte[] reserve, byte[] data){
		int dataLength = 0;
		byte[] msg;
		if(data != null && data.length > 0){
			dataLength = data.length;
			// Example: a 5-byte payload gives 2+1+1+4+2+1+5+1+1 = 18 bytes; with no payload the
			// frame is 12 bytes and has no data CRC.
			msg = new byte[2+1+1+4+2+1+dataLength+1+1];
		} else {
			msg = new byte[2+1+1+4+2+1+1];
		}

		int offset = 0;
		msg[0] = DataPackgeDefine.HEAD_CHAR_1;
		msg[1] = DataPackgeDefine.HEAD_CHAR_2;
		offset += 2;
		msg[offset] = ver;
		offset ++;
		msg[offset] = seq;
		offset ++;
		// reserve must not be null; a shorter array leaves the remaining reserve bytes zero, since
		// new arrays start zeroed.
		System.arraycopy(reserve, 0, msg, offset, reserve.length);
		offset += 4;

		byte[] dataLengthByte = DataConverter.intTo2Bytes(dataLength);
		System.arraycopy(dataLengthByte, 0, msg, offset, dataLengthByte.length);
		offset += 2;

		byte headCrc = DataChecker.getCRCCheckByte(msg, 0, 2+1+1+4+2);
		msg[offset] = headCrc;
		offset += 1;

		if(dataLength>0){
			System.arraycopy(data, 0, msg, offset,  dataLength);
			// Points at the data CRC slot, index 11 plus the payload length.
			offset = 2+1+1+4+2+1+dataLength;
			byte dataCrc = DataChecker.getCRCCheckByte(data, 0, dataLength);
			msg[offset] = dataCrc;
			offset += 1;
		}

		msg[offset] = DataPackgeDefine.END_CHAR;

		return msg;
	}

	public static byte[] makeDataSeg(int cmd, int type, byte[] data){
		int dataLength = 0;
		byte[] msg;
		if(data != null && data.length > 0){
			dataLength = data.length;
			msg = new byte[2+2+2+dataLength];
		} else {
			msg = new byte[2+2+2];
		}

		int offset = 0;
		byte[] cmdByte = DataConverter.intTo2Bytes(cmd);
		System.arraycopy(cmdByte, 0, msg, offset, cmdByte.length);
		offset += 2;

		byte[] typeByte = DataConverter.intTo2Bytes(type);
		System.arraycopy(typeByte, 0, msg, offset, typeByte.length);
		offset += 2;

		byte[] dataLengthByte = DataConverter.intTo2Bytes(dataLength);
		System.arraycopy(dataLengthByte, 0, msg, offset, dataLengthByte.length);
		offset += 2;

		if (dataLength>0) {
			System.arraycopy(data, 0, msg, offset,  dataLength);
		}

		return msg;
	}

	public static DataSegDao parserDataSeg(byte[] data) {
		DataSegDao dataSeg = null;

		if (data != null && data.length >= 6) {
			dataSeg =  new DataSegDao();
			int offset = 0;
			int cmd = DataConverter.getShort(data, offset);
			offset += 2;
			dataSeg.setCmd(cmd);

			int type = DataConverter.getShort(data, offset);
			offset += 2;
			dataSeg.setType(type);

			// getShort is signed, so a length of 0x8000 or more reads as negative and no data is
			// set; the result then carries only cmd and type.
			int len = DataConverter.getShort(data, offset);
			offset += 2;
			if (len > 0) {
				byte[] d = new byte[len];
				System.arraycopy(data, offset,  d, 0, len);
				dataSeg.setData(new String(d));
			}
		}

		return dataSeg;
	}
}
