/*
 * Second category menu whose labels each start a LoadDataTask search around the current GPS
 * position with a fixed distance of "5000". The static progress dialog is shared with
 * LoadDataTask, which dismisses it on failure. The activity's own lifecycle methods also close it
 * and stop the location tracker.
 */
package com.talmerio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.talmerio.location.GPSTracker;

public class OtrosActivity extends Activity {
	/**
	 * Per instance, unlike MainActivity's static tracker, and replaced on each category tap.
	 */
	GPSTracker gps;
	/**
	 * Static so LoadDataTask can dismiss it when a search fails.
	 */
	static ProgressDialog dialog;
	double latitude, longitude;
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_otros);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		TextView btn1 = (TextView) findViewById(R.id.tvOtrosFarm);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each label's type string reaches the server unchanged as the "type" field.
				loadMap("1;", OtrosActivity.this);
			}
		});
		
		TextView btn2 = (TextView) findViewById(R.id.tvOtrosCentros);
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("5;", OtrosActivity.this);
			}
		});
		
		TextView btn3 = (TextView) findViewById(R.id.tvOtrosTaxis);
		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("8;", OtrosActivity.this);
			}
		});
		
		TextView btn4 = (TextView) findViewById(R.id.tvOtrosGas);
		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("4;", OtrosActivity.this);
			}
		});
		
		TextView btn5 = (TextView) findViewById(R.id.tvOtrosPolicia);
		btn5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("9;", OtrosActivity.this);
			}
		});
		
		TextView btn6 = (TextView) findViewById(R.id.tvOtrosParking);
		btn6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("10;", OtrosActivity.this);
			}
		});
		
		TextView btn7 = (TextView) findViewById(R.id.tvOtrosBuses);
		btn7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("11;", OtrosActivity.this);
			}
		});
		
		TextView btn8 = (TextView) findViewById(R.id.tvOtrosBancos);
		btn8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("12;", OtrosActivity.this);
			}
		});
		
		TextView btn9 = (TextView) findViewById(R.id.tvOtrosDeportes);
		btn9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("17;", OtrosActivity.this);
			}
		});
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Start the analytics tracking
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
        // Stops location updates once the screen is hidden; the tracker exists only after a
        // category tap.
        if (gps != null) {
            gps.stopUsingGPS();
        }
    }

	/**
	 * Runs only when the tracker can report a position; the dialog is shown first, then the same
	 * point is passed as both coordinate pairs, with muni fixed at "false".
	 */
	private void loadMap(String type, Context context) {
		gps = new GPSTracker(context);
		if (gps.canGetLocation()) {
			dialog = ProgressDialog.show(context,
					"",
					"Cargando datos espera por favor...");
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			LoadDataTask task = new LoadDataTask(context);
			task.execute(type, "5000", "false", String.valueOf(latitude), String.valueOf(longitude), String.valueOf(latitude), String.valueOf(longitude));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes any dialog still shown when the user comes back from the map screen.
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(dialog != null){
			dialog.dismiss();
		}
		// Dismisses the dialog and stops GPS so neither stays active while the screen is paused.
		if (gps != null) {
            gps.stopUsingGPS();
        }
	}
}
