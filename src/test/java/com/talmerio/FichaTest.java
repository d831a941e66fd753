/*
 * Opens the detail card of one found place, reached through the search, list and card helpers, and
 * checks the text it shows, the rows it hides and the intents its rows and buttons start. An HTML
 * entity in the served name arrives decoded, and empty fields leave their rows gone. The route
 * tests give or withdraw a device position after the card is open, then check either the extras
 * handed to the route screen or the alert that leads to the location settings.
 */
package com.talmerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmerio.map.MapsRouteActivity;
import com.talmerio.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FichaTest extends AppTest {

    private static TextView field(FichaActivity card, int id) {
        return card.findViewById(id);
    }

    @Test
    public void cardShowsThePlaceAndItsContacts() throws Exception {
        FichaActivity card = card(list(search("2;", "1000")), 0); // Casa Pepe
        // A resource id of -1 means the drawable was not built from a resource, so the place's own
        // picture has replaced the stub.
        assertEquals(-1, shadowOf(((ImageView) card.findViewById(R.id.imageRest)).getDrawable()).getCreatedFromResId());
        assertEquals("Sidrería Casa Pepe & Hijos", field(card, R.id.tvFichaRestName).getText().toString());
        assertEquals("Sidra y cocina asturiana.", field(card, R.id.tvFichaRestDesc).getText().toString());
        assertEquals("Calle Gascona, s/n, Oviedo, Asturias", field(card, R.id.tvFichaRestDir).getText().toString());
        assertEquals("Cachopo con 10% de descuento", field(card, R.id.tvFichaRestOferta).getText().toString());
        // The offer title shows because this place has an offer; the card in the next test hides
        // it.
        assertEquals(View.VISIBLE, field(card, R.id.tvFichaRestOfertaTitle).getVisibility());

        tap(card, R.id.tvFichaRestTel2);
        Intent call = next(card);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:985100004", call.getDataString());
        tap(card, R.id.tvFichaRestMail);
        // The mail row starts a chooser, so the mail itself is read from its EXTRA_INTENT extra.
        Intent mail = next(card).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] { "pepe@casapepe.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        tap(card, R.id.tvFichaRestWeb);
        Intent web = next(card);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://casapepe.example", web.getDataString());
    }

    @Test
    public void emptyFieldsAndAZeroPhoneAreHiddenAndTheStubStays() throws Exception {
        FichaActivity card = card(list(search("12;", "1000")), 0); // the bank
        // This place has no picture, so the stub resource stays in the image view.
        assertEquals(R.drawable.stub, shadowOf(((ImageView) card.findViewById(R.id.imageRest)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, field(card, R.id.tvFichaRestTel1).getVisibility());
        // Second phone, mail, web and the offer title are each gone for this place, while the
        // first phone still shows.
        for (int id : new int[] { R.id.tvFichaRestTel2, R.id.tvFichaRestMail, R.id.tvFichaRestWeb, R.id.tvFichaRestOfertaTitle }) {
            assertEquals(View.GONE, field(card, id).getVisibility());
        }
    }

    @Test
    public void comoLlegarOpensTheRouteFromTheDevice() throws Exception {
        FichaActivity card = card(list(search("8;", "1000")), 0);
        // The card's own field array, kept to check that the route screen receives exactly the
        // same fields.
        String[] shown = card.getIntent().getStringArrayExtra("dataRest");
        // The fix is given after the card is open, and the route extras carry these coordinates,
        // so the position is read at the tap.
        giveFix(43.36, -5.85);
        tap(card, R.id.comoLlegar);
        Intent route = next(card);
        assertEquals(MapsRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(43.36, route.getDoubleExtra("userLat", 0), 1e-9);
        assertEquals(-5.85, route.getDoubleExtra("userLon", 0), 1e-9);
        assertArrayEquals(shown, route.getStringArrayExtra("dataRest"));
    }

    @Test
    public void comoLlegarWithoutAPositionOffersTheLocationSettings() throws Exception {
        FichaActivity card = card(list(search("8;", "1000")), 0);
        // With the GPS provider off there is no position, and the tap shows the alert instead of
        // starting the route.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(card, R.id.comoLlegar);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No tenemos tu ubicación", shadowOf(alert).getTitle());
        // The positive button starts the system location settings screen.
        tap(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(card).getAction());
    }
}
