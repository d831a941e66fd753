/*
 * Shows a full-screen osmdroid map with one marker per establishment from the list passed in by
 * the launching intent, centred on the given coordinates. onCreate reads lat, lon and listData,
 * wires the search, back and list buttons, and adds location and compass overlays. It then builds
 * one bubble-enabled item per establishment, each with a category marker and a 16-entry string
 * array for the bubble, all held by a single overlay. The location and compass sensors follow
 * onResume and onPause, analytics follows onStart and onStop, and onDestroy releases the shared
 * bubble.
 */
package com.talmerio.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.talmerio.AdvSearchActivity;
import com.talmerio.R;
import com.talmerio.ResultsActivity;
import com.talmerio.adapters.Stablishments;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapsScreenActivity extends Activity {

	private MyLocationNewOverlay mLocationOverlay;
	private CompassOverlay mCompassOverlay;
	private IMapController myMapController; // to control the map zoom and
											// location events of the map
	private MapView myOpenMapView;
	String direction;
	/**
	 * Map centre from the intent; also forwarded to the results screen and written into every
	 * bubble array.
	 */
	private double lati;
	private double lngi;
	Drawable marker;
	boolean muni = false;
	GeoPoint point = null;
	/**
	 * Establishments to mark; also sent unchanged to ResultsActivity by the list button.
	 */
	private ArrayList<Stablishments> data = null;
	String type;
	/**
	 * Info window shared by every marker; released in onDestroy.
	 */
	private MapInfoBubble bubble;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.maps_screen);

		Bundle extras = getIntent().getExtras();

		// The flag is copied only when true; otherwise muni keeps its default of false, which
		// gives the same value as reading the extra directly.
		if (extras.getBoolean("muni") == true) {
			muni = extras.getBoolean("muni");
		}

		// A missing coordinate reads as 0.0.
		lati = extras.getDouble("lat");
		lngi = extras.getDouble("lon");

		// The cast is unchecked, and the extra must be present, because the marker loop below
		// calls data.size().
		data = (ArrayList<Stablishments>) extras.get("listData");

		// -------- BOTON PARA REALIZAR BUSQUEDA ----------------

		ImageButton doSearch = (ImageButton) findViewById(R.id.mapDoSearch);

		doSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main = new Intent(MapsScreenActivity.this,
						AdvSearchActivity.class);
				MapsScreenActivity.this.startActivity(main);
			}
		});

		// ------- BOTON DE REGRESO ------------------

		ImageButton goBack = (ImageButton) findViewById(R.id.mapGoBack);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MapsScreenActivity.this.finish();
			}
		});

		// ----- BOTON PARA REGRESAR A LISTA -----------------

		final ImageButton verLista = (ImageButton) findViewById(R.id.mapVerList);

		verLista.setImageDrawable(getResources().getDrawable(
				R.drawable.open_list));

		verLista.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent list = new Intent(MapsScreenActivity.this,
						ResultsActivity.class);
				// data goes through putExtra as a Serializable, so Stablishments has to be
				// serializable as well.
				list.putExtra("datos", data);
				list.putExtra("lati", lati);
				list.putExtra("lngi", lngi);
				MapsScreenActivity.this.startActivity(list);
			}
		});

		// ----- CREACION DEL MAPA ----------------

		point = new GeoPoint((int) (lati * 1e6), (int) (lngi * 1e6));

		myOpenMapView = (MapView) findViewById(R.id.openmapview);
		myOpenMapView.setBuiltInZoomControls(false);
		myOpenMapView.setMultiTouchControls(true);
		myOpenMapView.setTileSource(TileSourceFactory.MAPQUESTOSM);
		myMapController = myOpenMapView.getController();
		// Zoom 14, centred on point, which holds the intent coordinates in microdegrees: longitude
		// -3.7038 becomes -3703800.
		myMapController.setZoom(14);

		// Center of map
		myMapController.setCenter(point);
		mCompassOverlay = new CompassOverlay(this,
				new InternalCompassOrientationProvider(this), myOpenMapView);

		mLocationOverlay = new MyLocationNewOverlay(this,
				new GpsMyLocationProvider(this), myOpenMapView);

		// Location and compass come first; the marker overlay is added after the loop, so it draws
		// on top of both.
		myOpenMapView.getOverlays().add(mLocationOverlay);
		myOpenMapView.getOverlays().add(mCompassOverlay);

		// Enabled here and again in onResume, which always follows onCreate; onPause turns them
		// off.
		mLocationOverlay.enableMyLocation();
		mCompassOverlay.enableCompass();

		myOpenMapView.postInvalidate();

		ArrayList<ExtendedOverlayItem> anotherOverlayItemArray = new ArrayList<ExtendedOverlayItem>();

		// one marker per establishment
		for (int i = 0; i < data.size(); i++) {

			Stablishments app = data.get(i);

			// Categories with no case, such as 6, 7 or 13, keep whatever drawable marker already
			// holds: the previous item's, or null on the first pass.
			switch (app.getCat()) {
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

			// The marker's title and description use the decoded text, while the bubble array
			// below carries the raw getTitle and getDir values.
			String name = String.valueOf(Html.fromHtml(app.getTitle()));
			Log.d("NOMBRE", name);

			// A null address, the text "null" or an empty one gets the fixed Spanish fallback
			// text.
			if (app.getDir() == null || "null".equals(app.getDir()) || "".equals(app.getDir())) {
				direction = "Dirección no disponible";
			} else {
				direction = String.valueOf(Html.fromHtml(app.getDir()));
			}

			ExtendedOverlayItem mapItem = new ExtendedOverlayItem(name,
					direction, new GeoPoint(app.getLat(), app.getLon()), this);

			// Positional array read by the bubble. It has 16 entries, with the user's latitude and
			// longitude, then the category last, and must keep the same order as the array built
			// in MapsRouteActivity.
			String[] dataBubble = new String[] {
					String.valueOf(app.getTel1()),
					String.valueOf(app.getTitle()),
					String.valueOf(app.getDir()),
					String.valueOf(app.getIcon()), app.getEmail(),
					String.valueOf(app.getTel2()), app.getLoc(),
					app.getProv(), app.getWeb(), app.getOferta(),
					String.valueOf(app.getLat()),
					String.valueOf(app.getLon()), 
					app.getDesc(), String.valueOf(lati), String.valueOf(lngi), String.valueOf(app.getCat()) };

			// A bottom-centre hotspot puts the pin's tip on the establishment's coordinates.
			mapItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
			mapItem.setMarker(marker);
			mapItem.setRelatedObject(dataBubble);

			anotherOverlayItemArray.add(mapItem);

			// The overlay holding these items is only attached after the loop; this just requests
			// a redraw on each pass.
			myOpenMapView.invalidate();
		}

		// One overlay holds every item and shares one bubble, which is also kept in the field for
		// onDestroy.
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
	 * Drops a route that the bubble still waits for, with its dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bubble.onDestroy();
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
			// Encoding keeps the query legal in the URL: "Gran Via" becomes "Gran+Via". UTF-8 is
			// always available in Java.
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
			// Any body that is not a top-level JSON array makes the constructor throw, and the
			// empty array is returned.
			results = new JSONArray(resultString);
		} catch (Exception e) {
			Log.e("searchLocation", "Error executing url: " + url + "; "
					+ e.getMessage());
		}
		return results;
	}
}
