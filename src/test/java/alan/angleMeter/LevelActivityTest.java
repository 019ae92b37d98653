/*
 * Robolectric tests launch the app's launcher activity as a LevelActivity, feed fake accelerometer
 * and magnetometer events through the shadow sensor manager, and check the text views, buttons and
 * spinner modes that respond to them. Before each test, start registers both sensors before the
 * activity is built and resumed. Helpers turn an angle into a gravity vector, pick a spinner mode,
 * click views and idle the main looper so posted work has run before asserting. Further tests
 * cover the layout on a short landscape screen and repeated permission requests.
 */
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
		// The launcher intent names the activity class; asSubclass fails the setup if that class
		// is not a LevelActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(
			Class.forName(launch.getComponent().getClassName()).asSubclass(LevelActivity.class), launch).setup();
		activity = controller.get();
		// Runs work posted during create and resume before any test reads views.
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	/**
	 * Every accelerometer reading is followed by the same magnetometer reading, so the activity
	 * has data from both sensors after each call.
	 */
	void read(float x, float y, float z) {
		accelerate(x, y, z);
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
			.setSensor(magnetometer).setValues(new float[] {0, 20, -40}).build(), magnetometer);
	}
	void accelerate(float x, float y, float z) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
			.setSensor(accelerometer).setValues(new float[] {x, y, z}).build(), accelerometer);
	}
	/**
	 * For 30 degrees this sends y = 9.8·sin 30 = 4.9 and z = 9.8·cos 30 ≈ 8.49, close to the raw
	 * values used in pitchAndRollFollowReadings.
	 */
	void pitch(double degrees) {
		double radians = Math.toRadians(degrees);
		read(0, (float)(9.8 * Math.sin(radians)), (float)(9.8 * Math.cos(radians)));
	}
	String text(int id) {
		return activity.findTextView(id).getText().toString().trim();
	}
	void click(int id) {
		activity.findViewById(id).performClick();
	}
	void select(int mode) {
		((Spinner)activity.findViewById(R.id.spinner)).setSelection(mode);
		idle();
	}

	@Test
	public void startsFromLauncherOnItsScreen() {
		assertEquals("Freeze", text(R.id.b_pause));
		Spinner spinner = activity.findViewById(R.id.spinner);
		assertEquals(4, spinner.getCount());
		assertEquals("Average", spinner.getItemAtPosition(3));
		assertTrue(activity.getActionBar().isShowing());
	}

	@Test
	public void pitchAndRollFollowReadings() {
		accelerate(0, 4.9f, 8.5f);
		// With only an accelerometer event and no magnetometer event yet, no pitch is shown.
		assertEquals("", text(R.id.pitch));
		pitch(30);
		assertEquals("30.0°", text(R.id.pitch));
		// The vector has magnitude about 9.8, tilted 20 degrees toward x because 3.352/9.209 ≈ tan
		// 20; the readout shows the roll as negative.
		read(3.352f, 0, 9.209f);
		assertEquals("-20.0°", text(R.id.roll));
		assertNotEquals("30.0°", text(R.id.pitch));
	}

	@Test
	public void orientationReadout() {
		// Gravity along negative x reads as 90°, along positive x as -90°, and lying flat shows
		// "?".
		read(-9.8f, 0, 0);
		assertEquals("90°", text(R.id.orientation));
		read(9.8f, 0, 0);
		assertEquals("-90°", text(R.id.orientation));
		read(0, 0, 9.8f);
		assertEquals("?", text(R.id.orientation));
	}

	@Test
	public void minimumAndMaximumKeepTheirExtremes() {
		pitch(30);
		// Spinner position 1 keeps the lowest reading after selection, and position 2 keeps the
		// highest.
		select(1);
		pitch(10);
		pitch(20);
		assertEquals("10.0°", text(R.id.pitch));
		select(2);
		pitch(30);
		pitch(20);
		assertEquals("30.0°", text(R.id.pitch));
	}

	@Test
	public void averageOfHistoryStartsOverOnJump() {
		select(3);
		for (int i = 0; i < 6; i++)
			pitch(10);
		pitch(20);
		// All seven readings would average 80/7 ≈ 11.4; the expected 12.0 equals the mean of the
		// last five, (4·10+20)/5.
		assertEquals("12.0°", text(R.id.pitch));
		// A reading far from the current average is shown on its own rather than averaged in.
		pitch(50);
		assertEquals("50.0°", text(R.id.pitch));
	}

	@Test
	public void clearRestartsTracking() {
		select(2);
		pitch(30);
		pitch(10);
		// Clearing drops the stored maximum of 30, so the next reading of 20 becomes the shown
		// value.
		click(R.id.b_clear);
		pitch(20);
		assertEquals("20.0°", text(R.id.pitch));
	}

	@Test
	public void freezeHoldsReadoutsUntilResumed() {
		pitch(30);
		// The button label switches to Resume, and readings that arrive while frozen leave the
		// display unchanged.
		click(R.id.b_pause);
		assertEquals("Resume", text(R.id.b_pause));
		pitch(10);
		assertEquals("30.0°", text(R.id.pitch));
		click(R.id.b_pause);
		assertEquals("Freeze", text(R.id.b_pause));
		pitch(10);
		assertEquals("10.0°", text(R.id.pitch));
	}

	@Test
	public void quitFinishes() {
		click(R.id.b_quit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsSensorsAndResumeRestartsThem() {
		pitch(30);
		controller.pause();
		// Pausing unregisters every listener; after resume the orientation updates again, which
		// shows the sensors were registered again.
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
		controller.resume();
		read(-9.8f, 0, 0);
		assertEquals("90°", text(R.id.orientation));
	}

	View tagged(String tag) {
		return activity.findViewById(R.id.root).findViewWithTag(tag);
	}

	@Test
	@Config(qualifiers = "land")
	public void shortScreenLosesMarginsThenActionBar() {
		View movable = tagged("lowest_movable");
		assertTrue(movable.getBottom() <= tagged("lowest_fixed").getTop());
		assertTrue(((ViewGroup.MarginLayoutParams)movable.getLayoutParams()).topMargin <= 0);
		assertFalse(activity.getActionBar().isShowing());
	}

	@Test
	public void smallOverlapIsRemoved() {
		View movable = tagged("lowest_movable");
		View fixed = tagged("lowest_fixed");
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)movable.getLayoutParams();
		// The margin grows by the current gap plus 5, which would push the movable view 5 pixels
		// past the fixed view's top unless the activity removes the overlap after layout.
		params.topMargin += fixed.getTop() - movable.getBottom() + 5;
		movable.setLayoutParams(params);
		idle();
		assertTrue(movable.getBottom() <= fixed.getTop());
	}

	/**
	 * Takes the request that requestPermissions started, checks its names and returns a
	 * one-element result for it.
	 */
	void answer(String[] names, int result) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertArrayEquals(names, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
			.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
			.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
	}

	@Test
	public void deniedPermissionsAreAskedAgainUntilGranted() {
		String[] names = {Manifest.permission.CAMERA};
		activity.requestPermissions(names, 0);
		answer(names, PackageManager.PERMISSION_DENIED);
		// A denial shows a toast and starts a new request, which the next call to answer consumes.
		assertEquals("Those permissions are necessary", ShadowToast.getTextOfLatestToast());
		answer(names, PackageManager.PERMISSION_GRANTED);
		// Once the permission is granted, no further request is started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
