package com.dorlenor.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the SDK needs no R class of its own.
 */
public class MResource {
	/**
	 * Returns 0 when the app has no such resource.
	 */
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
