/*
 * Starts the test server and launches MainActivity as a guest, then runs until it finishes. It
 * then checks that a non-empty access token was stored under key_access_token, and that the
 * loading screen and then the dashboard were started, in that order.
 */
package org.app.mbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.app.mbooster.activities.LoadingActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.LocalData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J71: at start the launcher obtains the app token from the server, stores it, and opens the dashboard for a guest. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        TestHost.startServer();
    }

    @Test
    public void storesTheAppTokenAndOpensTheDashboardForAGuest() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored token and the started intents are only checked once the launcher is
        // finishing, because the token request must first have been answered.
        TestHost.idleUntil(launcher::isFinishing);

        assertFalse(LocalData.getInstance().loadStringData("key_access_token").isEmpty());
        // getNextStartedActivity hands out started intents oldest first, so the first one taken
        // must be the loading screen and the second the dashboard.
        Intent loading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent dashboard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(DashboardActivityV3.class.getName(), dashboard.getComponent().getClassName());
    }
}
