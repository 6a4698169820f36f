/*
 * Connects an OrientationManager, built on the simulated sensors, to an
 * OrientationListenerImplementor. The same listener is registered and later unregistered through
 * OrientationRegisterListenerImplementor. The manager is fed an accelerometer and a magnetometer
 * reading and a low-accuracy change, then the listener is handed an orientation of 270. The test
 * expects getOrientation() to report 270 after the register wrapper has unregistered the listener.
 */
package mono.com.evvivo.tools.listener;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evvivo.architect.Device;
import com.evvivo.tools.listener.OrientationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Java callable wrappers hand each call to their managed peer, in the Xamarin.Android runtime's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImplementorTest {

	@Test
	public void theWrappersHandEachCallToTheirPeer() {
		Device.install();
		final Context context = RuntimeEnvironment.getApplication();
		final OrientationManager orientationManager = new OrientationManager(context, SensorManager.SENSOR_DELAY_GAME);
		final OrientationRegisterListenerImplementor register = new OrientationRegisterListenerImplementor();
		final OrientationListenerImplementor listener = new OrientationListenerImplementor();
		register.registerListener(listener);
		// initialize comes before registerListener and resume, the order the manager is driven in
		// here.
		orientationManager.initialize(context);
		orientationManager.registerListener(listener);
		orientationManager.resume(context);
		Device.sense(Sensor.TYPE_ACCELEROMETER, 9.81f, 0, 0);
		Device.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
		orientationManager.onAccuracyChanged(Device.sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		listener.onAbsoluteDeviceOrientationChanged(270);
		register.unregisterListener(listener);
		assertEquals(270, orientationManager.getOrientation());
	}
}
