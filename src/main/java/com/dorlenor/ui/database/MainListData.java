/*
 * Lazily makes one shared instance holding one UserInfoItem, which callers read and change in
 * place.
 */
package com.dorlenor.ui.database;

import com.dorlenor.ui.dataitem.UserInfoItem;

/**
 * Process-wide holder of the signed-in member's data.
 */
public class MainListData {
	private static MainListData mInstance;
	private UserInfoItem mUserInfoItem = new UserInfoItem();

	/**
	 * Synchronized so two first calls cannot make two instances.
	 */
	public static synchronized MainListData getInstance() {
		if (mInstance == null)
			mInstance = new MainListData();
		return mInstance;
	}

	public UserInfoItem getmUserInfoItem() {
		return mUserInfoItem;
	}
}
