/*
 * Lists the establishments handed over in the launching intent, sorted by ascending distance. A
 * tapped row opens a detail screen, and the map button opens a map of all of them. onCreate reads
 * the origin coordinates and the list from the extras, builds the adapter and wires the row clicks
 * and the three buttons. The map button shows a dialog that onResume dismisses when the user comes
 * back.
 */
package com.talmerio;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.talmerio.adapters.Stablishments;
import com.talmerio.adapters.StablishmentsAdapter;
import com.talmerio.map.MapsScreenActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class ResultsActivity extends ListActivity implements Serializable
{

	private static final long serialVersionUID = 1L;
	private StablishmentsAdapter adapter=null;
	private ArrayList<Stablishments> data = null;
	ListView lv;
	double lat,lon;
	private ProgressDialog dialog2;
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
		super.onCreate( savedInstanceState );
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView( R.layout.activity_results );
        
        ListView resList = (ListView) findViewById(android.R.id.list);
		final ImageButton verMapa = (ImageButton) findViewById(R.id.verMapa);
		Bundle extras = getIntent().getExtras();
		// getDouble returns 0.0 when a key is missing, so absent coordinates become 0,0 rather
		// than causing a failure.
		lat = extras.getDouble("lati");
		lon = extras.getDouble("lngi");	
		// The list must arrive under datos as a serializable ArrayList; it is cast unchecked and
		// is null if the key is absent.
		data = (ArrayList<Stablishments>)extras.get("datos");
		adapter = new StablishmentsAdapter( this, data );
		// Sorts before the adapter is attached, so the first layout already shows the nearest
		// establishment first.
		adapter.sort(Distance);
        setListAdapter( adapter );
        
        resList.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	Intent intent = new Intent( ResultsActivity.this, FichaActivity.class );
            	// The array carries fields by position only, so the receiver depends on this
            	// order: phone 1 at index 0, phone 2 at 5, latitude and longitude at 10 and 11,
            	// and category at 13; numeric fields go through String.valueOf.
            	String[] dataRest = {String.valueOf(data.get(position).getTel1()),data.get(position).getTitle(),
            			data.get(position).getDir(),data.get(position).getIcon(),
            			data.get(position).getEmail(),String.valueOf(data.get(position).getTel2()),
            			data.get(position).getLoc(),data.get(position).getProv(),
            			data.get(position).getWeb(),data.get(position).getOferta(),
            			String.valueOf(data.get(position).getLat()),
            			String.valueOf(data.get(position).getLon()),
            			data.get(position).getDesc(),String.valueOf(data.get(position).getCat())};
            	intent.putExtra("dataRest", dataRest);
            	startActivity(intent);
            }
        });
		
		verMapa.setOnClickListener(new OnClickListener() 
		{
	
			public void onClick(View v) 
			{						
	            // Stays up while the map screen starts; onResume dismisses it when this activity
	            // returns to the front.
	            dialog2 = ProgressDialog.show(ResultsActivity.this, "", "Cargando mapa espera por favor...");
				Intent intent = new Intent(ResultsActivity.this, MapsScreenActivity.class);
	            // Sends the full list together with the origin coordinates read from the extras in
	            // onCreate.
	            intent.putExtra("listData",data);
	            intent.putExtra("lat",lat);
	            intent.putExtra("lon",lon);
	            startActivity( intent );
			}
		});
		
		ImageButton doSearch = (ImageButton) findViewById(R.id.openSearch);
        
		doSearch.setOnClickListener(new OnClickListener() 
		{
	
			public void onClick(View v) 
			{
	            Intent intent = new Intent( ResultsActivity.this, AdvSearchActivity.class );
	            startActivity( intent );
			}
		});
		
		ImageButton goBack = (ImageButton) findViewById(R.id.goBack);
        goBack.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				// finish closes this screen and returns to the one beneath it in the back stack.
				finish();
			}
		});
    }
	
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Ascending by getDistance; Double.compare gives NaN a consistent place after all numbers, e.g.
	 * 0.5 sorts before 2.0.
	 */
	public static Comparator<Stablishments> Distance= new Comparator<Stablishments>()
	{
		public int compare(Stablishments left, Stablishments right)
		{
			return Double.compare(left.getDistance(), right.getDistance());
		}
	};
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // dialog2 is null until the map button is first pressed, which is why it is checked before
	    // being dismissed.
	    if (dialog2!= null)
		{
			dialog2.dismiss();
		}		   
	   
	}
	
}
