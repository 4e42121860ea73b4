/*
 * Runs a four-slide intro on first launch and then hands over to MainActivity. onCreate reads a
 * completion flag from this activity's private preferences; when the flag is set, it opens
 * MainActivity and finishes without building slides. Otherwise it adds the slides, the third
 * carrying the WRITE_EXTERNAL_STORAGE permission. The e() override stores the flag and opens
 * MainActivity.
 */
package com.sytelin.sj.videosplit;

import a.a.a.a.c;

import agency.tango.materialintroscreen.e;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class introActivity extends agency.tango.materialintroscreen.a_2
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        c.a(introActivity.this, new com.crashlytics.android.a_2());
        // getPreferences uses a file private to this activity, so the flag is read here and
        // written only in e(), under the same resource key.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);

        boolean isIntroFinished = sharedPreferences.getBoolean(getString(R.string.intro_completed), false);

        // A completed intro jumps to MainActivity and finishes without building its slides.
        if (isIntroFinished) {

            Intent intent = new Intent(introActivity.this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes anything above an existing MainActivity in the task
            // instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;

        }

        a(true);
        // Fade the slide content while scrolling between slides
        d().a(new agency.tango.materialintroscreen.b.a_2() {
            @Override
            public void a(View view, float offset) {
                // Alpha equals the offset passed in, so the view is fully clear at 0 and fully
                // opaque at 1.
                view.setAlpha(offset);
            }
        });


        c();


        // Add as many screens as you want, they will be shown sequentially
        a(new e().a(R.color.bg_screen1).b(R.color.dot_light_screen1)
                .c(R.drawable.ic_ondemand_video_black_24dp).a("Moments shared, Uncut").b("\nTired of tailoring long videos for " +
                        "\n WhatsApp statuses?").a());
        a(new e().a(R.color.bg_screen2).b(R.color.dot_light_screen2)
                .c(R.drawable.ic_touch_app_black_24dp).a("We got your back").b("\n We take the burden of splitting the video into " +
                        "\nseamless 30 second clips and sending to\n your WhatsApp status in a single click.").a());
        // The only slide given a permission array, WRITE_EXTERNAL_STORAGE, which MainActivity also
        // requests on Android M and later.
        a(new e().a(R.color.bg_screen3).b(R.color.dot_light_screen3)
                .a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).c(R.drawable.ic_storage_black_24dp).a("We need permission").b("\n Please enable permission to access" +
                        " \n  external storage").a());
        a(new e().a(R.color.bg_screen4).b(R.color.dot_light_screen4)
                .c(R.drawable.ic_flight_takeoff_black_24dp).a("\n\nOkay, Let's begin...").a() );

        a(true);
        c();

    }

    @Override
    public void e()
    {
        super.e();
        /* Save whether the user has completed the intro*/
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before MainActivity starts and the
        // next launch takes the early jump in onCreate.
        sharedPreferences.edit().putBoolean(getString(R.string.intro_completed), true).commit();

        Intent intent = new Intent(introActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }





}
