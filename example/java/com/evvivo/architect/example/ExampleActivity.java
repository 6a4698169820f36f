/*
 * Shows an ArchitectView as the whole content of an Activity, starts it with the geo feature and
 * the back camera, and registers a plugin that logs the size and byte count of each frame it gets.
 * Each lifecycle callback calls the Activity's own first, then the matching ArchitectView method.
 */
package com.evvivo.architect.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;
import com.evvivo.architect.plugin.Frame;
import com.evvivo.architect.plugin.Plugin;

/**
 * An app's Activity that shows an ArchitectView, with a plugin that reads each camera frame it gets.
 */
public class ExampleActivity extends Activity {

	private static final String TAG = "ExampleActivity";
	private ArchitectView architectView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		architectView = new ArchitectView(this);
		setContentView(architectView);
		// Must run before registerPlugin below, since it creates the plugin manager that
		// registerPlugin uses.
		architectView.onCreate(new StartupConfiguration("example-key", StartupConfiguration.Features.Geo, StartupConfiguration.CameraPosition.BACK));
		architectView.registerPlugin(new Plugin() {
			@Override
			public void cameraFrameAvailable(final Frame frame) {
				// With a 12-bit-per-pixel preview such as NV21, a 320x240 frame logs 115200 bytes.
				Log.i(TAG, "plugin got a frame of " + frame.getSize().getWidth() + "x" + frame.getSize().getHeight() + ", " + frame.getData().length + " bytes");
			}
		});
		Log.i(TAG, "camera positions: " + String.join(", ", architectView.getAvailableCameraPositions()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		architectView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		architectView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		architectView.onDestroy();
	}

	public ArchitectView getArchitectView() {
		return architectView;
	}
}
