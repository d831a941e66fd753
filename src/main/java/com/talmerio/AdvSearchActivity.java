/*
 * Lets the user pick place categories, a search radius, and either the current position or a typed
 * place name, then starts the search. Each checked box becomes a code ending in ';', and the codes
 * are joined in one fixed order. onRadioButtonClicked keeps dist and the place field's visibility
 * in step with the radio buttons. For the current position, search saves the query to the default
 * SharedPreferences and passes codes, radius and coordinates to LoadDataTask behind a progress
 * dialog. For a typed place it builds a Nominatim JSON query and opens PlacesActivity. The dialog
 * and the GPS tracker are released in onPause, onResume and onStop.
 */
package com.talmerio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.talmerio.location.GPSTracker;

public class AdvSearchActivity extends Activity {

	private RadioButton cdemi;
	private EditText lugar;
	private String muni;
	private CheckBox rest, gas, hoteles, puntos, farmas, taxis, casas, turismo, policia,
		parking, buses, bancos, centros, todos, deportes;
	/**
	 * Rebuilt on every search that has at least one box checked: a code with a trailing ';' when
	 * checked, otherwise "".
	 */
	private String restCode, gasCode, casasCode, hotelesCode, farmasCode, turismoCode,
		policiaCode, taxisCode, centrosCode, parkingCode, busesCode, puntosCode, bancosCode, deportesCode;
	/**
	 * Static, so it outlives a single instance; it is created only for current-position searches,
	 * hence the null checks before dismissing.
	 */
	static ProgressDialog dialog;
	/**
	 * Null until the first current-position search; a new tracker is made on each such search.
	 */
	GPSTracker gps;
	double latitude;
	double longitude;
	Intent placesIntent;
	/**
	 * Radius string written to preferences and passed to LoadDataTask or PlacesActivity; it starts
	 * at "500", the same value rBtnMedio sets.
	 */
	String dist="500";
	SharedPreferences sharedPreferences;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the window feature cannot be
		// applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_advsearch);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		rest=(CheckBox)findViewById(R.id.chkBxRest);
		hoteles=(CheckBox)findViewById(R.id.chkBxHoteles);
		casas=(CheckBox)findViewById(R.id.chkBxCasas);
		turismo=(CheckBox)findViewById(R.id.chkBxTurismo);
		puntos=(CheckBox)findViewById(R.id.chkBxPuntos);
		todos=(CheckBox)findViewById(R.id.chkBxTodos);
		farmas=(CheckBox)findViewById(R.id.chkBxFram);
		centros=(CheckBox)findViewById(R.id.chkBxCentros);
		taxis=(CheckBox)findViewById(R.id.chkBxTaxis);
		gas=(CheckBox)findViewById(R.id.chkBxGas);
		policia=(CheckBox)findViewById(R.id.chkBxPolicia);
		parking=(CheckBox)findViewById(R.id.chkBxParking);
		buses=(CheckBox)findViewById(R.id.chkBxBuses);
		bancos=(CheckBox)findViewById(R.id.chkBxBancos);
		deportes=(CheckBox)findViewById(R.id.chkBxDeportes);
		cdemi=(RadioButton)findViewById(R.id.rBtnCdeMi);
		lugar=(EditText)findViewById(R.id.eTxtSrchLoc);
		lugar.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		
		//Check or uncheck all CheckBoxes
		todos.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        boolean on = ((CheckBox) v).isChecked();
		        if (on) {
		            rest.setChecked(true);
					hoteles.setChecked(true);
					casas.setChecked(true);
					turismo.setChecked(true);
					puntos.setChecked(true);
					farmas.setChecked(true);
					centros.setChecked(true);
					taxis.setChecked(true);
					gas.setChecked(true);
					policia.setChecked(true);
					parking.setChecked(true);
					buses.setChecked(true);
					bancos.setChecked(true);
					deportes.setChecked(true);
		        } else {
		            rest.setChecked(false);
					hoteles.setChecked(false);
					casas.setChecked(false);
					turismo.setChecked(false);
					puntos.setChecked(false);
					farmas.setChecked(false);
					centros.setChecked(false);
					taxis.setChecked(false);
					gas.setChecked(false);
					policia.setChecked(false);
					parking.setChecked(false);
					buses.setChecked(false);
					bancos.setChecked(false);
					deportes.setChecked(false);
		        }
		    }
		});

	}

	
	//Handle location and distance RadioButtons
	public void onRadioButtonClicked(View view) {
	    // Only a click that leaves a button checked changes anything. Location buttons show or
	    // hide the place field, and distance buttons set dist, e.g. rBtnUnkm gives "1000".
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    switch(view.getId()) {
	        case R.id.rBtnCdeMi:
	        	if (checked){
	        		lugar.setVisibility(View.GONE);
	        	}
	            break;
	        case R.id.rBtnCde:
	        	if (checked){
	        		lugar.setVisibility(View.VISIBLE);
	        	}
	            break;
	        case R.id.rBtnMedio:
	    		if (checked){
	    			dist="500";
	    		}
	    		break;
	        case R.id.rBtnUnkm:
	    		if (checked){
	    			dist="1000";
	    		}
	    		break;
	        case R.id.rBtnCincokm:
	    		if (checked){
	    			dist="5000";
	    		}
	    		break;
	        case R.id.rBtnDiezkm:
	    		if (checked){
	    			dist="10000";
	    		}
	    		break;
	    }
	}
	

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// gps is still null if the user never searched by current position.
		if (gps!=null){
		gps.stopUsingGPS();}
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	//Load data near the user, or open PlacesActivity for the entered place
	public void search(View view){

		// At least one category is required; otherwise the toast in the final else is shown and
		// nothing is searched.
		boolean amIChecked = rest.isChecked() || hoteles.isChecked() || casas.isChecked() || turismo.isChecked() ||
				puntos.isChecked() || farmas.isChecked() || centros.isChecked() || taxis.isChecked() ||
				gas.isChecked() || policia.isChecked() || parking.isChecked() || buses.isChecked() ||
				bancos.isChecked() || deportes.isChecked();
		
		if (amIChecked){
		
			// With rest and hoteles checked, the join order below (rest, gas, farmas, hoteles, …)
			// yields "2;16;".
			if(rest.isChecked()){ restCode="2;"; } else {restCode = ""; }
			
			if(gas.isChecked()){ gasCode="4;"; } else { gasCode = ""; }
			
			if(casas.isChecked()){ casasCode="3;"; } else { casasCode = ""; }
			
			if(centros.isChecked()){ centrosCode="5;"; } else { centrosCode = ""; }
			
			if(farmas.isChecked()){ farmasCode="1;"; } else { farmasCode = ""; }
			
			if(taxis.isChecked()){ taxisCode="8;"; } else { taxisCode = ""; }
			
			if(policia.isChecked()){ policiaCode="9;"; } else { policiaCode = ""; }
			
			if(parking.isChecked()){ parkingCode="10;"; } else { parkingCode = ""; }
			
			if(buses.isChecked()){ busesCode="11;"; } else { busesCode = ""; }
			
			if(bancos.isChecked()){ bancosCode="12;"; } else { bancosCode = ""; }
			
			if(turismo.isChecked()){ turismoCode="14;"; } else { turismoCode = ""; }
			
			if(puntos.isChecked()){ puntosCode="15;"; } else { puntosCode = ""; }
			
			if(hoteles.isChecked()){ hotelesCode="16;"; } else { hotelesCode = ""; }
			
			if(deportes.isChecked()){ deportesCode="17;"; } else { deportesCode = ""; }
			
	
		if (cdemi.isChecked()){
			
			// The dialog stays up until this activity pauses or resumes, where it is dismissed.
			dialog = ProgressDialog.show(AdvSearchActivity.this, "", "Cargando datos espera por favor...");
			
			
			// Must run before the codes are sent, so latitude and longitude hold the latest fix.
			getPosition();
			
			// The saved string holds the same codes as the list sent to LoadDataTask below.
			String typesInt = restCode + gasCode + farmasCode + hotelesCode + turismoCode + casasCode
					+ puntosCode + deportesCode + centrosCode + taxisCode + policiaCode + parkingCode + busesCode + bancosCode;
			// Stores this search with muni "false" and null coordinates; commit writes
			// synchronously before the task starts.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("lastSearch", typesInt);
			editor.putString("distance", dist);
			editor.putString("muni", "false");
			editor.putString("lati", null);
			editor.putString("lngi", null);
			editor.commit();

			//Load data asynctask
			LoadDataTask task = new LoadDataTask(AdvSearchActivity.this);
			// Task arguments: codes, radius, "false", then latitude and longitude given twice.
			task.execute(new String[] { restCode + gasCode + farmasCode + hotelesCode + turismoCode + casasCode
					+ puntosCode + deportesCode + centrosCode + taxisCode + policiaCode + parkingCode + busesCode + bancosCode,
					dist, "false", String.valueOf(latitude), String.valueOf(longitude), String.valueOf(latitude), String.valueOf(longitude)});
		
		} else {
		
			muni=lugar.getText().toString();
			
			// A blank or whitespace-only name falls through to the toast asking for a locality.
			if (muni.trim().length() > 0){

		        // The place name goes into the Nominatim query URL-encoded.
		        String url = "http://nominatim.openstreetmap.org/search?" + "q=" + Uri.encode(muni) + "&format=json";
		        placesIntent = new Intent(AdvSearchActivity.this, PlacesActivity.class);
		        placesIntent.putExtra("url", url);
		        // Same code order as in the current-position branch, so both paths send identical
		        // type strings for the same boxes.
		        placesIntent.putExtra("type", restCode + gasCode + farmasCode + hotelesCode + turismoCode + casasCode
					+ puntosCode + deportesCode + centrosCode + taxisCode + policiaCode + parkingCode + busesCode + bancosCode);
		        placesIntent.putExtra("distance", dist);
		        startActivity(placesIntent);
				
			} else {
				Toast toast = Toast.makeText(this, "Inroduce una localidad o provincia", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
			
		} else {
			Toast toast = Toast.makeText(this, "Debes seleccionar al menos un tipo de establecimiento", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	//Get last location
	private void getPosition() {

		// Coordinates change only when a location is available; otherwise the fields keep their
		// previous values, 0.0 before any fix.
		gps = new GPSTracker(AdvSearchActivity.this);
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		}
	}
	

	protected void onResume() {
		super.onResume();
		// Also dismisses a dialog left from an earlier search when the user returns to this
		// screen.
		if (dialog != null) {
			dialog.dismiss();
		}
	};
	
	@Override
	protected void onPause(){
		super.onPause();
		 if (dialog != null) {
		 dialog.dismiss();}
		 // Stops location updates whenever the screen leaves the foreground, not only in onStop.
		 if(gps != null){
		      gps.stopUsingGPS();
		    }

	};
	

}
