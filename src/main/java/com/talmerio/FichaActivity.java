/*
 * Shows the detail sheet for one place from the string array in the "dataRest" extra, read by
 * fixed positions: name, address parts, phones, email, web, description, offer and image file
 * name. Optional fields are hidden when empty or "0". Visible ones get click actions that call,
 * compose mail or open a browser. The image URL is a fixed prefix plus entry 3, loaded at screen
 * width through ImageLoader. The route link needs a location: with one it passes the user's
 * coordinates and the whole array to MapsRouteActivity, and without one showAlert offers the
 * location settings.
 */
package com.talmerio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.talmerio.imgloader.ImageLoader;
import com.talmerio.location.GPSTracker;
import com.talmerio.map.MapsRouteActivity;

@SuppressLint("NewApi")
public class FichaActivity extends Activity {

	TextView name, desc, dir, tel1, tel2, web, email, descOffer;
	ImageView restImg;
	ImageButton goBack, setFav, verMapa;
	/**
	 * Replaced on every route click and stopped as soon as the coordinates are read.
	 */
	static GPSTracker gps;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar, full screen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.ficha_rest);
		
		//Placeholder image while loading
		int id = R.drawable.stub;
		// The extra must hold at least 13 entries, since indices 0 to 9 and 12 are read directly.
		final String[] restData=getIntent().getExtras().getStringArray("dataRest");
		
		restImg=(ImageView) findViewById(R.id.imageRest);
		String pre = "http://oferastur.es/tumappa/public/img/post/";
    	
    	String urlb = pre + restData[3];
    	
    	//Get screen width to choose best image size
    	Display display = getWindowManager().getDefaultDisplay();
        int width = 0;
        
        // Display.getSize is used from HONEYCOMB_MR2 on; older releases fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
        Point size = new Point();
        display.getSize(size);
        width = size.x;}
               
        else{
        width = display.getWidth();  // Deprecated
        } 
        
        TextView comoLlegar = (TextView) findViewById(R.id.comoLlegar);
		comoLlegar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				gps = new GPSTracker(FichaActivity.this);
				
				// Without a location the alert offers the location settings.
				if(gps.canGetLocation()){
				   
				   Double userLat = gps.getLatitude();
				   Double userLon = gps.getLongitude();
				   
				   // Only one fix is needed for the route, so updates stop right after reading it.
				   gps.stopUsingGPS();
				   
				   Intent mapRoute=new Intent(FichaActivity.this, MapsRouteActivity.class);
				   
				   mapRoute.putExtra("userLat", userLat);
				   mapRoute.putExtra("userLon", userLon);
				   // The whole array is forwarded so the route screen has the place's own data.
				   mapRoute.putExtra("dataRest", restData);
					
				   startActivity(mapRoute);
				} else {
					showAlert();
				}

		  }});
    	
		// Shows the stub drawable until the image for urlb arrives, sized by the measured screen
		// width.
		new ImageLoader(this).DisplayImage(urlb, id, restImg, width);
		
		name=(TextView) findViewById(R.id.tvFichaRestName);
		// Parsed as HTML so markup or entities in the name are rendered rather than shown
		// literally.
		name.setText(Html.fromHtml(restData[1]));
		
		dir=(TextView) findViewById(R.id.tvFichaRestDir);
		desc=(TextView) findViewById(R.id.tvFichaRestDesc);
		desc.setText(restData[12]);
		dir.setText(restData[2] + ", " + restData[6] + ", " + restData[7]);
		
		tel1=(TextView) findViewById(R.id.tvFichaRestTel1);
		tel1.setText(restData[0]);
		// "0" marks a missing phone; the text set above is then hidden along with the view.
		if (restData[0]!=null && !restData[0].equals("0")){
		tel1.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // Going through Long requires a digits-only string, e.g. "985123456" gives
		        // "tel:985123456".
		        Long phone = Long.valueOf(restData[0]);
		        
		        // ACTION_CALL places the call directly instead of opening the dialer.
		        Intent callIntent = new Intent(Intent.ACTION_CALL);
		        callIntent.setData(Uri.parse("tel:" + phone));
		        v.getContext().startActivity(callIntent);
		    }
		});} else {tel1.setVisibility(View.GONE);}
		
		tel2=(TextView) findViewById(R.id.tvFichaRestTel2);
		if (restData[5]!=null && !restData[5].equals("0")){
		tel2.setText(restData[5]);
		tel2.setOnClickListener(new OnClickListener() {
		    @Override
			public void onClick(View v) {
			        Long phone = Long.valueOf(restData[5]);

			    
		        Intent callIntent = new Intent(Intent.ACTION_CALL);
		        callIntent.setData(Uri.parse("tel:" + phone));
		        v.getContext().startActivity(callIntent);
		    }
		});} else {tel2.setVisibility(View.GONE);}
		
		
		email = (TextView) findViewById(R.id.tvFichaRestMail);
		// An empty string, not "0", marks a missing email.
		if (restData[4]!=null && !restData[4].equals("")){
		email.setText(restData[4]);
		email.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to mail apps.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{restData[4]});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject of email");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "body of email");
                try {
                    // Without any app that can send mail, startActivity throws and a toast is
                    // shown instead.
                    startActivity(Intent.createChooser(emailIntent, "Enviar email..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(FichaActivity.this, "No tienes ningun gestor de correo instalado.", Toast.LENGTH_SHORT).show();
                }
		    }
		});} else {email.setVisibility(View.GONE);}
		
		web = (TextView) findViewById(R.id.tvFichaRestWeb);
		if (restData[8]!=null && !restData[8].equals("")){
		web.setText(restData[8]);
		web.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	startActivity(new Intent(Intent.ACTION_VIEW).
                        setData(Uri.parse("http://"+restData[8])));
		    }
		});} else {web.setVisibility(View.GONE);}
		
		descOffer=(TextView) findViewById(R.id.tvFichaRestOferta);
		// With no offer, only the offer title is hidden; descOffer keeps its layout text.
		if (restData[9]!=null && !restData[9].equals("")){
		descOffer.setText(restData[9]);}
		else{
			TextView tvOfertText=(TextView) findViewById(R.id.tvFichaRestOfertaTitle);
			tvOfertText.setVisibility(View.GONE);
		}
				
	}
	
	//Ask the user to enable location so a route can be calculated
	public void showAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(FichaActivity.this);
 
    // Setting Dialog Title
    alertDialog.setTitle("No tenemos tu ubicaci\u00f3n");
 
    // Setting Dialog Message
    alertDialog.setMessage("Debes permitirnos obtener tu ubicaci\u00f3n para ofrecerte la mejor ruta.");
 
    // On pressing OK button, open location settings
    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,int which) {
            // Opens the system location settings; the route is not retried automatically on
            // return.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            FichaActivity.this.startActivity(intent);
            dialog.dismiss();
        }
    });
 
    // on pressing cancel button
    alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        }
    });
 
    // Showing Alert Message
    alertDialog.show();
}
		
	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired in onStart and onStop, as in the search screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
