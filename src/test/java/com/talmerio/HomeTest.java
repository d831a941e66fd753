/*
 * Checks the home screen's entries: a category shortcut searches around the device and opens the
 * map with what it found, the shortcuts on the Otros screen do the same at 5 km, the logo repeats
 * the search last saved in preferences or falls back to the advanced search, and sharing goes
 * through a dialog and then a chooser. Without a fix from giveFix, a shortcut or a saved search
 * starts no screen.
 */
package com.talmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.talmerio.adapters.Stablishments;
import com.talmerio.map.MapsScreenActivity;
import com.talmerio.testsupport.AppTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    @Test
    public void categoryShortcutLoadsTenKilometresAroundTheDeviceAndOpensTheMap() throws Exception {
        giveFix(LAT, LON);
        MainActivity home = launch(MainActivity.class, null);
        tap(home, R.id.tvHomeRest);
        Intent map = next(home);
        assertEquals(MapsScreenActivity.class.getName(), map.getComponent().getClassName());
        // the three restaurants of Oviedo, one of them 7 km away; not the one in Gijón
        assertEquals(3, found(map).size());
        // Every place handed to the map carries category 2, the code the restaurant shortcut
        // searches for.
        for (Stablishments place : found(map)) {
            assertEquals(2, place.getCat());
        }
        // The map receives the device latitude as its lat extra.
        assertEquals(LAT, map.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void withoutAFixAShortcutLoadsNothing() throws Exception {
        MainActivity home = launch(MainActivity.class, null);
        // No giveFix in this test, so the hotels shortcut has no position to search from.
        tap(home, R.id.tvHomeHoteles);
        assertNull(next(home));
    }

    @Test
    public void otrosShortcutsSearchFiveKilometres() throws Exception {
        giveFix(LAT, LON);
        MainActivity home = launch(MainActivity.class, null);
        tap(home, R.id.tvHomeOtros);
        // The Otros screen is launched with the intent the home screen started, as a real tap
        // would hand it over.
        OtrosActivity otros = launch(OtrosActivity.class, next(home));
        tap(otros, R.id.tvOtrosDeportes);
        ArrayList<Stablishments> sports = found(next(otros));
        assertEquals(1, sports.size());
        // Only the sports centre lies within the 5 km of this shortcut, and it has category 17.
        assertEquals(17, sports.get(0).getCat());
    }

    @Test
    public void logoRepeatsTheSavedSearchOrOpensTheAdvancedSearch() throws Exception {
        MainActivity home = launch(MainActivity.class, null);
        // Nothing is saved yet, so the logo opens the advanced search.
        tap(home, R.id.homeLogo);
        assertEquals(AdvSearchActivity.class.getName(), next(home).getComponent().getClassName());

        // Writes a saved search in the same keys AdvSearchTest checks: banks, 500 m, and muni
        // false for a search around the device.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastSearch", "12;")
                .putString("distance", "500").putString("muni", "false").commit();
        tap(home, R.id.homeLogo); // a search around the device, which has no fix: nothing loads
        // No alert is shown either, unlike the route actions, which offer the location settings
        // when there is no position.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(next(home));
        giveFix(LAT, LON);
        tap(home, R.id.homeLogo);
        // With the fix given, the same saved search now finds exactly one bank within 500 m.
        ArrayList<Stablishments> banks = found(next(home));
        assertEquals(1, banks.size());
        assertEquals("Banco del Norte", banks.get(0).getTitle());
    }

    @Test
    public void shareOffersWhatsappThroughAChooser() throws Exception {
        MainActivity home = launch(MainActivity.class, null);
        tap(home, R.id.tvShareApp);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Recomienda esta aplicación", shown.getTitle());
        assertEquals("Usar Whatsapp", shown.getItems()[0]);
        // Picking the first item starts a chooser that wraps the send intent.
        shown.clickOnItem(0);
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The send intent is bound to one messaging package, and its text names the app.
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Talmerio"));
    }

    @Test
    public void advancedOpensTheAdvancedSearch() throws Exception {
        MainActivity home = launch(MainActivity.class, null);
        // The advanced entry opens the same screen the logo falls back to.
        tap(home, R.id.advanced);
        assertEquals(AdvSearchActivity.class.getName(), next(home).getComponent().getClassName());
    }
}
