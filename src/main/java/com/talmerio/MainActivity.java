/*
 * Home screen: the logo repeats the last saved search, category labels search around the current
 * GPS position, and other labels open advanced search, a second category menu or a WhatsApp share.
 * Searches are run by LoadDataTask, which receives this activity as its context. The static
 * progress dialog is shared with LoadDataTask, which dismisses it on failure. onResume and onPause
 * also close it, and onStop and onPause stop the latest GPSTracker.
 */
package com.talmerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.talmerio.location.GPSTracker;

public class MainActivity extends Activity
{
	private ImageButton imgBtn;
	/**
	 * Static so LoadDataTask can reach it; it holds only the most recently shown dialog from this
	 * screen.
	 */
	static ProgressDialog dialog;
	/**
	 * Static and replaced on every logo or category tap, so onStop and onPause only stop the
	 * latest tracker.
	 */
	static GPSTracker gps;
	double latitude, longitude;
	
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		imgBtn = (ImageButton) findViewById(R.id.homeLogo);
		imgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Created on each tap even when saved coordinates make it unneeded.
				gps = new GPSTracker(MainActivity.this);
				String tipo = sharedPreferences.getString("lastSearch", null);
				String distancia = sharedPreferences.getString("distance", null);
				Log.d("TIPO Y DISTANCIA", tipo + distancia);
				// Both a saved search type and a saved distance are needed to repeat the last
				// search; with either missing the user is sent to advanced search instead.
				if (tipo != null && distancia != null) {
					String muni = sharedPreferences.getString("muni", null);
					String lati = sharedPreferences.getString("lati", null);	
					String lngi = sharedPreferences.getString("lngi", null);
					// Saved coordinates win; GPS fills both only when either one is missing, and
					// if GPS has no fix they stay null.
					if(lati == null || lngi == null){
						if(gps.canGetLocation()){
							lati = String.valueOf(gps.getLatitude());
				            lngi = String.valueOf(gps.getLongitude());
						}
					}
					// Without a position nothing loads, as with the category shortcuts.
					if (lati != null && lngi != null) {
						dialog = ProgressDialog.show(MainActivity.this,
								"",
								"Cargando datos espera por favor...");
						LoadDataTask task = new LoadDataTask(MainActivity.this);
						// The same point goes in as both coordinate pairs; muni may be null, which
						// LoadDataTask treats as false.
						task.execute(tipo, distancia, muni, lati, lngi, lati, lngi);
					}
				} else {
					Intent adv = new Intent(MainActivity.this,
							AdvSearchActivity.class);
					startActivity(adv);
				}
			}
		});
		
		TextView tv1 = (TextView) findViewById(R.id.advanced);
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent adv = new Intent(MainActivity.this,
						AdvSearchActivity.class);
				startActivity(adv);
			}
		});

		TextView tv2 = (TextView) findViewById(R.id.tvHomeRest);
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each category label passes its own type string, which LoadDataTask posts
				// unchanged as the "type" field.
				loadMap("2;",MainActivity.this);
			}
		});

		TextView tv3 = (TextView) findViewById(R.id.tvHomeCasas);
		tv3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("3;",MainActivity.this);
			}
		});

		TextView tv4 = (TextView) findViewById(R.id.tvHomeHoteles);
		tv4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("16;",MainActivity.this);
			}
		});

		TextView tv5 = (TextView) findViewById(R.id.tvHomeTurismo);
		tv5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("14;",MainActivity.this);
			}
		});

		TextView tv6 = (TextView) findViewById(R.id.tvHomePuntos);
		tv6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMap("15;",MainActivity.this);
			}
		});

		TextView tv7 = (TextView) findViewById(R.id.tvHomeOtros);
		tv7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent otros = new Intent(MainActivity.this, OtrosActivity.class);
		        startActivity(otros);
			}
		});
		
		TextView tv8 = (TextView) findViewById(R.id.tvShareApp);
		tv8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				 // Only one share option exists, so any tap on the list calls onClickWhatsApp.
				 final CharSequence[] items = {"Usar Whatsapp"};
				 
				    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				    builder.setTitle("Recomienda esta aplicación");
				    builder.setItems(items,new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int item) {
				        	onClickWhatsApp(v);
				        }
				    });
				    AlertDialog alert = builder.create();

				    alert.show();
			}
		});
		
	}
	
	/**
	 * setPackage limits the send intent to WhatsApp, and the chooser wraps it with its own title.
	 */
	private void onClickWhatsApp(View view) {		
        // Creating new intent		
        Intent sendIntent = new Intent();		
  
        sendIntent.setAction(Intent.ACTION_SEND); 
        String msg = "Descárgate Talmerio en tu movil y descubre todo lo q hay a tu alrededor.\nhttps://play.google.com/store/apps/details?id=com.talmerio";
        		
        sendIntent.setType("text/plain");		
  
        sendIntent.setPackage("com.whatsapp");		
  
        if (sendIntent != null) {		
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);		
            startActivity(Intent.createChooser(sendIntent, "Compartir con:")); 		
        } else {		
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();		
        }		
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
        // Stops location updates when the screen is no longer visible.
        if(gps != null){
			gps.stopUsingGPS();
		}
    }
	
	/**
	 * Starts a search only when the tracker can report a position; otherwise the tap does nothing
	 * and shows no message. Distance is fixed at "10000" and the muni flag at "false".
	 */
	public void loadMap(String type, Context context){
		gps = new GPSTracker(context);
		if(gps.canGetLocation()){
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			dialog = ProgressDialog.show(context,
					"",
					"Cargando datos espera por favor...");
			LoadDataTask task = new LoadDataTask(context);
			task.execute(type, "10000", "false", String.valueOf(latitude), String.valueOf(longitude), String.valueOf(latitude), String.valueOf(longitude));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes a dialog left open after a search, e.g. when the user returns from the map
		// screen.
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the dialog before the screen leaves, since a dialog cannot outlive its window.
		if(dialog != null){
			dialog.dismiss();
		}
		if (gps != null) {
            gps.stopUsingGPS();
        }
	}
}
