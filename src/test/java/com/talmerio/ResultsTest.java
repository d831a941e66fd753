/*
 * Checks the list of found places: rows sorted by distance showing title, address, distance label
 * and picture, a row tap opening the detail card, and the map, search and back buttons. The last
 * test feeds StablishmentsAdapter two bare places to pin down the missing-address text and where
 * the label switches from metres to kilometres.
 */
package com.talmerio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmerio.adapters.Stablishments;
import com.talmerio.adapters.StablishmentsAdapter;
import com.talmerio.map.MapsScreenActivity;
import com.talmerio.testsupport.AppTest;

import java.util.Arrays;

import org.junit.Test;

public class ResultsTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsSortedByDistanceOpenTheirCard() throws Exception {
        ResultsActivity list = list(search("2;", "10000"));
        // Nearest first: the row at 200 m, then the second restaurant, and the one 7 km away last.
        View first = list.getListView().getChildAt(0);
        assertEquals("Sidrería Casa Pepe & Hijos", text(first, R.id.titleTxt));
        assertEquals("Calle Gascona, s/n, Oviedo, Asturias", text(first, R.id.dirTxt));
        // Below 1000 m the label is in whole metres.
        assertEquals("200 m", text(first, R.id.dlTxt));
        // A resource id of -1 shows the downloaded picture has replaced the stub.
        assertEquals(-1, shadowOf(((ImageView) first.findViewById(R.id.appIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("Restaurante El Llar", text(list.getListView().getChildAt(1), R.id.titleTxt));
        assertEquals("7.0 km", text(list.getListView().getChildAt(2), R.id.dlTxt));

        shadowOf(list.getListView()).performItemClick(1);
        Intent card = next(list);
        assertEquals(FichaActivity.class.getName(), card.getComponent().getClassName());
        String[] dataRest = card.getStringArrayExtra("dataRest");
        assertEquals("Restaurante El Llar", dataRest[1]);
        // The card's field array has the name at index 1 and the category code, here 2, at index
        // 13.
        assertEquals("2", dataRest[13]);
    }

    @Test
    public void mapSearchAndBackButtons() throws Exception {
        ResultsActivity list = list(search("2;", "10000"));
        tap(list, R.id.verMapa);
        Intent map = next(list);
        assertEquals(MapsScreenActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(3, found(map).size());
        searchesAndGoesBack(list, R.id.openSearch, R.id.goBack);
    }

    @Test
    public void missingAddressAndTheKilometreBoundary() throws Exception {
        Stablishments near = new Stablishments(), far = new Stablishments();
        // The literal text null is treated as no address, the same as the empty string below.
        near.setDir("null");
        // 999.9 m is cut to 999 m, not rounded up to 1000.
        near.setDistance(999.9);
        far.setDir("");
        // Exactly 1000 m already switches to kilometres, with one decimal: 1.0 km.
        far.setDistance(1000);
        StablishmentsAdapter adapter = new StablishmentsAdapter(app, Arrays.asList(near, far));
        FrameLayout parent = new FrameLayout(app);
        assertEquals("Direccion no disponible", text(adapter.getView(0, null, parent), R.id.dirTxt));
        assertEquals("999 m", text(adapter.getView(0, null, parent), R.id.dlTxt));
        assertEquals("Direccion no disponible", text(adapter.getView(1, null, parent), R.id.dirTxt));
        assertEquals("1.0 km", text(adapter.getView(1, null, parent), R.id.dlTxt));
    }
}
