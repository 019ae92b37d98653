/*
 * Shows pitch, roll and screen rotation from the accelerometer, magnetometer and an orientation
 * listener. Each sensor event stores the new gravity or geomagnetic vector; unless frozen,
 * computeOrientation turns both into angles and records them in a ten-slot ring history, and
 * updateSmoothed derives the displayed values according to smoothMode. onResume enables the
 * listener and registers the sensors, onPause releases both, and the spinner and buttons change
 * the mode, clear, freeze or quit.
 */
package alan.angleMeter;

import alan.angleMeter.free.R;
import app.market.MarketActivity;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

public class LevelActivity extends MarketActivity implements SensorEventListener {

	Handler handler;
	
	OrientationEventListener orientationListener;
	/**
	 * Set by DeviceOrientationListener to 0..359 or -1 when unknown; it replaces the first
	 * computed angle.
	 */
	int orientation = 0;
	
	private SensorManager sensorManager;

	private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] angles = new float[3];
    private final float[] smoothedAngles = new float[3];
    float[][] angleHistory = new float[10][3];
    /**
     * Starts at -1 so the first computed sample becomes number 0, which updateSmoothed shows
     * unsmoothed.
     */
    int sampleCount = -1;
    
    Boolean frozen = false;
    /**
     * Spinner position: 0 shows raw angles, 1 a running minimum, 2 (modeMax) a running maximum,
     * anything else the history average.
     */
    int smoothMode = 0;
    final int modeMax = 2;
    final int axisCount = 3;
	
    void updateSmoothed() {
		for (int i = 0; i < axisCount; i++) {
			if (smoothMode == 0 || sampleCount == 0) {
				smoothedAngles[i] = angles[i];
				continue;
			}
			if (smoothMode == modeMax) {
				smoothedAngles[i] = Math.max(angles[i], smoothedAngles[i]);
				continue;
			}
			if (smoothMode == 1) {
				smoothedAngles[i] = Math.min(angles[i], smoothedAngles[i]);
				continue;
			}
			// Average over the recorded history; restart on a large jump
			int count = Math.min(angleHistory.length, sampleCount);
			float v = 0;
			for(int j = 0; j < count; j++)
				v += angleHistory[j][i];
			smoothedAngles[i] = v / count;
			// A gap over 30 degrees, e.g. an average of 10 against a new 45, restarts from the raw
			// value; with sampleCount now 0 the remaining axes of this call also take raw values.
			if (Math.abs(smoothedAngles[i] - angles[i]) > 30) {
				smoothedAngles[i] = angles[i];
				sampleCount = 0;
			}
		}
	}
    void resetSmoothed() {
		for (int i = 0; i < axisCount; i++)
			smoothedAngles[i] = angles[i];
	}
	public void onPermissionGranted() 
    {   	
    }
	/**
	 * Zeroing the count and copying the current angles makes minimum, maximum and average start
	 * over from the present reading.
	 */
	public void doClear(View v) {
		sampleCount = 0;
	    resetSmoothed();
    	updatePauseButton();
		v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
    public void doPause(View v) {
    	frozen = !frozen;
    	updatePauseButton();
		v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
    void updatePauseButton() {
		findButton(R.id.b_pause).setText(frozen ? "Resume" : "Freeze");
    }
    public void doGetPro(View v) {
    	openStore("example.angleMeter.free");
    }
    public void doOtherApps(View v) {
    	openMarket("market://search?q=pub:Example+Developer");
    }
	public void doQuit(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
   /**
    * Returns false, leaving angles and history as they were, until a rotation matrix can be built;
    * each success adds one sample.
    */
   public boolean computeOrientation() {
        // No matrix until both vectors are usable, e.g. before the first magnetometer event.
        if (!SensorManager.getRotationMatrix(rotationMatrix, null,
                gravity, geomagnetic))
            return false;
        SensorManager.getOrientation(rotationMatrix, angles);
        // Maps 181..359 to negative values, e.g. 270 becomes -90. The unknown value -1 passes
        // through unchanged.
        angles[0] = (orientation <= 180) ? orientation : orientation - 360;
        // Pitch and roll from radians to degrees
        angles[1] = (float)(angles[1] / 3.14 * 360/ -2);
        angles[2] =	(float)(angles[2] / 3.14 * 360 / 2);
        // Counted before writing, so the newest sample sits in slot sampleCount % 10, e.g. sample
        // 12 after a clear goes to slot 2.
        sampleCount++;
		for (int i = 0; i < axisCount; i++)
			angleHistory[sampleCount % angleHistory.length][i] = angles[i]; 
		return true;
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_digital_angle);
		
		handler = new Handler();
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		orientationListener =
				new DeviceOrientationListener(this, getApplicationContext());
		findViewById(R.id.pitch).getViewTreeObserver().addOnGlobalLayoutListener(
			new LayoutFitter(this));
		((Spinner)findViewById(R.id.spinner)).setOnItemSelectedListener(
			new SpinnerSelectionListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		orientationListener.disable();
		sensorManager.unregisterListener(this);
	}

	Boolean permissionsGranted;
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
        // Any single denial counts as refusal; an empty result array counts as granted.
        permissionsGranted = true;
   		for (int res: grantResults)
   			if (res == PackageManager.PERMISSION_DENIED)
   				permissionsGranted = false;
   		if (permissionsGranted)
   			onPermissionGranted();
   		else {
   			Toast.makeText(this, "Those permissions are necessary", Toast.LENGTH_LONG).show();
   			// Requests the same permissions again with code 0, so each refusal brings back the
   			// toast and the prompt.
   			requestPermissions(permissions, 0);
   		}
	}

	@Override
	protected void onResume() {
		super.onResume();
    	updatePauseButton();

		orientationListener.enable();
		
    	Sensor aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	if (aSensor != null)
    		sensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_NORMAL,
					SensorManager.SENSOR_DELAY_UI);
    	Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    	if (mSensor != null)
    		sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL,
					SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
   		// Values are copied out of the event, and both vectors keep updating while frozen, so
   		// resuming starts from current readings.
   		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
   			System.arraycopy(sensorEvent.values, 0, gravity, 0, gravity.length);
   		else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
   			System.arraycopy(sensorEvent.values, 0, geomagnetic, 0, geomagnetic.length);

   		if (!frozen) {
	        if (!computeOrientation())
	        	return;
	        updateSmoothed();
	        
   			// "% 6.1f" pads to six characters with a space before positives, e.g. 45.0 shows as "
   			// 45.0°".
   			findTextView(R.id.roll).setText(String.format("% 6.1f°", smoothedAngles[2]));
   			findTextView(R.id.pitch).setText(String.format("% 6.1f°", smoothedAngles[1]));
   			findTextView(R.id.orientation).setText(orientation == OrientationEventListener.ORIENTATION_UNKNOWN ? "?" : String.format("% 6.0f°", smoothedAngles[0]));
   		}
	}
}
