// Stand-in for the osmdroid bonus pack's DefaultInfoWindow, which no registry here serves: the
// bubble layout shown on the map at an item, with the item's title and description.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

public class DefaultInfoWindow {
	protected View mView;
	private final MapView mMapView;

	public DefaultInfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
	}

	public void open(OverlayItem item) {
		close();
		onOpen(item);
		mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, 0));
	}

	public void onOpen(Object item) {
		OverlayItem overlayItem = (OverlayItem) item;
		text("bubble_title").setText(overlayItem.getTitle());
		text("bubble_description").setText(overlayItem.getSnippet());
	}

	public void close() {
		mMapView.removeView(mView);
	}

	private TextView text(String name) {
		Context context = mView.getContext();
		return (TextView) mView.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
	}
}
