/*
 * Tests the map of search results and provides the osmdroid helpers the route tests reuse: drawing
 * one frame so the projection is current, finding the marker overlay, and tapping a marker where
 * osmdroid's own hit test accepts it. The tests check the overlay order and markers, the bubble
 * and its actions dialog with call, card and route, the location-settings alert when there is no
 * position, the list, search and back buttons, and the geocoder lookup the screen exposes. Most
 * start from restaurants(), which gives a fix and goes through the home shortcut so the map gets
 * the intent a user would bring.
 */
package com.talmerio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talmerio.FichaActivity;
import com.talmerio.MainActivity;
import com.talmerio.R;
import com.talmerio.ResultsActivity;
import com.talmerio.testsupport.AppTest;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.shadows.ShadowDialog;

public class MapsScreenTest extends AppTest {

    /** The map of Oviedo's restaurants, reached from the home shortcut. */
    private MapsScreenActivity restaurants() throws Exception {
        // The home shortcut searches around the device, so the fix must exist before the tap.
        giveFix(LAT, LON);
        MainActivity home = launch(MainActivity.class, null);
        tap(home, R.id.tvHomeRest);
        // Drawn before it is returned, so that marker taps can use the projection.
        return drawn(launch(MapsScreenActivity.class, next(home)));
    }

    /** A frame of the map, as the screen draws it, brings osmdroid's projection up to date. */
    static <T extends Activity> T drawn(T screen) {
        MapView map = screen.findViewById(R.id.openmapview);
        // A bitmap the size of the map view is drawn into and then discarded; only the effect on
        // the projection matters. createBitmap throws if the view has zero width or height.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        return screen;
    }

    @SuppressWarnings("unchecked")
    static ItemizedOverlayWithBubble<ExtendedOverlayItem> markers(MapView map) {
        // Returns the first marker overlay in list order; the location and compass overlays before
        // it are skipped by type.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof ItemizedOverlayWithBubble) {
                return (ItemizedOverlayWithBubble<ExtendedOverlayItem>) overlay;
            }
        }
        // No marker overlay fails the test here rather than handing a null to the caller.
        throw new AssertionError("no markers on the map");
    }

    /** Taps the marker of the nth item, where osmdroid's own hit test finds it. */
    static MapView tapMarker(Activity screen, int n) {
        MapView map = screen.findViewById(R.id.openmapview);
        ExtendedOverlayItem item = markers(map).getItem(n);
        // Pixel positions of the item and of the map centre, both in the projection's coordinates.
        Point at = map.getProjection().toPixels(item.getPoint(), null);
        Point centre = map.getProjection().toPixels(map.getMapCenter(), null);
        long now = SystemClock.uptimeMillis();
        // Converted to view coordinates by adding the item's offset from the centre to the view's
        // middle: on a map 480 px wide, an item 30 px right of centre gives x 270. The tap lands 5
        // px above the point.
        MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                map.getWidth() / 2 + at.x - centre.x, map.getHeight() / 2 + at.y - centre.y - 5, 0);
        // True means the overlay handled the tap as a hit on a marker; false fails the test here.
        assertTrue(markers(map).onSingleTapConfirmed(tap, map));
        return map;
    }

    @Test
    public void oneMarkerPerPlaceByCategoryAroundTheSearchPoint() throws Exception {
        MapsScreenActivity screen = restaurants();
        MapView map = screen.findViewById(R.id.openmapview);
        // Overlays 0 and 1 are the device location and the compass; the markers come after them.
        assertTrue(map.getOverlays().get(0) instanceof MyLocationNewOverlay);
        assertTrue(map.getOverlays().get(1) instanceof CompassOverlay);
        assertEquals(3, markers(map).size());
        // Restaurants, category 2, get the marker2 drawable.
        assertEquals(R.drawable.marker2, shadowOf(markers(map).getItem(0).getDrawable()).getCreatedFromResId());
        // The map starts centred on the device fix, to within 1e-3 degrees.
        assertEquals(LAT, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(LON, map.getMapCenter().getLongitude(), 1e-3);

        tapMarker(screen, 0);
        TextView title = map.findViewById(R.id.bubble_title);
        // The bubble shows the tapped item's title and snippet, looked up in the map view after
        // the tap.
        assertEquals(markers(map).getItem(0).getTitle(), title.getText().toString());
        assertEquals(markers(map).getItem(0).getSnippet(),
                ((TextView) map.findViewById(R.id.bubble_description)).getText().toString());
        // isShown is true only if the view and all its parents are visible, so this shows the
        // button is really on screen.
        assertTrue(map.findViewById(R.id.bubble_moreinfo).isShown());
    }

    /** Opens the marker's bubble and its actions dialog. */
    private static Dialog actions(MapsScreenActivity screen) throws Exception {
        tap(tapMarker(screen, 0).findViewById(R.id.bubble_moreinfo));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void moreInfoOffersCallCardAndRoute() throws Exception {
        MapsScreenActivity screen = restaurants();
        ExtendedOverlayItem first = markers((MapView) screen.findViewById(R.id.openmapview)).getItem(0);
        // Each marker's related object is the place's field array; index 0 is the phone the call
        // uses and index 1 the name.
        String[] place = (String[]) first.getRelatedObject();
        Dialog dialog = actions(screen);
        // The title is the app's quehacer string, read from resources.
        assertEquals(screen.getString(R.string.quehacer), shadowOf(dialog).getTitle());
        // Call first, with the dialog from the first bubble tap.
        tap(dialog.findViewById(R.id.menu_llamar));
        Intent call = next(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + place[0], call.getDataString());

        // A fresh bubble tap and dialog are used for each of the three actions.
        tap(actions(screen).findViewById(R.id.menu_ficha));
        Intent card = next(screen);
        assertEquals(FichaActivity.class.getName(), card.getComponent().getClassName());
        String[] dataRest = card.getStringArrayExtra("dataRest");
        // The card gets fourteen fields, with the category code 2 at index 13.
        assertEquals(14, dataRest.length);
        assertEquals(place[1], dataRest[1]);
        assertEquals("2", dataRest[13]);

        // The route from the bubble uses the fix that restaurants() gave.
        tap(actions(screen).findViewById(R.id.menu_ruta));
        List<Overlay> overlays = ((MapView) screen.findViewById(R.id.openmapview)).getOverlays();
        // The route path is put at index 1, just after the location overlay.
        assertEquals(2, ((PathOverlay) overlays.get(1)).getNumberOfPoints());
        // With the path at index 1, the compass is now last in the list, after the path.
        assertTrue(overlays.get(overlays.size() - 1) instanceof CompassOverlay);
    }

    @Test
    public void routeWithoutAPositionOffersTheLocationSettings() throws Exception {
        // Same map as the other tests, with the fix given; only the provider is changed below.
        MapsScreenActivity screen = restaurants();
        // With the GPS provider off, the route action finds no position, as the alert then shows.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(actions(screen).findViewById(R.id.menu_ruta));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No tenemos tu ubicación", shadowOf(alert).getTitle());
        tap(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button leads to the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(screen).getAction());
    }

    @Test
    public void listSearchAndBackButtons() throws Exception {
        // The list button hands the places on rather than searching again.
        MapsScreenActivity screen = restaurants();
        tap(screen, R.id.mapVerList);
        Intent list = next(screen);
        assertEquals(ResultsActivity.class.getName(), list.getComponent().getClassName());
        // The list receives the same three places as the map in its datos extra, and the search
        // centre as lati.
        assertEquals(3, ((List<?>) list.getSerializableExtra("datos")).size());
        assertEquals(LAT, list.getDoubleExtra("lati", 0), 1e-9);
        // The map's search and back buttons have their own ids, unlike the list screens.
        searchesAndGoesBack(screen, R.id.mapDoSearch, R.id.mapGoBack);
    }

    @Test
    public void searchLocationReturnsTheGeocodersArray() throws Exception {
        // searchLocation returns the geocoder's answer as a JSON array, called here directly on
        // the screen.
        JSONArray answer = restaurants().searchLocation("oviedo");
        // Two results come back for this name, the first in Spain.
        assertEquals(2, answer.length());
        assertEquals("Oviedo, Asturias, España", answer.getJSONObject(0).getString("display_name"));
    }
}
