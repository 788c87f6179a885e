/*
 * Writes SIP credentials into the shared user info item and reports a fixed SDK version string.
 */
package com.dorlenor.util;

import com.dorlenor.ui.database.MainListData;

/**
 * 
 * 企网的数据作用类 
 */
public class QwayData {
	
	/**
	 * 存每个SDK的对应信息
	 * @param sipNumber
	 * @param sipPassword
	 * @param sipaddress
	 */
	public static void preservation (String sipNumber,String sipPassword,String sipaddress) {
		// Overwrites the same fields that QwayPhone's login and server lookup set.
		MainListData.getInstance().getmUserInfoItem().setmFaceTimeNo(sipNumber);	
		MainListData.getInstance().getmUserInfoItem().setmSipServer(sipaddress);	
		MainListData.getInstance().getmUserInfoItem().setmSipPsd(sipPassword);
	}

	public static String getVersionNumber() {
		return "1.0.0";
	}

}
