// Stand-in for the osmdroid bonus pack's MapQuestRoadManager: the routing service can't be had
// here, so the road simply runs through the waypoints in their order.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class MapQuestRoadManager extends RoadManager {

	public MapQuestRoadManager(String key) {
	}

	@Override
	public Road getRoad(ArrayList<GeoPoint> waypoints) {
		return new Road(new ArrayList<GeoPoint>(waypoints), Road.STATUS_OK);
	}
}
