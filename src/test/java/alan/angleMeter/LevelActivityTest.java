package alan.angleMeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alan.angleMeter.free.R;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	SensorManager sensorManager;
	ActivityController<? extends LevelActivity> controller;
	LevelActivity activity;

	@Before
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		sensorManager = (SensorManager)app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(accelerometer);
		shadowOf(sensorManager).addSensor(magnetometer);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(
			Class.forName(launch.getComponent().getClassName()).asSubclass(LevelActivity.class), launch).setup();
		activity = controller.get();
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	String text(int id) {
		return ((TextView)activity.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void startsFromLauncherOnItsScreen() {
		assertEquals("Freeze", text(R.id.b_pause));
		Spinner spinner = activity.findViewById(R.id.spinner);
		assertEquals(4, spinner.getCount());
		assertEquals("Average", spinner.getItemAtPosition(3));
		assertTrue(activity.getActionBar().isShowing());
	}
}
