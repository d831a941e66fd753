/*
 * Tests the route screen that a card's directions button opens: it draws a path from the device to
 * the place, marks the place with its category marker, and offers a list holding just that place
 * plus search and back buttons. One test holds back the screen's background tasks, destroys the
 * screen while their dialogs show, then runs them to check that no dialog and no path survive.
 * Another reaches the route through a map bubble's card to check that the category is carried
 * along.
 */
package com.talmerio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.talmerio.FichaActivity;
import com.talmerio.R;
import com.talmerio.ResultsActivity;
import com.talmerio.testsupport.AppTest;
import com.talmerio.testsupport.AsyncTasks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MapsRouteTest extends AppTest {

    private static MapsRouteActivity route(FichaActivity card) throws Exception {
        tap(card, R.id.comoLlegar);
        MapsRouteActivity route = launch(MapsRouteActivity.class, next(card));
        // The route is fetched in the background; the wait lets it arrive before the overlays are
        // read.
        AsyncTasks.awaitIdle(10000);
        return route;
    }

    @Test
    public void routeFromTheDeviceToTheTaxiRank() throws Exception {
        MapsRouteActivity route = route(card(list(search("8;", "1000")), 0));
        List<Overlay> overlays = ((MapView) route.findViewById(R.id.openmapview)).getOverlays();
        // Overlay 1 is the route path, and the expected answer gives it two points.
        assertEquals(2, ((PathOverlay) overlays.get(1)).getNumberOfPoints());
        // The place's marker follows its category, marker8 for the taxi search of type 8.
        assertEquals(R.drawable.marker8, shadowOf(MapsScreenTest.markers((MapView) route.findViewById(R.id.openmapview))
                .getItem(0).getDrawable()).getCreatedFromResId());

        tap(route, R.id.mapVerList);
        ResultsActivity list = launch(ResultsActivity.class, next(route));
        // The list opened from the route screen holds only the destination.
        assertEquals(1, list.getListView().getCount());
        shadowOf(list.getListView()).populateItems();
        assertEquals("Radio Taxi Oviedo",
                ((TextView) list.getListView().getChildAt(0).findViewById(R.id.titleTxt)).getText().toString());
        searchesAndGoesBack(route, R.id.mapDoSearch, R.id.mapGoBack);
    }

    @Test
    public void leavingBeforeTheRoutesComeDropsThemAndTheirDialogs() throws Exception {
        FichaActivity card = card(list(search("8;", "1000")), 0);
        tap(card, R.id.comoLlegar);
        List<Runnable> held = new ArrayList<Runnable>();
        // Tasks are queued instead of run, so both route requests stay pending while the screen is
        // torn down.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MapsRouteActivity> screen = Robolectric.buildActivity(MapsRouteActivity.class, next(card)).setup();
        // The dialog the screen shows for its own route while it is loading.
        Dialog ownRoute = ShadowDialog.getLatestDialog();
        MapsRouteActivity route = MapsScreenTest.drawn(screen.get());
        // Asking for a route from the marker bubble opens a second dialog, whose task is held too.
        tap(MapsScreenTest.tapMarker(route, 0).findViewById(R.id.bubble_moreinfo));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.menu_ruta));
        Dialog bubbleRoute = ShadowDialog.getLatestDialog();
        assertTrue(ownRoute.isShowing() && bubbleRoute.isShowing());

        // Destroying the screen must close both dialogs although their tasks never ran.
        screen.pause().stop().destroy();
        assertFalse(ownRoute.isShowing() || bubbleRoute.isShowing());
        // The held tasks run only after destroy, to check that their results are dropped.
        held.forEach(Runnable::run);
        AsyncTasks.awaitIdle(10000);
        // Only the three overlays the screen had before any route remain.
        assertEquals(3, ((MapView) route.findViewById(R.id.openmapview)).getOverlays().size()); // no road
    }

    @Test
    public void routeFromTheCardThatTheBubbleOpens() throws Exception {
        // Sports within 5 km give a single place of category 17, shown straight on the map.
        MapsScreenActivity map = MapsScreenTest.drawn(launch(MapsScreenActivity.class, search("17;", "5000")));
        tap(MapsScreenTest.tapMarker(map, 0).findViewById(R.id.bubble_moreinfo));
        // The actions dialog opens the card, and the card then starts the route with its own
        // fields.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.menu_ficha));
        MapsRouteActivity route = route(launch(FichaActivity.class, next(map)));
        // The route marker is marker17, so the category code survives the hand-off from map to
        // card to route.
        assertEquals(R.drawable.marker17, shadowOf(MapsScreenTest.markers((MapView) route.findViewById(R.id.openmapview))
                .getItem(0).getDrawable()).getCreatedFromResId());
    }
}
