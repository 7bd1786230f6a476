/*
 * Parsed MCU image: padded byte total and its data packs in file order.
 */
package com.gardavel.huddisplay.update;

import java.util.ArrayList;

public class McuPack {

	/**所有数据的字节数，按128字节对齐*/
	public int totalDataLengh;
	public ArrayList<McuPackInfo> dataList = new ArrayList<McuPackInfo>(); 
	
}
