/*
 * Checks how the architect view uses the device sensors, fed through Device's simulated sensor
 * manager. With the Geo feature an OrientationManager listens to the accelerometer and
 * magnetometer only while the view is resumed. The tests also check accuracy forwarding to
 * registered listeners only, deduplicated orientation reports, and that setLocation accepts
 * locations with and without altitude. orientationManager() finds the registered manager among the
 * sensor manager's listeners, and its null result is what tells the tests that nothing is
 * registered.
 */
package com.evvivo.architect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.OrientationEventListener;

import com.evvivo.tools.listener.OrientationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {

	/**
	 * Standard gravity in m/s². A reading of G on one axis stands for the device at rest with that
	 * axis pointing up.
	 */
	private static final float G = 9.81f;

	@Before
	public void setUp() {
		Device.install();
	}

	/**
	 * Returns the first registered listener that is an OrientationManager, or null when none is
	 * registered.
	 */
	private static OrientationManager orientationManager() {
		for (final SensorEventListener listener : shadowOf(Device.sensorManager()).getListeners()) {
			if (listener instanceof OrientationManager) {
				return (OrientationManager) listener;
			}
		}
		return null;
	}

	@Test
	public void withGeoTheSensorsFeedTheCoreWhileResumed() {
		final ArchitectView view = Device.view(new StartupConfiguration("key", StartupConfiguration.Features.Geo));
		view.onResume();
		final OrientationManager orientationManager = orientationManager();
		assertTrue(shadowOf(Device.sensorManager()).hasListener(orientationManager, Device.sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)));
		Device.sense(Sensor.TYPE_ACCELEROMETER, 0, G, 0);
		Device.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
		view.onPause();
		// Pausing unregisters the manager from the sensor manager.
		assertNull(orientationManager());

		final ArchitectView withoutGeo = Device.view(new StartupConfiguration("key", StartupConfiguration.Features.Tracking2D));
		withoutGeo.onResume();
		// With only Tracking2D, resuming registers no OrientationManager at all.
		assertNull(orientationManager());
	}

	@Test
	public void compassAccuracyReachesTheRegisteredListenersOnly() {
		final ArchitectView view = Device.view(new StartupConfiguration("key", StartupConfiguration.Features.Geo));
		final List<Integer> registered = new ArrayList<Integer>();
		final List<Integer> unregistered = new ArrayList<Integer>();
		final ArchitectView.SensorAccuracyChangeListener gone = unregistered::add;
		view.registerSensorAccuracyChangeListener(registered::add);
		view.registerSensorAccuracyChangeListener(gone);
		view.unregisterSensorAccuracyChangeListener(gone);
		view.onResume();
		// The accelerometer's accuracy change is not expected to be forwarded. Only the
		// magnetometer's value 1 reaches the still-registered listener.
		orientationManager().onAccuracyChanged(Device.sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);
		orientationManager().onAccuracyChanged(Device.sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 1);
		assertEquals(Arrays.asList(1), registered);
		assertTrue(unregistered.isEmpty());
	}

	@Test
	public void aTurnOfTheDeviceReachesTheOrientationListenerOnce() throws Exception {
		final ArchitectView view = Device.view(new StartupConfiguration("key", StartupConfiguration.Features.Geo));
		final List<Integer> orientations = new ArrayList<Integer>();
		// serviceManager is a private field of ArchitectView, read by reflection.
		final ServiceManager serviceManager = (ServiceManager) Device.field(ArchitectView.class, "serviceManager").get(view);
		serviceManager.setExternalOrientationListener(new OrientationEventListener(view.getContext()) {
			@Override
			public void onOrientationChanged(final int orientation) {
				orientations.add(orientation);
			}
		});
		view.onResume();
		Device.createSurface(view);
		Device.sense(Sensor.TYPE_ACCELEROMETER, 0, G, 0);
		Device.sense(Sensor.TYPE_ACCELEROMETER, 0.5f, G, 0);
		Device.sense(Sensor.TYPE_ACCELEROMETER, G, 0, 0);
		Device.sense(Sensor.TYPE_ACCELEROMETER, G, 0.5f, 0);
		Device.sense(Sensor.TYPE_ACCELEROMETER, G, 1, 0);
		Device.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, G); // lying flat
		Device.sense(Sensor.TYPE_ACCELEROMETER, -G, 0, 0);
		Device.sense(Sensor.TYPE_ACCELEROMETER, -G, 0.5f, 0);
		// Gravity on y gives 0, gravity on +x gives 270 and gravity on -x gives 90. Small tilts
		// that keep the same orientation, and lying flat, add no report.
		assertEquals(Arrays.asList(0, 270, 90), orientations);
	}

	@Test
	public void locationsGoToTheCoreWithOrWithoutAltitude() {
		final ArchitectView view = Device.view(new StartupConfiguration("key"));
		final Location location = new Location("gps");
		location.setLatitude(47.8);
		location.setLongitude(13.0);
		location.setAccuracy(5);
		view.setLocation(location);
		location.setAltitude(430);
		// There is no assertion: the test passes if both calls, first without and then with an
		// altitude, complete without throwing.
		view.setLocation(location);
	}
}
