/*
 * Phone-number and device helpers around a lazily created singleton. dealPhoneNumber strips
 * separators and one known dialing prefix, and setContactId builds on it to sort a number into -10
 * or -1 by its leading digits. isPhoneNum checks the raw first two digits, and getPhoneModel maps
 * manufacturer and model strings to a short tag.
 */
package com.dorlenor.util;

import android.content.Intent;
import android.os.Build;

/**
 * 
 * SimUtils
 */

public class SimUtils {

	private static SimUtils mInstance;

	/**
	 * 获取SimUtils实列
	 * 
	 * @return SimUtils
	 */
	public static SimUtils getInstance() {
		if (mInstance == null) {
			mInstance = new SimUtils();
		}
		return mInstance;
	}

	public void setLenvoIntent(Intent intent) {
		// checkSimType returns -1 here, so the extra is not added and the intent stays unchanged.
		int simId = checkSimType();
		if (simId > 0 && intent != null) {
			intent.putExtra("simId", simId);
		}
	}

	/**
	 * 获取型号
	 * 
	 * @return
	 */
	public String getPhoneModel() {
		String model = android.os.Build.MODEL;// system model
		String manufacturer = android.os.Build.MANUFACTURER;// 厂商
		// Matching is case-insensitive and by substring, so any model name containing the tag
		// matches.
		if (manufacturer.toLowerCase().indexOf("lenovo") >=0) {
			if (model.toLowerCase().indexOf("a750")>=0) {
				return "a750";
			}
			if (model.toLowerCase().indexOf("a60")>=0) {
				return "a60";
			}
		}else if (manufacturer.toLowerCase().indexOf("huawei") >= 0) {
			if (model.toLowerCase().indexOf("c8812")>=0) {
				return "c8812";
			}
		}
		return "unknow";
	}

	private int checkSimType() {
		return -1;
	}

	public static String dealPhoneNumber(String input) {
		// input must be non-null. Only the first matching prefix is removed: "+86 138-1234"
		// becomes "+861381234", then "1381234".
		input = input.replaceAll(" ", "");
		input = input.replaceAll("-", "");
		input = input.replaceAll("_", "");
		int length = input.length();
		if (input.startsWith("+86")) {
			return input.substring(3, length);
		} else if (input.startsWith("12593")) {
			return input.substring(5, length);
		} else if (input.startsWith("17951")) {
			return input.substring(5, length);
		} else if (input.startsWith("10193")) {
			return input.substring(5, length);
		} else if (input.startsWith("17909")) {
			return input.substring(5, length);
		}
		return input;
	}
	
	private static long setContactId(String inputNumber) {
		long contactId = -1;
		if (inputNumber != null) {
			inputNumber = dealPhoneNumber(inputNumber);
			int length = inputNumber.length();
			if (length >= 1) {
				if (inputNumber.startsWith("1")) {
					if (length >= 2) {
						// A number starting with 1 whose second digit is 0, 1, 2, 6, 7 or 9 gives
						// -10. The prefixes 13, 14, 15 and 18 keep -1, as does a lone "1".
						if (inputNumber.startsWith("10")
								|| inputNumber.startsWith("11")
								|| inputNumber.startsWith("12")
								|| inputNumber.startsWith("16")
								|| inputNumber.startsWith("17")
								|| inputNumber.startsWith("19")) {
							contactId = -10;
						} else if (inputNumber.startsWith("13")
								|| inputNumber.startsWith("14")
								|| inputNumber.startsWith("15")
								|| inputNumber.startsWith("18")) {
							contactId = -1;
						}
					}
				} else if (inputNumber.startsWith("9")) {
					contactId = -10;
				} else if (inputNumber.startsWith("0")) {
					contactId = -1;
				} else if (length >= 3) {
					if (inputNumber.startsWith("200")
							|| inputNumber.startsWith("300")
							|| inputNumber.startsWith("400")
							|| inputNumber.startsWith("600")
							|| inputNumber.startsWith("700")
							|| inputNumber.startsWith("800")) {
						contactId = -10;
					}
				}
			}
		}
		return contactId;
	}
	/**
	 * 判断是否为手机号
	 * @param mPhoneNumber
	 * @return boolean 
	 */
	public static boolean isPhoneNum(String mPhoneNumber){
		if (mPhoneNumber==null || mPhoneNumber.length() < 2) {
			return false;
		}
		 // Reads the raw string without dealPhoneNumber, so "+86138..." returns false.
		 String ss=mPhoneNumber.substring(0, 2);	
		 if (ss.equals("13")|| ss.equals("15") || ss.equals("18") || ss.equals("14")) {
			return true;
		}
		 return false;
	}
}
