package com.evvivo.architect;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts of the device's screen.
 */
final class DeviceUtils {

	private DeviceUtils() {
	}

	static boolean isLandscape(final Context context) {
		// Square and undefined orientations count as not landscape.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The camera's horizontal angle runs along the sensor's long side, the screen's height in portrait and its width
	 * in landscape: in landscape the screen's vertical field of view is the camera's vertical one.
	 */
	static boolean prefersVerticalFieldOfView(final Context context) {
		return isLandscape(context);
	}
}
