/*
 * Robolectric tests of introActivity, run on the intro-screen stub. A first launch walks all four
 * slides with Next and checks each fades in. The third slide requests storage and holds while it
 * is denied. Finishing records the completion flag and opens MainActivity. A launch with the flag
 * already set goes straight to MainActivity and finishes.
 */
package com.sytelin.sj.videosplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest
{
    /**
     * Titles in slide order. The last keeps its leading line breaks because find compares the
     * whole text.
     */
    private static final String[] TITLES = {"Moments shared, Uncut", "We got your back", "We need permission", "\n\nOkay, Let's begin..."};

    /**
     * Returns the first shown TextView, in screen order, whose whole text equals text, or null
     * when none does. A null result is how the test sees that the Back button is hidden.
     */
    private static TextView find(Activity activity, String text)
    {
        for (TextView view : StartApp.shown(activity.getWindow().getDecorView(), new ArrayList<TextView>()))
        {
            if (view.getText().toString().equals(text))
            {
                return view;
            }
        }
        return null;
    }

    private static void next(Activity activity)
    {
        find(activity, "Next").performClick();
    }

    @Test
    public void firstLaunchShowsTheSlidesInOrderAsksForStorageAndOpensMainActivity()
    {
        introActivity intro = Robolectric.buildActivity(introActivity.class).setup().get();
        assertNull("the back button is hidden", find(intro, "Back"));
        for (int slide = 0; slide < TITLES.length; slide++)
        {
            // The title's parent is the slide view the translation animates, so its alpha shows
            // the fade.
            View content = (View) find(intro, TITLES[slide]).getParent();
            // A second of idle time lets the fade-in animation run to its end, so alpha must then
            // be 1.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(1, content.getAlpha(), 0);
            // Slide 2 is the permission slide. The first Next only requests storage. A second
            // Next, with the permission still denied, leaves the third slide showing. Granting
            // lets the loop's Next go on.
            if (slide == 2)
            {
                next(intro);
                assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
                next(intro);
                assertNotNull("a denied permission keeps the third slide", find(intro, TITLES[2]));
                shadowOf(intro.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            assertFalse(intro.isFinishing());
            next(intro);
            // The same slide view restarts at alpha 0 for slides 0 to 2. On slide 3, Next finishes
            // the activity instead, so alpha stays 1.
            assertEquals("the next slide fades in", slide < 3 ? 0 : 1, content.getAlpha(), 0);
        }

        assertTrue(intro.isFinishing());
        assertTrue(intro.getPreferences(Context.MODE_PRIVATE).getBoolean(intro.getString(R.string.intro_completed), false));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchOpensMainActivityAtOnce()
    {
        Context app = RuntimeEnvironment.getApplication();
        // Activity.getPreferences uses a file named after the activity's class, so the flag is
        // written to "introActivity" before the activity is built.
        app.getSharedPreferences("introActivity", Context.MODE_PRIVATE).edit().putBoolean(app.getString(R.string.intro_completed), true).commit();
        introActivity intro = Robolectric.buildActivity(introActivity.class).setup().get();
        Intent opened = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue("the intro is not left beneath", intro.isFinishing());
    }
}
