/*
 * Shows a list of Places as rows of the places_custom_list layout, with the name in one text view
 * and the coordinates in the other. Each row keeps a ViewHolder as its tag, so the view lookups
 * run only when a row is first inflated.
 */
package com.talmerio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmerio.R;

import java.util.List;

public class PlacesAdapter extends ArrayAdapter<Places>{
	private List<Places> items;
	LayoutInflater li;
	
	/**
	 * The list is held as given, so getCount and getView follow any change the caller makes to it.
	 */
	public PlacesAdapter(Context context, List<Places> items) {
		super(context, R.layout.places_custom_list, items);
		this.items = items;
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount(){
		return items.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
    	Places app = items.get(position);
    	if (v == null) {
	        v = li.inflate(R.layout.places_custom_list, null);
	               
	        holder = new ViewHolder();
	        holder.name = (TextView) v.findViewById(R.id.nameTxt);
	        holder.location = (TextView) v.findViewById(R.id.locTxt);
	                
	        v.setTag(holder);
		} else {
	        holder = (ViewHolder)v.getTag();
		}

		if (app != null) {
			if(holder.name != null){
				holder.name.setText(app.getNombre());
			}

	        if(holder.location != null){
	        	// Coordinates print with Java's default double formatting, so latitude 40.4 and
	        	// longitude -3.7 give "(40.4, -3.7)".
	        	holder.location.setText("("+app.getLat()+", "+app.getLon()+")");
	        }  
        }	
        return v;
	}
	
	static class ViewHolder {
		TextView name;
		TextView location;
	}
}
