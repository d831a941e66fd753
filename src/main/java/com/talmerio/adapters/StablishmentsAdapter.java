/*
 * Fills rows of the results_custom_list layout from a list of Stablishments: a thumbnail loaded by
 * URL from the icon name, the title rendered as HTML, an address line, and a distance in metres or
 * kilometres. Each row view keeps a ViewHolder as its tag, so a recycled row skips inflation and
 * the view lookups. Each part is set only when both its view and its value exist.
 */
package com.talmerio.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmerio.R;
import com.talmerio.imgloader.ImageLoader;

import java.util.List;

public class StablishmentsAdapter extends ArrayAdapter<Stablishments>{
	private Context cont;
	private List<Stablishments> items;
	LayoutInflater li;
	
	public StablishmentsAdapter(Context context, List<Stablishments> items) {
		super(context, R.layout.results_custom_list, items);
		this.cont = context;
		this.items = items;
        li = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount(){
		return items.size();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
    	// items.get runs before any check, so position must lie within the list.
    	Stablishments app = items.get(position);
    	if (v == null) {
	        v = li.inflate(R.layout.results_custom_list, null);
	               
	        holder = new ViewHolder();
	        holder.imgPort = (ImageView) v.findViewById(R.id.appIcon);
	        holder.title = (TextView) v.findViewById(R.id.titleTxt);
	        holder.distance = (TextView) v.findViewById(R.id.dlTxt);
	        holder.dir = (TextView) v.findViewById(R.id.dirTxt);
	                
	        v.setTag(holder);
		} else {
	        holder = (ViewHolder)v.getTag();
		}

		if (app != null) {
			if(holder.imgPort != null && app.getIcon() != null){
				  // The thumbnail width is 40% of the screen width in pixels, taken from getSize
				  // on API 13 (HONEYCOMB_MR2) and later, and from the older getWidth before that.
				  WindowManager wm = (WindowManager) cont.getSystemService(Context.WINDOW_SERVICE);
				  Display display = wm.getDefaultDisplay();
				  int width;
				  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					  Point size = new Point();
					  display.getSize(size);
					  width = size.x;
				  } else {
					  @SuppressWarnings("deprecation")
					  int temp = display.getWidth();  // deprecated
					  width = temp;
				  }				
				  // Integer math, so a 1080-pixel screen gives 1080*40/100 = 432 and a 720-pixel
				  // one gives 288.
				  width = (width*40)/100;	
			  
				  // The icon value is appended as given, so it must already be a file name that
				  // fits in a URL path.
				  String imageUrl = "http://app-server.example/tumappa/public/img/post/" + app.getIcon();
				  ImageLoader imgLoader = new ImageLoader(this.getContext());
				  imgLoader.DisplayImage(imageUrl, R.drawable.stub, holder.imgPort, width);	
			}
	        if(app.getTitle() != null && holder.title != null){
	        	String txt =  app.getTitle();
	        	// The title goes through Html.fromHtml, so markup and entities in it are rendered
	        	// rather than shown as text.
	        	holder.title.setText(Html.fromHtml(txt)); 
	        }
	        if(app.getDir() != null && holder.dir != null){
	        	// The literal text "null" and the empty string both count as no address; any other
	        	// value is joined with loc and prov, separated by ", ".
	        	if(!"null".equals(app.getDir()) && !"".equals(app.getDir())){
	        		holder.dir.setText(app.getDir()+", "+app.getLoc()+", "+app.getProv()); 
	        	}
	        	else {
	        		holder.dir.setText("Direccion no disponible"); 
	        	}
	        }
	        if(String.valueOf(app.getDistance()) != null && holder.distance != null){	        	
	        	double dist = app.getDistance();	        	
	        	// From 1000 up the value is shown in km, rounded to one decimal: 1534 becomes
	        	// 1.534, Math.round(15.34) gives 15, and the row shows 1.5 km.
	        	if(dist >= 1000){
	        		dist = dist/1000;
	        		dist = Math.round(10d*dist)/10d;
	        		holder.distance.setText(String.valueOf(dist)+" km");
	        	}
	        	else {
	        		// Below 1000 the cast drops the fraction, so 999.7 shows as "999 m".
	        		int distInt = (int) dist;
		        	holder.distance.setText(String.valueOf(distInt)+" m");
	        	}
	        }  
        }	
        return v;
	}		 
	
	static class ViewHolder {
		ImageView imgPort;
		TextView title;
		TextView distance;
		TextView dir;
	}
}
