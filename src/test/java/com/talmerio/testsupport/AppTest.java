package com.talmerio.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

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
}
