/*
 * Checks the util helpers under Robolectric by their visible results. An account saved by QwayData
 * shows up in the MainListData singleton, and vibration settings reach the shadowed system
 * vibrator. SimUtils cleans dialled numbers, tests mobile prefixes and maps the device build to a
 * model name. The helpers are static or singletons, so results can depend on state they keep
 * between calls.
 */
package com.dorlenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.dorlenor.ui.dataitem.UserInfoItem;
import com.dorlenor.ui.database.MainListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The Robolectric runner lets Activity, Vibrator and Build run on the JVM, with shadows to read
 * back what the code did.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void preservationStoresTheSipAccount() {
		QwayData.preservation("1001", "pw", "sip.example");
		UserInfoItem user = MainListData.getInstance().getmUserInfoItem();
		assertEquals("1001", user.getmFaceTimeNo());
		assertEquals("pw", user.getmSipPsd());
		assertEquals("sip.example", user.getmSipServer());
		assertEquals("1.0.0", QwayData.getVersionNumber());
	}

	@Test
	public void vibratorBuzzesForTheStoredTimeAndPatterns() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		// The duration is stored here and used only when QwayPhone.Vibrator runs, so this call
		// must come first.
		QwayCall.CallVibrator(true, 300L);
		QwayPhone.Vibrator(activity);
		assertEquals(300, vibrator.getMilliseconds());
		long[] pattern = {100, 200, 300};
		VibratorUtil.VibrateS(activity, pattern, true);
		assertArrayEquals(pattern, vibrator.getPattern());
		// Repeat true makes the pattern loop from index 1, while false gives -1, Android's value
		// for no repeat.
		assertEquals(1, vibrator.getRepeat());
		VibratorUtil.VibrateS(activity, pattern, false);
		assertEquals(-1, vibrator.getRepeat());
	}

	@Test
	public void dealPhoneNumberDropsSeparatorsAndOnePrefix() {
		assertEquals("1380000", SimUtils.dealPhoneNumber("+86 138-0000"));
		assertEquals("13800001111", SimUtils.dealPhoneNumber("17951_138 0000 1111"));
		// Only one leading prefix is dropped, so the rest, which starts with the same digits,
		// stays whole.
		assertEquals("1259313800", SimUtils.dealPhoneNumber("12593" + "1259313800"));
		assertEquals("07551234", SimUtils.dealPhoneNumber("0755-1234"));
	}

	@Test
	public void isPhoneNumChecksTheMobilePrefix() {
		assertTrue(SimUtils.isPhoneNum("13912345678"));
		// A full length is not needed: "14" passes, while "1" and a number starting "12" fail, and
		// null yields false rather than throwing.
		assertTrue(SimUtils.isPhoneNum("14"));
		assertFalse(SimUtils.isPhoneNum("12345678901"));
		assertFalse(SimUtils.isPhoneNum("1"));
		assertFalse(SimUtils.isPhoneNum(null));
	}

	@Test
	public void phoneModelAndSimIntent() {
		ShadowBuild.setManufacturer("LENOVO");
		ShadowBuild.setModel("Lenovo A750e");
		assertEquals("a750", SimUtils.getInstance().getPhoneModel());
		ShadowBuild.setManufacturer("HUAWEI");
		ShadowBuild.setModel("HUAWEI C8812");
		assertEquals("c8812", SimUtils.getInstance().getPhoneModel());
		// The manufacturer is still HUAWEI, and an A750 model under it gives "unknow", so the
		// model is matched per manufacturer.
		ShadowBuild.setModel("HUAWEI A750");
		assertEquals("unknow", SimUtils.getInstance().getPhoneModel());
		Intent intent = new Intent();
		SimUtils.getInstance().setLenvoIntent(intent);
		// With a HUAWEI build set, setLenvoIntent adds no simId extra.
		assertFalse(intent.hasExtra("simId"));
	}
}
