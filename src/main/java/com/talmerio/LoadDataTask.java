/*
 * Sends a search request to a server on a worker thread, turns the JSON array it returns into a
 * list of Stablishments and opens MapsScreenActivity with that list. doInBackground stores the
 * request flags and coordinates in static fields and posts them as a form. It returns the raw
 * body, or null with msg set for some failures. onPostExecute then runs on the main thread: on any
 * failure it shows a toast and dismisses the progress dialogs that the launching screens keep in
 * static fields; otherwise it builds the list and starts the map.
 */
package com.talmerio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.talmerio.adapters.Stablishments;
import com.talmerio.map.MapsScreenActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes seven positional string params: [0] search type, [1] distance, [2] muni flag, [3]/[4]
 * first latitude/longitude, [5]/[6] second latitude/longitude.
 */
public class LoadDataTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private String msg, url;
	String dist = "10000";
	/**
	 * Static, so the latest request's coordinates and flags are shared by every instance;
	 * onPostExecute reads lat and lon back to hand them to the map screen.
	 */
	static double lat, lon, lati, lngi;
	static boolean otherLoc = false, muni = false;
	/**
	 * Holds the outcome of the last array element only: an error row sets it false and a valid row
	 * sets it true, so [valid, error] opens no map while [error, valid] does.
	 */
	boolean made = false;
	
	public LoadDataTask(Context context) {
		this.mContext = context;
		
	}

	// Runs in the worker thread
	@Override
	protected String doInBackground(String ... params) {
		// Boolean.valueOf gives true only for "true" in any case; null or other text gives false,
		// so a missing muni preference from MainActivity counts as false.
		if (Boolean.valueOf(params[2])) {
			otherLoc = true;
		}
		dist = params[1];
		muni = Boolean.valueOf(params[2]);
		lat = Double.valueOf(params[3]);
		lon = Double.valueOf(params[4]);
		lati = Double.valueOf(params[5]);
		lngi = Double.valueOf(params[6]);
		Log.d("LATITUDE SENDED:", String.valueOf(lat));
		Log.d("LONGITUDE SENDED:", String.valueOf(lon));
		url = "http://server.example/tumappa/libs/AppDataScripts/consulta.php";
		String result = null;
		try {
			try {
				URL aUrl = new URL(url);
				// The multi-argument URI constructor quotes any characters that are illegal in a
				// URI before the address is given to HttpPost.
				URI uri = new URI(aUrl.getProtocol(), aUrl.getUserInfo(),
						aUrl.getHost(), aUrl.getPort(), aUrl.getPath(),
						aUrl.getQuery(), aUrl.getRef());

				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(uri);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("dist", dist));
					nameValuePairs.add(new BasicNameValuePair("type", params[0]));
					// The first coordinate pair is posted as lati/lngi and the second as
					// lati_a/lngi_a; both shown callers pass the same point twice.
					nameValuePairs.add(new BasicNameValuePair("lati", String
							.valueOf(lat)));
					nameValuePairs.add(new BasicNameValuePair("lngi", String
							.valueOf(lon)));
					nameValuePairs.add(new BasicNameValuePair("lati_a", String
							.valueOf(lati)));
					nameValuePairs.add(new BasicNameValuePair("lngi_a", String
							.valueOf(lngi)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				// A response without a body ends the task with msg set, so onPostExecute has text
				// to show.
				if (entity == null) {
					msg = "No response from server";
					return null;
				}
				InputStream instream = entity.getContent();
				result = streamToString(instream);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
				return null;
			} catch (MalformedURLException err) {
				err.printStackTrace();
				return null;
			}

		} catch (IOException e2) {
			// Reached on network failures in execute and on read errors in streamToString; the URI
			// errors above return null without setting msg.
			msg = "No Network Connection";
			return null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null means doInBackground failed; the task does not know which screen started it, so it
		// dismisses every screen's dialog that is non-null.
		if (result == null) {
			Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			if (MainActivity.dialog != null) {
				MainActivity.dialog.dismiss();
			}
			if (AdvSearchActivity.dialog != null) {
				AdvSearchActivity.dialog.dismiss();
			}
			if (PlacesActivity.dialog2 != null) {
				PlacesActivity.dialog2.dismiss();
			}
			if (OtrosActivity.dialog != null) {
				OtrosActivity.dialog.dismiss();
			}
		} else {
				try {
					// The body must be a JSON array of establishment objects, or of objects with
					// error == 1 that carry error_msg.
					JSONArray aJson = new JSONArray(result);
					Log.d("DATA FETCHED:", aJson.toString());
					List<Stablishments> apps = new ArrayList<Stablishments>();
					for (int i = 0; i < aJson.length(); i++) {
						JSONObject json = aJson.getJSONObject(i);
						// A server-reported error shows its own message and clears made, but later
						// rows are still processed.
						if (json.has("error") && json.getInt("error") == 1) {
								Toast toast = Toast.makeText(mContext, json
										.getString("error_msg"),
										Toast.LENGTH_LONG);
								toast.setMargin(10f, 0f);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								if (MainActivity.dialog != null) {
									MainActivity.dialog.dismiss();
								}
								if (AdvSearchActivity.dialog != null) {
									AdvSearchActivity.dialog.dismiss();
								}
								if (PlacesActivity.dialog2 != null) {
									PlacesActivity.dialog2.dismiss();
								}
								if (OtrosActivity.dialog != null) {
									OtrosActivity.dialog.dismiss();
								}
								made = false;
						} else {
								// Any missing key (JSONException) or non-numeric id, category,
								// phone or coordinate (NumberFormatException) jumps to the catch
								// below, and the whole list is discarded.
								Stablishments stb = new Stablishments();
								stb.setId(Integer.valueOf(json.getString("id_cli")));
								stb.setTitle(json.getString("nombre_cli"));
								String direction = json.getString("direccion");
								String numero = json.getString("numero");
								// A street number of "" or "0" is shown as "s/n".
								if (json.getString("numero").equals("") || json.getString("numero").equals("0")) {
									numero = "s/n";
								}
								direction = direction + ", " + numero;
								if(!json.getString("escalera").equals("") && !json.getString("escalera").equals("0")){
									direction = direction + ", Escalera: "+json.getString("escalera");
								}
								// The floor is added only when set, and the door only together
								// with a floor; e.g. direccion "Calle Mayor", numero "0", escalera
								// "", piso "2", puerta "B" gives "Calle Mayor, s/n, 2 B".
								if(!json.getString("piso").equals("") && !json.getString("piso").equals("0")){
									direction = direction + ", "+json.getString("piso");
									if(!json.getString("puerta").equals("") && !json.getString("puerta").equals("0")){
										direction = direction + " " + json.getString("puerta");
									}
								}
								stb.setDesc(json.getString("descripcion"));
								stb.setDir(direction);
								stb.setEmail(json.getString("email_cli"));
								stb.setCat(Integer.valueOf(json.getString("actividad")));
								stb.setTel1(Integer.valueOf(json.getString("telefono1")));
								stb.setTel2(Integer.valueOf(json.getString("telefono2")));
								stb.setProv(json.getString("provincia"));
								stb.setLoc(json.getString("municipio"));
								stb.setIcon(json.getString("img_port"));
								stb.setOferta(json.getString("oferta"));
								stb.setWeb(json.getString("web"));
								stb.setLat(Double.valueOf(json.getString("lat")));
								stb.setLon(Double.valueOf(json.getString("lon")));
								stb.setDistance(Double.valueOf(json.getString("disttouser")));
								apps.add(stb);
								made = true;
						}
					}
					if(made){
						// The cast holds because apps was created as an ArrayList.
						ArrayList<Stablishments> listData = (ArrayList<Stablishments>) apps;
						Intent map = new Intent(mContext, MapsScreenActivity.class);
						map.putExtra("listData", listData);
						// The muni extra is added only when otherLoc was set by some request;
						// otherwise the map screen gets no muni extra.
						if(otherLoc){
							map.putExtra("muni", muni);
						}
						// The map receives the first coordinate pair from the static fields, not
						// the second.
						map.putExtra("lat", lat);
						map.putExtra("lon", lon);
						mContext.startActivity(map);
					}
				} catch (JSONException | NumberFormatException e) {
					msg = "Invalid response";
					Toast toast = Toast.makeText(mContext, msg,
							Toast.LENGTH_LONG);
					toast.setMargin(20f, 0f);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				if (MainActivity.dialog != null) {
					MainActivity.dialog.dismiss();
				}
				if (AdvSearchActivity.dialog != null) {
					AdvSearchActivity.dialog.dismiss();
				}
				if (PlacesActivity.dialog2 != null) {
					PlacesActivity.dialog2.dismiss();
				}
				if (OtrosActivity.dialog != null) {
					OtrosActivity.dialog.dismiss();
				}
				return;
			}

		}
	}

	/**
	 * Reads the stream line by line, adding "\n" after each line so non-empty text always ends in
	 * a newline. It closes the stream in finally even when reading fails. InputStreamReader here
	 * decodes with the platform default charset.
	 */
	public String streamToString(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line;

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} finally {
			try {
				is.close();
			} catch (IOException err) {
				throw err;
			}
		}

		return sb.toString();
	}
}
