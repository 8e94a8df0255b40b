/*
 * Runs the splash activity through its full Robolectric setup, then checks that its splashscreen
 * image view exists, has a drawable set and is visible.
 */
package org.app.mbooster.intro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.tlslaj.nativeweb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the splash screen opens with its layout and image. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensWithItsImage() {
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        ImageView image = activity.findViewById(R.id.splashscreen);
        assertNotNull(image);
        assertNotNull(image.getDrawable());
        // isShown is true only when this view and every ancestor are visible and attached to a
        // window, so a hidden parent fails it too.
        assertTrue(image.isShown());
    }
}
