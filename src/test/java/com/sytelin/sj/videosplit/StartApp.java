package com.sytelin.sj.videosplit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host here: the manifest's launcher activity under Robolectric, and prints
 * what its first screen shows. Not a test; run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ", its screen shows:");
        for (TextView text : shown(activity.getWindow().getDecorView(), new ArrayList<TextView>()))
        {
            System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText().toString().trim());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null)
        {
            System.out.println("It opened " + next.getComponent().getShortClassName());
        }
    }

    /** Every shown TextView below view, buttons too, in screen order. */
    static List<TextView> shown(View view, List<TextView> found)
    {
        if (view.isShown() && view instanceof TextView)
        {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            shown(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
