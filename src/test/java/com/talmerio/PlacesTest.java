/*
 * Exercises the list of geocoder results that a search near a named place leads to. The places
 * helper launches it with URL, type and distance extras and waits for its fetch; tapping a row
 * saves that place as the search centre and opens the map, whose distances start at the device
 * when a fix exists or at the tapped place otherwise. PlacesDataTask is also run directly with a
 * listener that records its calls, to check that each fetch reports exactly once.
 */
package com.talmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talmerio.adapters.Places;
import com.talmerio.adapters.PlacesDataListener;
import com.talmerio.adapters.PlacesDataTask;
import com.talmerio.testsupport.AppTest;
import com.talmerio.testsupport.AsyncTasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PlacesTest extends AppTest {

    /**
     * The same extras AdvSearchActivity puts in its intent: restaurants within 1000 m of the place
     * the query finds.
     */
    private PlacesActivity places() throws Exception {
        Intent intent = new Intent(app, PlacesActivity.class)
                .putExtra("url", "http://nominatim.openstreetmap.org/search?q=Oviedo&format=json")
                .putExtra("type", "2;").putExtra("distance", "1000");
        PlacesActivity places = launch(PlacesActivity.class, intent);
        AsyncTasks.awaitIdle(10000);
        return places;
    }

    @Test
    public void listsSpanishPlacesAndSearchesAroundTheOneTapped() throws Exception {
        giveFix(43.5322, -5.6611); // the device is in Gijón
        PlacesActivity places = places();
        ListView list = places.getListView();
        // populateItems builds the row views so that getChildAt has children to read.
        shadowOf(list).populateItems();
        // One row only; by the test's name, the results kept are those in Spain.
        assertEquals(1, list.getCount());
        assertEquals("Oviedo, Asturias, España", ((TextView) list.getChildAt(0).findViewById(R.id.nameTxt)).getText());
        // Coordinates show with four decimals, in parentheses, latitude first.
        assertEquals("(43.3614, -5.8494)", ((TextView) list.getChildAt(0).findViewById(R.id.locTxt)).getText());

        // The tap starts another background load, which the second wait lets finish before
        // preferences are read.
        shadowOf(list).performItemClick(0);
        AsyncTasks.awaitIdle(10000);
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("2;", saved.getString("lastSearch", null));
        assertEquals("1000", saved.getString("distance", null));
        // A search near a place saves muni as true and the tapped row's coordinates as strings.
        assertEquals("true", saved.getString("muni", null));
        assertEquals("43.3614", saved.getString("lati", null));
        assertEquals("-5.8494", saved.getString("lngi", null));

        Intent map = next(places);
        assertTrue(map.getBooleanExtra("muni", false));
        assertEquals(2, found(map).size()); // Oviedo's restaurants within 1 km, measured from Gijón
        // The distances are measured from the device in Gijón, over 20 km away, even though the
        // places were chosen within 1 km of the tapped place.
        assertTrue(found(map).get(0).getDistance() > 20000);
    }

    @Test
    public void withoutAFixDistancesStartAtTheTappedPlace() throws Exception {
        PlacesActivity places = places();
        shadowOf(places.getListView()).performItemClick(0);
        AsyncTasks.awaitIdle(10000);
        Intent map = next(places);
        assertEquals(2, found(map).size());
        // With no fix the distance origin is the tapped place itself, so both restaurants lie
        // under 1000 m.
        assertTrue(found(map).get(0).getDistance() < 1000);
    }

    @Test
    public void fetchReportsOnceWithAllTheSpanishPlacesOrNone() throws Exception {
        // Records each callback in order, so a second report or a failure would show up in the
        // list.
        final List<String> calls = new ArrayList<String>();
        PlacesDataListener listener = new PlacesDataListener() {
            public void onFetchComplete(List<Places> data) {
                calls.add("complete " + data.size());
            }

            public void onFetchFailure(String msg) {
                calls.add("failure " + msg);
            }
        };
        // A name the geocoder matches and one it does not; each fetch is awaited before the next
        // is started.
        for (String name : new String[] { "Oviedo", "Xyz" }) {
            new PlacesDataTask(listener).execute("http://nominatim.openstreetmap.org/search?q=" + name + "&format=json");
            AsyncTasks.awaitIdle(10000);
        }
        // A name with no match still completes, with zero places, rather than failing.
        assertEquals(Arrays.asList("complete 1", "complete 0"), calls);
    }

    @Test
    public void openSearchAndGoBack() throws Exception {
        PlacesActivity places = places();
        // The list screen uses the same button ids as ResultsActivity.
        searchesAndGoesBack(places, R.id.openSearch, R.id.goBack);
    }
}
