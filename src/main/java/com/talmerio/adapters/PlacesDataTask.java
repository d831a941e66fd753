/*
 * Looks up places over HTTP. The first string passed to execute is fetched off the UI thread and
 * its body read into one string. On the UI thread that text is then parsed as a JSON array, and
 * each entry whose display_name contains "España" becomes a Places. The listener gets either the
 * whole list once or a failure message, which msg carries from doInBackground to onPostExecute.
 */
package com.talmerio.adapters;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesDataTask extends AsyncTask<String, Void, String> {
	/**
	 * May be null; every callback checks it first, so the task can run with no one listening.
	 */
	final private PlacesDataListener listener;
	private String msg;

    public PlacesDataTask(PlacesDataListener listener) {
      this.listener = listener;
    }

    @Override
    protected String doInBackground(String... uri) {
      // Only uri[0] is read; a null array ends with a null result, which onPostExecute reports as
      // a failure.
      if(uri == null) {
        return null;
      }
      String responseString = null;
		try {
			URL url = new URL(uri[0]);
			// The caller encodes the query, so it is taken as given and its escapes are not quoted
			// again.
			url = url.toURI().toURL();
			
	        DefaultHttpClient httpclient = new DefaultHttpClient();
	        HttpGet httpget = new HttpGet(url.toString());
	        
	        Log.d("URL Fetched:", url.toString());
	           
	        HttpResponse response = httpclient.execute(httpget);
	        HttpEntity entity = response.getEntity();
	        if(entity == null) {
	          msg = "No response from server";
	          return null;
	        }
	        responseString = streamToString(entity.getContent());
	    } catch (URISyntaxException e) {
	        e.printStackTrace();
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
		} catch (IOException e) {
			// Any failure while connecting or reading ends here, leaving responseString null, so a
			// failure is reported.
			msg = "No Network Connection";
		}
      return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
    	if(result == null) {
    		if (listener != null) {
    			listener.onFetchFailure(msg);
    		}
    		return;
    	}
    	
    	try {
    		
    		JSONArray jsonArray = new JSONArray(result);	
    		List<Places> apps = new ArrayList<Places>();
    		
    		for(int n = 0; n < jsonArray.length(); n++)
    	    {
    	        JSONObject jObj = jsonArray.getJSONObject(n);
    	        Places place = new Places();
    	        // Entries whose display_name lacks "España" are dropped. display_name, lat and lon
    	        // are all required, since a missing or unparsable value throws JSONException and
    	        // fails the whole response instead of skipping that entry.
    	        if(jObj.getString("display_name").contains("España")){
	    	        place.setNombre(jObj.getString("display_name"));
	    	        place.setLat(jObj.getDouble("lat"));
	    	        place.setLon(jObj.getDouble("lon"));	    	        
	    	        apps.add(place);
    	        }
    	    }
    	    // Called once, with every kept place, after the loop.
    	    if (listener != null) {
    	    	listener.onFetchComplete(apps);
    	    }
    	    return;
    		
		} catch (JSONException e) {
			msg = "Invalid response";
		}
    	// Only an invalid response reaches here.
    	if (listener != null) {
			listener.onFetchFailure(msg);
		}
    }

    /**
     * Reads the stream line by line with the platform default charset and ends each line with
     * "\n", so "a\r\nb" becomes "a\nb\n". The stream is closed in every case, and any IOException
     * passes to the caller.
     */
    public String streamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));

            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException ex) {
        	throw ex;
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
            	throw ex;
            }
        }

        return sb.toString();
    }
  }
