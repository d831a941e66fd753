// Stand-in for the osmdroid bonus pack's RoadManager, which no registry here serves: asks for a
// road through waypoints and turns it into osmdroid's own PathOverlay.
package org.osmdroid.bonuspack.routing;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

public abstract class RoadManager {
	/** No routing service stands behind this stand-in, so no option changes the road. */
	public void addRequestOption(String option) {
	}

	public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

	public static PathOverlay buildRoadOverlay(Road road, Context context) {
		PathOverlay roadOverlay = new PathOverlay(Color.BLUE, context);
		for (GeoPoint point : road.mPoints) {
			roadOverlay.addPoint(point);
		}
		return roadOverlay;
	}
}
