package com.welvarix.sys.ces.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.DecimalFormat;

public final class Accelerometer implements SensorEventListener {
	private static volatile Accelerometer instance;
	
	private SensorManager sensorManager = null;
	private int listenerCount, hasData = 0;
	private float[] values = new float[3];
	private DecimalFormat format = new DecimalFormat("0.0");
	
	private Accelerometer(Context context){
		Context appContext = context.getApplicationContext();
		if (appContext != null) 
			this.sensorManager = (SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public static Accelerometer getInstance(Context context) {
		if (instance == null) 
			synchronized (Accelerometer.class) {
				if (instance == null) 
					instance = new Accelerometer(context);
			}
		return instance;
	}
	
	private synchronized boolean register(){
		try{
			if (sensorManager != null) {
				// Only the first caller registers the listener; later callers just raise the
				// count, and a failed registration leaves it unchanged.
				if (listenerCount == 0) {
					Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					if (!sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) return false;
				}
				listenerCount++;
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	private synchronized void unregister(){
		try{
			if (sensorManager != null) {
				listenerCount--;
				// Only the last release unregisters the shared listener.
				if (listenerCount == 0) sensorManager.unregisterListener(this);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// The platform reuses the event's array, so the reading is copied.
		values = event.values.clone();
		hasData = 1;
	}
	
	public String readSnapshot(){
		boolean registered = register();
		String result;
		try{
			// Wait up to about one second for a first reading
			synchronized (this) {
				int n = 0;
				// Nothing here calls notify, so each wait runs its full 100 ms and the loop ends
				// early only once a reading has arrived.
				while(hasData == 0 && n < 10){
					n++;
					this.wait(100);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// One decimal per axis, e.g. 9.81 becomes "9.8"; if no reading ever arrived this gives
			// "0.0, 0.0, 0.0".
			// One reading, and the shared format used by one caller at a time.
			float[] reading = values;
			synchronized (format) {
				result = format.format(reading[0])+", "+format.format(reading[1])+", "+format.format(reading[2]);
			}
			// Only a registration that counted is released.
			if (registered) unregister();
			hasData = 0;
		}
		return result;
	}
	
}
