/*
 * Reads the video's length from the media framework, starts playing it, and sizes both seek bars
 * to that length, so their progress values are milliseconds. The split button's listener reads
 * both bars only when it is pressed, answers with RESULT_OK and closes the screen.
 */
package com.sytelin.sj.videosplit;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;

/**
 * Shows the video given as extra "test" and lets the user choose a start and an end in
 * milliseconds within its length. The split button returns them as "time" with "path", the same
 * Uri string.
 */
public class Main2Activity extends AppCompatActivity
{
    private SeekBar startBar;
    private SeekBar endBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        final String path = getIntent().getStringExtra("test");
        Uri uri = Uri.parse(path);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, uri);
        // METADATA_KEY_DURATION is the length in milliseconds as a decimal string: a 63 s clip
        // gives "63000", so each bar runs from 0 to 63000.
        int length = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            // The retriever is only needed for the length, so it is released before playback. A
            // failure to release is handed to FirebaseCrash.a and the screen carries on.
            retriever.release();
        } catch (IOException e) {
            FirebaseCrash.a(e);
        }

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(uri);
        videoView.start();

        startBar = findViewById(R.id.startBar);
        endBar = findViewById(R.id.endBar);
        startBar.setMax(length);
        endBar.setMax(length);
        // The range starts as the whole video: pressing split at once returns {0, length}.
        endBar.setProgress(length);

        findViewById(R.id.splitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent result = new Intent();
                result.putExtra("time", new int[]{startBar.getProgress(), endBar.getProgress()});
                // path is the Uri string exactly as received, not a file path.
                result.putExtra("path", path);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
