/*
 * Shows a full-screen osmdroid map with a road route from the user's position to one
 * establishment. onCreate reads the user's coordinates and a string array describing the place, at
 * indices 0 to 13, from the launching intent. It builds a one-item list for the results screen,
 * starts UpdateRoadTask to fetch the road from MapQuest, and places a single category marker whose
 * bubble gets a 16-entry array. When the task finishes, updateUIWithRoad slots the road line into
 * the overlay list. onDestroy cancels the task, closes its dialog and releases the bubble, while
 * the location and compass overlays follow the pause and resume cycle.
 */
package com.talmerio.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.talmerio.AdvSearchActivity;
import com.talmerio.R;
import com.talmerio.ResultsActivity;
import com.talmerio.adapters.Stablishments;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.bonuspack.routing.MapQuestRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapsRouteActivity extends Activity {

	/**
	 * Shows the device's GPS position; enabled in onCreate and onResume, disabled in onPause.
	 */
	private MyLocationNewOverlay mLocationOverlay;
	private CompassOverlay mCompassOverlay;
	private IMapController myMapController; // to control the map zoom and
											// location events of the map
	private MapView myOpenMapView;
	String direction;
	/**
	 * User's coordinates from the intent; they become the route start, the map centre, and values
	 * forwarded to the results screen and the bubble array.
	 */
	private double lati;
	private double lngi;
	/**
	 * Destination coordinates, parsed from entries 10 and 11 of dataRest.
	 */
	private double estLati;
	private double estLngi;
	/**
	 * Category parsed from entry 13; selects the marker drawable.
	 */
	private int categ;
	Drawable marker;
	String type;
	boolean muni = false;
	GeoPoint point = null;
	/**
	 * One-element list holding the destination, handed to ResultsActivity by the list button.
	 */
	private ArrayList<Stablishments> data = null;
	/**
	 * Last road delivered by the task; getRoadAsync resets it to null until the new result
	 * arrives.
	 */
	Road mRoad;
	protected GeoPoint startPoint, endPoint;
	/**
	 * Line drawn for the current road, kept so that a later road can remove it before adding its
	 * own.
	 */
	protected PathOverlay roadOverlay;
	/**
	 * Running route task; onDestroy cancels it and dismisses its dialog.
	 */
	private UpdateRoadTask roadTask;
	/**
	 * Info window shared by the marker overlay; released in onDestroy.
	 */
	private MapInfoBubble bubble;

	/**
	 * Expects extras with userLat, userLon and dataRest. A missing double reads as 0.0, and
	 * non-numeric text at index 0, 5, 10, 11 or 13 makes parsing throw before the screen is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.maps_screen);

		Bundle extras = getIntent().getExtras();

		String[] dataRest = extras.getStringArray("dataRest");

		lati = extras.getDouble("userLat");
		lngi = extras.getDouble("userLon");

		estLati = Double.parseDouble(dataRest[10]);
		estLngi = Double.parseDouble(dataRest[11]);

		categ = Integer.parseInt(dataRest[13]);

		// ------------ LLAMADA PARA OBTENER EL ROAD LINE ---------------

		startPoint = new GeoPoint(lati, lngi);
		endPoint = new GeoPoint(estLati, estLngi);

		// The list screen shows the one place that this route leads to.
		Stablishments place = new Stablishments();
		place.setTel1(Integer.parseInt(dataRest[0]));
		place.setTitle(dataRest[1]);
		place.setDir(dataRest[2]);
		place.setIcon(dataRest[3]);
		place.setEmail(dataRest[4]);
		place.setTel2(Integer.parseInt(dataRest[5]));
		place.setLoc(dataRest[6]);
		place.setProv(dataRest[7]);
		place.setWeb(dataRest[8]);
		place.setOferta(dataRest[9]);
		place.setLat(estLati);
		place.setLon(estLngi);
		place.setDesc(dataRest[12]);
		place.setCat(categ);
		// GeoPoint.distanceTo gives the straight-line distance in metres, not the length of the
		// road.
		place.setDistance(startPoint.distanceTo(endPoint));
		data = new ArrayList<Stablishments>();
		data.add(place);

		// Starts the network call early so it overlaps with building the map below; onPostExecute
		// can only run after onCreate returns on the UI thread, so the overlays exist by then.
		getRoadAsync(startPoint, endPoint);

		// -------- BOTON PARA REALIZAR BUSQUEDA ----------------

		ImageButton doSearch = (ImageButton) findViewById(R.id.mapDoSearch);
		doSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main = new Intent(MapsRouteActivity.this,
						AdvSearchActivity.class);
				MapsRouteActivity.this.startActivity(main);
			}
		});

		// ------- BOTON DE REGRESO ------------------

		ImageButton goBack = (ImageButton) findViewById(R.id.mapGoBack);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MapsRouteActivity.this.finish();
			}
		});

		// ----- BOTON PARA REGRESAR A LISTA -----------------

		final ImageButton verLista = (ImageButton) findViewById(R.id.mapVerList);

		verLista.setImageDrawable(getResources().getDrawable(
				R.drawable.open_list));

		verLista.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// data goes through putExtra as a Serializable, so Stablishments has to be
				// serializable as well.
				Intent list = new Intent(MapsRouteActivity.this,
						ResultsActivity.class);
				// data holds the place that this route leads to.
				list.putExtra("datos", data);
				list.putExtra("lati", lati);
				list.putExtra("lngi", lngi);
				MapsRouteActivity.this.startActivity(list);
			}
		});

		// ----- CREACION DEL MAPA ----------------

		point = new GeoPoint((int) (lati * 1e6), (int) (lngi * 1e6));

		myOpenMapView = (MapView) findViewById(R.id.openmapview);
		myOpenMapView.setBuiltInZoomControls(false);
		myOpenMapView.setMultiTouchControls(true);
		myOpenMapView.setTileSource(TileSourceFactory.MAPQUESTOSM);
		myMapController = myOpenMapView.getController();
		// Zoom 14, then centring on point, which holds the user's position in microdegrees:
		// latitude 40.4168 becomes 40416800, truncated by the int cast.
		myMapController.setZoom(14);

		// Center of map
		myMapController.setCenter(point);
		mCompassOverlay = new CompassOverlay(this,
				new InternalCompassOrientationProvider(this), myOpenMapView);

		mLocationOverlay = new MyLocationNewOverlay(this,
				new GpsMyLocationProvider(this), myOpenMapView);

		// Order matters for updateUIWithRoad: location is index 0 and compass index 1, and the
		// marker overlay added last becomes index 2.
		myOpenMapView.getOverlays().add(mLocationOverlay);
		myOpenMapView.getOverlays().add(mCompassOverlay);

		// Enabled here and again in onResume, which always follows onCreate; onPause is the
		// matching off switch.
		mLocationOverlay.enableMyLocation();
		mCompassOverlay.enableCompass();

		myOpenMapView.postInvalidate();

		ArrayList<ExtendedOverlayItem> anotherOverlayItemArray = new ArrayList<ExtendedOverlayItem>();

		// Categories with no case, such as 6, 7 or 13, leave marker at its initial null.
		switch (categ) {
		case 1:
			marker = this.getResources().getDrawable(R.drawable.marker1);
			break;
		case 2:
			marker = this.getResources().getDrawable(R.drawable.marker2);
			break;
		case 3:
			marker = this.getResources().getDrawable(R.drawable.marker3);
			break;
		case 4:
			marker = this.getResources().getDrawable(R.drawable.marker4);
			break;
		case 5:
			marker = this.getResources().getDrawable(R.drawable.marker5);
			break;
		case 8:
			marker = this.getResources().getDrawable(R.drawable.marker8);
			break;
		case 9:
			marker = this.getResources().getDrawable(R.drawable.marker9);
			break;
		case 10:
			marker = this.getResources().getDrawable(R.drawable.marker10);
			break;
		case 11:
			marker = this.getResources().getDrawable(R.drawable.marker11);
			break;
		case 12:
			marker = this.getResources().getDrawable(R.drawable.marker12);
			break;
		case 14:
			marker = this.getResources().getDrawable(R.drawable.marker14);
			break;
		case 15:
			marker = this.getResources().getDrawable(R.drawable.marker15);
			break;
		case 16:
			marker = this.getResources().getDrawable(R.drawable.marker16);
			break;
		case 17:
			marker = this.getResources().getDrawable(R.drawable.marker17);
			break;
		default:
			break;
		}


		// fromHtml turns markup and entities in the title into plain text, and valueOf drops the
		// spans.
		String name = String.valueOf(Html.fromHtml(dataRest[1]));
		Log.d("NOMBRE", name);

		// The address may arrive as null, as the text "null" or empty; all three get the fixed
		// Spanish fallback text.
		if (dataRest[2] == null || "null".equals(dataRest[2]) || "".equals(dataRest[2])) {
			direction = "Dirección no disponible";
		} else {
			direction = String.valueOf(Html.fromHtml(dataRest[2]));
		}

		// The item sits at the destination, with the decoded name as its title and the address as
		// its description.
		ExtendedOverlayItem mapItem = new ExtendedOverlayItem(name, direction,
				new GeoPoint(estLati, estLngi), this);

		// The bubble reads this array by position. It has 16 entries: the original fields, with 1
		// and 2 replaced by the decoded name and address, then the user's latitude and longitude
		// and the category. The order must match the array built in MapsScreenActivity.
		String[] dataBubble = new String[] { dataRest[0], name, direction, dataRest[3],
				dataRest[4], dataRest[5], dataRest[6], dataRest[7], dataRest[8], dataRest[9], dataRest[10],
				dataRest[11], dataRest[12], String.valueOf(lati), String.valueOf(lngi), dataRest[13] };

		// A bottom-centre hotspot puts the pin's tip on the coordinates.
		mapItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
		mapItem.setMarker(marker);
		mapItem.setRelatedObject(dataBubble);

		anotherOverlayItemArray.add(mapItem);

		myOpenMapView.invalidate();

		// The bubble is also kept in the field so that onDestroy can release it.
		ItemizedOverlayWithBubble<ExtendedOverlayItem> osmPoisOverlay = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(
				this, anotherOverlayItemArray, myOpenMapView, bubble = new MapInfoBubble(
						myOpenMapView));

		myOpenMapView.getOverlays().add(osmPoisOverlay);

	}

	/**
	 * Analytics screen tracking; activityStart here pairs with activityStop in onStop.
	 */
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

	@Override
	protected void onResume() {
		super.onResume();
		mLocationOverlay.enableMyLocation();
		mCompassOverlay.enableCompass();
	}

	/**
	 * Stops GPS and compass updates while the screen is not in front; onResume turns them back on.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mLocationOverlay.disableMyLocation();
		mCompassOverlay.disableCompass();
	}

	/**
	 * Drops the routes still on their way, with their dialogs, so that none outlives this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts doInBackground, and a cancelled task skips onPostExecute, so the
		// dialog has to be dismissed here instead.
		roadTask.cancel(true);
		roadTask.progress.dismiss();
		bubble.onDestroy();
	}

	/**
	 * Runs on the UI thread from onPostExecute. Any old road line is removed first, and a null
	 * road leaves the map with no line. A status of 2 only adds a toast; the line is still drawn.
	 */
	void updateUIWithRoad(Road road) {
		List<Overlay> mapOverlays = myOpenMapView.getOverlays();
		if (roadOverlay != null) {
			mapOverlays.remove(roadOverlay);
		}
		if (road != null) {
			if (road.mStatus == 2)
				Toast.makeText(myOpenMapView.getContext(),
						"We have a problem to get the route", Toast.LENGTH_SHORT)
						.show();
			// With overlays [location, compass, markers], set(1) gives [location, road, markers],
			// and the add below puts compass back on top as [location, road, markers, compass], so
			// markers and compass draw over the line.
			roadOverlay = RoadManager.buildRoadOverlay(road,
					myOpenMapView.getContext());
			// Put the road overlay at index 1 so it stays below the later overlays
			Overlay removedOverlay = mapOverlays.set(1, roadOverlay);
			// add the replaced overlay back on top
			mapOverlays.add(removedOverlay);
			myOpenMapView.invalidate();
		}
	}

	/**
	 * Fills the two-waypoint list that the task reads as params[0] and keeps the task for
	 * onDestroy. A second call replaces roadTask, so only the latest task is cancelled on destroy.
	 */
	public void getRoadAsync(GeoPoint start, GeoPoint end) {

		mRoad = null;

		ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>(2);
		waypoints.add(start);
		waypoints.add(end);

		roadTask = (UpdateRoadTask) new UpdateRoadTask().execute(waypoints);
	}

	/**
	 * Runs the routing call off the UI thread and shows a progress dialog for its duration. The
	 * dialog is tied to the activity, so it is dismissed in onPostExecute, or in onDestroy if the
	 * screen goes first.
	 */
	private class UpdateRoadTask extends AsyncTask<Object, Void, Road> {

		/**
		 * Created along with the task on the UI thread, because the dialog needs the activity as
		 * its context.
		 */
		ProgressDialog progress = new ProgressDialog(MapsRouteActivity.this);

		@Override
		public void onPreExecute() {
			progress.setMessage("Preparando ruta...");
			progress.show();
		}

		/**
		 * Runs on a worker thread; getRoad performs the blocking MapQuest request and returns the
		 * parsed road.
		 */
		protected Road doInBackground(Object... params) {
			@SuppressWarnings("unchecked")
			ArrayList<GeoPoint> waypoints = (ArrayList<GeoPoint>) params[0];
			
			Locale locale = Locale.getDefault();
            RoadManager roadManager = new MapQuestRoadManager("YOUR_MAPQUEST_API_KEY");
            // Asks for directions in the device language, for example locale=es_ES, with distances
            // in kilometres.
            roadManager.addRequestOption("locale="+locale.getLanguage()+"_"+locale.getCountry());
            roadManager.addRequestOption("units=K");
			return roadManager.getRoad(waypoints);
		}

		/**
		 * Back on the UI thread: stores the road, draws it and closes the dialog.
		 */
		protected void onPostExecute(Road result) {
			mRoad = result;
			updateUIWithRoad(result);
			if (progress != null) {
				progress.dismiss(); // cerrar cuadro
			}
		}
	}

	/**
	 * Queries Nominatim for a place name and returns its JSON array of matches, blocking the
	 * calling thread. Encoding, network or parsing failures are logged and give an empty array,
	 * never null.
	 */
	public JSONArray searchLocation(String query) {
		JSONArray results = new JSONArray();
		String encoded;
		try {
			// Encoding keeps spaces and symbols legal in the URL: "Plaza Mayor" becomes
			// "Plaza+Mayor", giving search?q=Plaza+Mayor&format=json. UTF-8 is always available in
			// Java.
			encoded = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return results;
		}
		String url = "http://nominatim.openstreetmap.org/search?";
		url += "q=" + encoded;
		url += "&format=json";

		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response;

		try {
			response = httpClient.execute(httpGet);
			String resultString = EntityUtils.toString(response.getEntity(),
					"utf-8");
			// Nominatim answers with a top-level array; any other body makes the constructor
			// throw, and the empty array is kept.
			results = new JSONArray(resultString);
		} catch (Exception e) {
			Log.e("searchLocation", "Error executing url: " + url + "; "
					+ e.getMessage());
		}
		return results;
	}
}
