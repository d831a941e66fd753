// Stand-in for the osmdroid bonus pack's Road, which no registry here serves: a route's status
// and its points.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class Road {
	public static final int STATUS_OK = 0;

	public int mStatus;
	public ArrayList<GeoPoint> mPoints;

	public Road(ArrayList<GeoPoint> points, int status) {
		mPoints = points;
		mStatus = status;
	}
}
