package com.talmerio.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.talmerio.AdvSearchActivity;
import com.talmerio.FichaActivity;
import com.talmerio.LoadDataTask;
import com.talmerio.MainActivity;
import com.talmerio.R;
import com.talmerio.ResultsActivity;
import com.talmerio.adapters.Stablishments;
import com.talmerio.map.MapsScreenActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app under Robolectric with the stub server up; a test gives the device a fix or not. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Oviedo's centre, where the stub data lies. */
    protected static final double LAT = 43.3614, LON = -5.8494;
    protected Application app;

    @Before
    public void upApp() throws Exception {
        StubHost.up();
        AsyncTasks.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected void giveFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** The map intent of a search for these codes around the device, run as the home screen runs it. */
    protected Intent search(String type, String dist) throws InterruptedException {
        giveFix(LAT, LON);
        MainActivity home = launch(MainActivity.class, null);
        String lat = String.valueOf(LAT), lon = String.valueOf(LON);
        new LoadDataTask(home).execute(type, dist, "false", lat, lon, lat, lon);
        AsyncTasks.awaitIdle(10000);
        return next(home);
    }

    /** The results list, opened from the map of that search, with its rows and pictures shown. */
    protected static ResultsActivity list(Intent mapIntent) throws InterruptedException {
        MapsScreenActivity map = launch(MapsScreenActivity.class, mapIntent);
        tap(map, R.id.mapVerList);
        ResultsActivity list = launch(ResultsActivity.class, next(map));
        shadowOf(list.getListView()).populateItems();
        AsyncTasks.awaitIdle(10000);
        return list;
    }

    /** The detail card of a row of that list, with its picture loaded. */
    protected static FichaActivity card(ResultsActivity list, int row) throws InterruptedException {
        shadowOf(list.getListView()).performItemClick(row);
        FichaActivity card = launch(FichaActivity.class, next(list));
        AsyncTasks.awaitIdle(10000);
        return card;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view and lets every task it starts finish. */
    protected static void tap(Activity activity, int id) throws InterruptedException {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) throws InterruptedException {
        view.performClick();
        AsyncTasks.awaitIdle(10000);
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The establishments that a search hands the map. */
    @SuppressWarnings("unchecked")
    protected static ArrayList<Stablishments> found(Intent map) {
        return (ArrayList<Stablishments>) map.getSerializableExtra("listData");
    }

    /** The screen's search button opens the advanced search, and its back button closes it. */
    protected static void searchesAndGoesBack(Activity screen, int search, int back) throws InterruptedException {
        tap(screen, search);
        assertEquals(AdvSearchActivity.class.getName(), next(screen).getComponent().getClassName());
        tap(screen, back);
        assertTrue(screen.isFinishing());
    }
}
