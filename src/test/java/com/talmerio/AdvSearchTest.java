/*
 * Drives the advanced search screen under Robolectric through the AppTest helpers: ticking
 * category boxes and a radius, pressing the search button, then checking what lands in default
 * shared preferences, which toast appears and which intent is started next. Searches around the
 * device need a fix from giveFix and end on the map with the places found. Searches near a named
 * place instead pass a geocoder URL, the ticked type and the distance to the places list, which is
 * then launched and awaited until its background fetch finishes.
 */
package com.talmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talmerio.adapters.Places;
import com.talmerio.testsupport.AppTest;
import com.talmerio.testsupport.AsyncTasks;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdvSearchTest extends AppTest {

    private static final int[] CATEGORIES = { R.id.chkBxRest, R.id.chkBxHoteles, R.id.chkBxCasas,
            R.id.chkBxTurismo, R.id.chkBxPuntos, R.id.chkBxFram, R.id.chkBxCentros, R.id.chkBxTaxis, R.id.chkBxGas,
            R.id.chkBxPolicia, R.id.chkBxParking, R.id.chkBxBuses, R.id.chkBxBancos, R.id.chkBxDeportes };

    @Test
    public void searchNearMeSavesTheSearchAndOpensTheMap() throws Exception {
        // The search is measured from the device, so a fix is given before the screen exists.
        giveFix(LAT, LON);
        AdvSearchActivity search = launch(AdvSearchActivity.class, null);
        tap(search, R.id.chkBxRest);
        tap(search, R.id.chkBxDeportes);
        tap(search, R.id.rBtnCincokm);
        tap(search, R.id.btnAdvSrch);

        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app);
        // Restaurants and sports give the codes 2 and 17, each followed by a semicolon, and the 5
        // km button is saved in metres as 5000.
        assertEquals("2;17;", saved.getString("lastSearch", null));
        assertEquals("5000", saved.getString("distance", null));
        assertEquals("false", saved.getString("muni", null));
        // A search around the device saves muni as false and no lati; PlacesTest shows that a
        // tapped place saves true and its coordinates instead.
        assertNull(saved.getString("lati", null));
        // two restaurants and the sports centre lie within 5 km; the third restaurant is 7 km away
        assertEquals(3, found(next(search)).size());
    }

    @Test
    public void todosTicksAndUnticksEveryCategory() throws Exception {
        AdvSearchActivity search = launch(AdvSearchActivity.class, null);
        tap(search, R.id.chkBxTodos);
        for (int id : CATEGORIES) {
            assertTrue(((CheckBox) search.findViewById(id)).isChecked());
        }
        tap(search, R.id.chkBxTodos);
        for (int id : CATEGORIES) {
            assertFalse(((CheckBox) search.findViewById(id)).isChecked());
        }
    }

    @Test
    public void searchWithNothingTickedOnlyToasts() throws Exception {
        giveFix(LAT, LON);
        AdvSearchActivity search = launch(AdvSearchActivity.class, null);
        tap(search, R.id.btnAdvSrch);
        // With no category ticked the search stops at this toast, and next returning null shows
        // that no screen was started.
        assertEquals("Debes seleccionar al menos un tipo de establecimiento", ShadowToast.getTextOfLatestToast());
        assertNull(next(search));
    }

    @Test
    public void searchNearAPlaceOpensThePlacesList() throws Exception {
        AdvSearchActivity search = launch(AdvSearchActivity.class, null);
        EditText place = search.findViewById(R.id.eTxtSrchLoc);
        // The place field stays hidden until the near-a-place radio button is picked.
        assertEquals(View.GONE, place.getVisibility());
        tap(search, R.id.chkBxHoteles);
        tap(search, R.id.rBtnCde);
        assertEquals(View.VISIBLE, place.getVisibility());

        // Blanks alone count as an empty place, so the search is refused with a toast and nothing
        // starts.
        place.setText("   ");
        tap(search, R.id.btnAdvSrch);
        assertEquals("Inroduce una localidad o provincia", ShadowToast.getTextOfLatestToast());
        assertNull(next(search));

        place.setText("Gijón, Asturias");
        tap(search, R.id.btnAdvSrch);
        Intent places = next(search);
        assertEquals(PlacesActivity.class.getName(), places.getComponent().getClassName());
        // The typed text is percent-encoded as UTF-8 into the query, with the space as %20 and the
        // comma as %2C.
        assertEquals("http://nominatim.openstreetmap.org/search?q=Gij%C3%B3n%2C%20Asturias&format=json",
                places.getStringExtra("url"));
        // Hotels alone give type 16; no radius button was tapped in this test, and the distance
        // comes out as 500.
        assertEquals("16;", places.getStringExtra("type"));
        assertEquals("500", places.getStringExtra("distance"));
        PlacesActivity found = launch(PlacesActivity.class, places);
        // The places list loads in the background; the wait lets that task finish, up to 10000 ms,
        // before the rows are counted.
        AsyncTasks.awaitIdle(10000);
        assertEquals(1, found.getListView().getCount());
        assertEquals("Gijón, Asturias, España", ((Places) found.getListView().getItemAtPosition(0)).getNombre());
    }
}
