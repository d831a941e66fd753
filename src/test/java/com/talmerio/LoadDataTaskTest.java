/*
 * Checks how LoadDataTask turns the server's answer into places: the address built from its parts,
 * an error object shown as a toast, and bodies it cannot read. The last test calls onPostExecute
 * directly with a body string, so no request is made.
 */
package com.talmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talmerio.adapters.Stablishments;
import com.talmerio.testsupport.AppTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoadDataTaskTest extends AppTest {

    @Test
    public void addressJoinsNumberStairFloorAndDoor() throws Exception {
        Map<String, String> addresses = new HashMap<String, String>();
        for (Stablishments place : found(search("2;", "1000"))) {
            addresses.put(place.getTitle(), place.getDir());
        }
        // found returns the fields as parsed, so this title keeps its HTML entity, while the list
        // and card screens show it decoded.
        assertEquals("Calle Gascona, s/n", addresses.get("Sidrería Casa Pepe &amp; Hijos"));
        assertEquals("Calle Cervantes, 5, Escalera: B, 2º A", addresses.get("Restaurante El Llar"));
    }

    @Test
    public void serversErrorObjectIsToasted() throws Exception {
        // For this type and radius the answer is an error object; search then yields null and the
        // object's message is toasted.
        assertNull(search("3;", "500"));
        assertEquals("No hay establecimientos de ese tipo en la distancia elegida.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bodyThatIsNotJsonOrHoldsABadNumberIsAnInvalidResponse() throws Exception {
        MainActivity home = launch(MainActivity.class, null);
        new LoadDataTask(home).onPostExecute("<html>Service Unavailable</html>");
        assertEquals("Invalid response", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Well-formed JSON whose record the task still cannot read gets the same toast as a body
        // that is not JSON, and no screen opens.
        new LoadDataTask(home).onPostExecute("[{\"id_cli\":\"1\",\"nombre_cli\":\"Bar\",\"direccion\":\"Calle Uría\","
                + "\"numero\":\"1\",\"escalera\":\"\",\"piso\":\"\",\"descripcion\":\"\",\"email_cli\":\"\","
                + "\"actividad\":\"2\",\"telefono1\":\"985100001\",\"telefono2\":\"\"}]");
        assertEquals("Invalid response", ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
    }
}
