/*
 * Shows a list of places fetched from the URL passed in the launching intent, then starts a
 * follow-up search from whichever place the user taps. onCreate calls initView, which opens a
 * progress dialog and runs PlacesDataTask with this activity as its listener. The task reports
 * back through onFetchComplete or onFetchFailure, and each of them closes that dialog. On a tap,
 * the place's coordinates and the search settings are saved to shared preferences and passed to
 * LoadDataTask, together with the device position when GPS allows. The GPSTracker and the second
 * dialog are static, so they outlive this instance, and they are stopped or dismissed in onPause,
 * onResume and onStop.
 */
package com.talmerio;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.talmerio.adapters.Places;
import com.talmerio.adapters.PlacesAdapter;
import com.talmerio.adapters.PlacesDataListener;
import com.talmerio.adapters.PlacesDataTask;
import com.talmerio.location.GPSTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlacesActivity extends ListActivity implements PlacesDataListener,Serializable
{

	private static final long serialVersionUID = 1L;
	PlacesAdapter adapter;
	List<Places> data;
	SharedPreferences sharedPreferences;
	/**
	 * Static and set on each tap, so it is shared across instances; onPause and onStop stop it
	 * only when it has been set.
	 */
	static GPSTracker gps;
	ProgressDialog dialog;	
	ListView lv;
	/**
	 * Shown on a tap while LoadDataTask runs, and dismissed in onPause and onResume, so it closes
	 * once another screen covers this one or the user comes back.
	 */
	static ProgressDialog dialog2;	
	String URL,type,maxDist;
	ArrayList<Places> listPlaces;
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
		super.onCreate( savedInstanceState );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		// Starts the fetch and its dialog before the layout is set; views are looked up only
		// later, in onFetchComplete.
		initView();
		
        setContentView( R.layout.activity_results );
        
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Assumes the launching intent carries extras; type and distance are passed on unchanged
        // to the follow-up search and to preferences.
        Bundle dataIntent = getIntent().getExtras();
        type = dataIntent.getString("type");
        maxDist = dataIntent.getString("distance");
        
        ImageButton verMapa = (ImageButton) findViewById(R.id.verMapa);
        // The layout is shared with the results screen, where this map button is used; here it is
        // hidden.
        verMapa.setVisibility(View.GONE);
		
		ImageButton doSearch = (ImageButton) findViewById(R.id.openSearch);
        
		doSearch.setOnClickListener(new OnClickListener() 
		{
	
			public void onClick(View v) 
			{
	            Intent intent2 = new Intent( PlacesActivity.this, AdvSearchActivity.class );
	            startActivity( intent2 );
			}
		});
		
		ImageButton goBack = (ImageButton) findViewById(R.id.goBack);
        goBack.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				finish();
			}
		});
    }

	private void initView() 
	{
		dialog = ProgressDialog.show(PlacesActivity.this, "", "Cargando datos espera por favor...");
		Bundle dataIntent = getIntent().getExtras();
		String url = dataIntent.getString("url");
		new PlacesDataTask( this ).execute( url );	
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() 
	{
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	  if(gps!=null){
		  gps.stopUsingGPS();
	  }
	}
	
	@Override
	public void onFetchComplete( final List<Places> data )
	{	
		if (dialog!= null)
		{
			dialog.dismiss();
		}		
		// The cast requires the listener to receive an ArrayList; any other List implementation
		// throws ClassCastException here.
		listPlaces = (ArrayList<Places>) data;
		adapter = new PlacesAdapter( this, data );
        setListAdapter( adapter );		
		ListView lv = (ListView) findViewById(android.R.id.list);
		
		lv.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	
            	// A new tracker is built on every tap and kept in the static field so that onPause
            	// and onStop can stop it.
            	gps = new GPSTracker(PlacesActivity.this);
    			String lati = String.valueOf(data.get(position).getLat());     			
    			String lngi  =  String.valueOf(data.get(position).getLon());   			
    			// Without a fix, distances are measured from the place, as the logo's repeat does.
    			String lata = lati;
    			String lnga = lngi;
    			
    			 // check if GPS enabled
				if(gps.canGetLocation())
				{
					// With a fix, the device position replaces the place fallback; for example,
					// place 40.4,-3.7 with device 40.5,-3.6 sends lata=40.5 and lnga=-3.6.
					lata  =  String.valueOf(gps.getLatitude());
					lnga  =  String.valueOf(gps.getLongitude());
				}
				// Stores the tapped place, not the device, as the saved search origin, alongside
				// the current type and distance.
				editPrefs(lati,lngi);
				String muni = "true";	
    			dialog2 = ProgressDialog.show(PlacesActivity.this, "", "Cargando datos espera por favor...");
    			LoadDataTask ldt = new LoadDataTask(PlacesActivity.this);
    	        // Argument order is type, distance, muni flag, place latitude and longitude, then
    	        // origin latitude and longitude; muni is always true here.
    	        ldt.execute(type,maxDist,muni,lati,lngi,lata,lnga);

            }
        });
	}
	
	private void editPrefs(String lati, String lngi) 
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("lastSearch", type);
		editor.putString("distance", maxDist);
		editor.putString("muni", "true");		
		editor.putString("lati", lati);
		editor.putString("lngi", lngi);
		// commit writes synchronously and returns whether the write succeeded; that result is
		// ignored here.
		editor.commit();		
	}

	@Override
	public void onFetchFailure(String msg) 
	{
		// Only closes the dialog; the list stays without an adapter and msg is not shown.
		if (dialog!= null)
		{
			dialog.dismiss();
		}	
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Closing both dialogs on resume clears any dialog left open when the user comes back from
	    // a later screen.
	    if (dialog2!= null)
		{
			dialog2.dismiss();
		}		   
	    if (dialog!= null)
		{
			dialog.dismiss();
		}	    
	}
	
	@Override    
	protected void onPause() 
	{       
		super.onPause();        
		if (dialog2!= null)
		{
			dialog2.dismiss();
		}		   
	    if (dialog!= null)
		{
			dialog.dismiss();
		}				
	    if(gps!=null){
		  gps.stopUsingGPS();
		}  
	} 
}
