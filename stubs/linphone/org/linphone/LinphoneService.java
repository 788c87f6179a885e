// Stand-in for Linphone's phone service: a plain Android Service that starts and ends the
// LinphoneManager stand-in, so the SDK's code can run; no SIP or audio.
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LinphoneService extends Service {
	private static volatile boolean ready;

	/** True from onCreate until onDestroy. */
	public static boolean isReady() { return ready; }

	@Override
	public void onCreate() {
		super.onCreate();
		LinphoneManager.create();
		ready = true;
	}

	@Override
	public void onDestroy() {
		ready = false;
		LinphoneManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }
}
