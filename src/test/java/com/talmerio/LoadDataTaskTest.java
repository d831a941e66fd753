package com.talmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talmerio.adapters.Stablishments;
import com.talmerio.testsupport.AppTest;
import com.talmerio.testsupport.AsyncTasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoadDataTaskTest extends AppTest {

    private MainActivity load(String type, String dist) throws Exception {
        MainActivity home = launch(MainActivity.class, null);
        String lat = String.valueOf(LAT), lon = String.valueOf(LON);
        new LoadDataTask(home).execute(type, dist, "false", lat, lon, lat, lon);
        AsyncTasks.awaitIdle(10000);
        return home;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addressJoinsNumberStairFloorAndDoor() throws Exception {
        MainActivity home = load("2;", "1000");
        Map<String, String> addresses = new HashMap<String, String>();
        for (Stablishments place : (ArrayList<Stablishments>) next(home).getSerializableExtra("listData")) {
            addresses.put(place.getTitle(), place.getDir());
        }
        assertEquals("Calle Gascona, s/n", addresses.get("Sidrería Casa Pepe &amp; Hijos"));
        assertEquals("Calle Cervantes, 5, Escalera: B, 2º A", addresses.get("Restaurante El Llar"));
    }

    @Test
    public void serversErrorObjectIsToasted() throws Exception {
        MainActivity home = load("3;", "500");
        assertEquals("No hay establecimientos de ese tipo en la distancia elegida.", ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
    }

    @Test
    public void bodyThatIsNotJsonIsAnInvalidResponse() throws Exception {
        MainActivity home = launch(MainActivity.class, null);
        new LoadDataTask(home).onPostExecute("<html>Service Unavailable</html>");
        assertEquals("Invalid response", ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
    }
}
