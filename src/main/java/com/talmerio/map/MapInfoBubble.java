/*
 * Info window for a map marker whose related object is a String array. Opening the bubble stores
 * that array. Its more-info button closes the bubble and opens a dialog with three actions: call
 * the phone number, open FichaActivity with the record, or draw a route from the device's location
 * to the marker's coordinates. The route is fetched by an UpdateRoadTask off the UI thread and
 * drawn by updateUIWithRoad, which swaps the previous road overlay for the new one.
 */
package com.talmerio.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talmerio.FichaActivity;
import com.talmerio.R;
import com.talmerio.location.GPSTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.bonuspack.overlays.DefaultInfoWindow;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.routing.MapQuestRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;

public class MapInfoBubble extends DefaultInfoWindow {

    MapView map;
    /**
     * Set in onOpen from the marker's related object; indices 0 to 12 and 15 are read, with [0] a
     * phone number, [10], [11] latitude and longitude and [15] the category.
     */
    String[] dataBubble;
    /**
     * Replaced on every more-info click; each action button dismisses it before acting.
     */
    Dialog dialog;
    Road mRoad;
    protected GeoPoint startPoint, endPoint;
	/**
	 * The overlay last added by updateUIWithRoad, kept so the next route can remove it first.
	 */
	protected PathOverlay roadOverlay;
	/**
	 * Static, so all bubbles share one tracker; each route click replaces it.
	 */
	static GPSTracker gps;
	/**
	 * Kept so onDestroy can cancel the latest route request; a newer request replaces it.
	 */
	private UpdateRoadTask roadTask;
	

    public MapInfoBubble(MapView mapView) {
        super(R.layout.maps_bubble_black, mapView);

        map = mapView;
        // mView holds the bubble layout passed to super, so the button can be looked up once the
        // super constructor has run.
        Button btn = (Button) (mView.findViewById(R.id.bubble_moreinfo));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
				// The bubble closes before the action dialog shows, so only the dialog stays on
				// screen.
				close();
				dialog = new Dialog(v.getContext());
				dialog.setContentView(R.layout.actions);
				dialog.setTitle(R.string.quehacer);
				dialog.show();
				
				 // The three buttons are looked up on the dialog after setContentView, because
				 // they belong to the actions layout rather than to the bubble.
				 Button llamar = (Button) dialog.findViewById(R.id.menu_llamar);
				 Button ficha = (Button) dialog.findViewById(R.id.menu_ficha);
				 Button ruta = (Button) dialog.findViewById(R.id.menu_ruta);
				
				llamar.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// dataBubble[0] must hold only digits within the long range, or
						// Long.valueOf throws NumberFormatException; the parsed number is then
						// dialled directly through ACTION_CALL.
						Long phone = Long.valueOf(dataBubble[0]);
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"+phone));
						view.getContext().startActivity(callIntent);	                		
					}
				});
				ficha.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// The first 13 entries and the category at 15 make the card's 14 entries.
						String[] dataRest = new String[]{
								dataBubble[0],
								dataBubble[1],
								dataBubble[2],
								dataBubble[3],
								dataBubble[4],
								dataBubble[5],
								dataBubble[6],
								dataBubble[7],
								dataBubble[8],
								dataBubble[9],
								dataBubble[10],
								dataBubble[11],
								dataBubble[12],
								dataBubble[15],
						};
			        	// FichaActivity receives the 14 strings under the "dataRest" extra.
			        	Intent i = new Intent(view.getContext(), FichaActivity.class);
			        	i.putExtra("dataRest",dataRest);
			        	view.getContext().startActivity(i);			        	           	
					}
				});
				ruta.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// A new tracker is made on every route click and stopped once its
						// coordinates have been read.
						gps = new GPSTracker(view.getContext());
						
						// Without a location the alert offers the location settings.
						if(gps.canGetLocation()){
					        	
					        Double userLat = gps.getLatitude();
		    			    Double userLon = gps.getLongitude();
		    			    
		    	        	startPoint = new GeoPoint(userLat, userLon);
		    	        	// dataBubble[10] and [11] must parse as doubles, or Double.valueOf
		    	        	// throws NumberFormatException before any route is requested.
		    	        	endPoint = new GeoPoint(Double.valueOf(dataBubble[10]), Double.valueOf(dataBubble[11]));
		    	        	getRoadAsync(startPoint, endPoint);  	
		    			    gps.stopUsingGPS();
						} else {
							showAlert();
						}
					}
				});
            }
        });
    }

    /**
     * The previous road overlay is removed whether or not a new road arrived, so a null road
     * clears the drawn route.
     */
    void updateUIWithRoad(Road road){ 

		List<Overlay> mapOverlays = map.getOverlays();
		if (roadOverlay != null){
			mapOverlays.remove(roadOverlay);
		}
		if (road != null){
			// A status of 2 only adds a toast; the overlay is still built and drawn from the road.
			if (road.mStatus == 2)
				Toast.makeText(map.getContext(), "We have a problem to get the route", Toast.LENGTH_SHORT).show();
			roadOverlay = RoadManager.buildRoadOverlay(road, map.getContext());
			// set(1, ...) needs at least two overlays already in the list, and the overlay it
			// displaces moves to the end, so [A, B] becomes [A, road, B].
			Overlay removedOverlay = mapOverlays.set(1, roadOverlay);
			//we set the road overlay at the "bottom", just above the map tiles.
			mapOverlays.add(removedOverlay);
			map.invalidate();
		}
	}
    
    public void getRoadAsync(GeoPoint start, GeoPoint end) { 

		// Clears the last road so mRoad holds nothing until the new request finishes.
		mRoad = null;
		ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>(2); 
		waypoints.add(start);
        waypoints.add(end);

        // Each call starts a new task and overwrites roadTask, so onDestroy can reach only the
        // latest one.
        roadTask = (UpdateRoadTask) new UpdateRoadTask().execute(waypoints);
	} 

    /**
     * Called when the map's screen is destroyed: drops a route still on its way, with its dialog.
     */
    public void onDestroy() {
        if (roadTask != null) {
            roadTask.cancel(true);
            roadTask.progress.dismiss();
        }
    }
    
    public void showAlert(){
        // Built on the map's context, so the alert belongs to the screen that shows the map.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(map.getContext());
  
       // Setting Dialog Title
       alertDialog.setTitle("No tenemos tu ubicación");
  
       // Setting Dialog Message
       alertDialog.setMessage("Debes permitirnos obtener tu ubicación para ofrecerte la mejor ruta.");
  
       // On pressing OK button
       alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog,int which) {
                           // OK opens the system location-source settings; nothing here checks the
                           // location again on return.
                           Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                           map.getContext().startActivity(intent);
                           dialog.dismiss();
                   }
           });
       alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog,int which) {
               dialog.dismiss();
           }
       });
  
       // Showing Alert Message
       alertDialog.show();
 	}
	
	 /**
	  * Fetches the road off the UI thread, with a progress dialog shown from onPreExecute until
	  * onPostExecute, or until onDestroy if the map's screen goes first.
	  */
	 private class UpdateRoadTask extends AsyncTask<Object, Void, Road>{
		 /**
		  * Created along with the task on the map's context, so onDestroy can dismiss it through
		  * roadTask.progress.
		  */
		 ProgressDialog progress = new ProgressDialog(map.getContext());  
		 
	    	@Override 
	    	public void onPreExecute(){
	            progress.setMessage("Preparando ruta...");
	            progress.show();
	     	}
	    	
	    	protected Road doInBackground(Object... params) {
	             // params[0] must be the two-point waypoint list that getRoadAsync builds.
	             @SuppressWarnings("unchecked")
	             ArrayList<GeoPoint> waypoints = (ArrayList<GeoPoint>)params[0];
	             Locale locale = Locale.getDefault();
	             RoadManager roadManager = new MapQuestRoadManager("YOUR_MAPQUEST_API_KEY");
	             // The locale option joins language and country, so Spanish in Spain gives
	             // "locale=es_ES".
	             roadManager.addRequestOption("locale="+locale.getLanguage()+"_"+locale.getCountry());
	             roadManager.addRequestOption("units=K"); // km
	             return roadManager.getRoad(waypoints); }
	    	protected void onPostExecute(Road result) { 
	             // Runs on the UI thread, which is why the map's overlay list can be changed from
	             // here.
	             mRoad = result;
	             updateUIWithRoad(mRoad); 
	             if(progress!=null)
		         	progress.dismiss();
	        }
	 }
    
    @Override
    public void onOpen(Object item) {
        ExtendedOverlayItem eItem = (ExtendedOverlayItem) item;
        // The related object is stored before super.onOpen, so every later action reads the data
        // of the marker opened last.
        dataBubble = (String[]) eItem.getRelatedObject();
        super.onOpen(item);

        final Button button = (Button) mView.findViewById(R.id.bubble_moreinfo);

        button.setVisibility(View.VISIBLE);
    }

}
