/*
 * Robolectric tests of MainActivity's pick, trim, split and share flow that run the machine's own
 * ffmpeg and ffprobe. The ffmpeg stub executes the app's commands. FfprobeRetriever gives
 * Main2Activity the real duration, and MediaProvider answers the content Uri lookup. Each test
 * makes a small synthetic clip with ffmpeg in a temporary folder and hands a range to
 * MainActivity. It then waits until the progress dialog closes and measures every shared piece
 * with ffprobe.
 */
package com.sytelin.sj.videosplit;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.g;
import com.sytelin.sj.videosplit.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Shadows only replace classes Robolectric instruments, so the ads package is listed here for the
 * Interstitial shadow to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.FfprobeRetriever.class, MainActivityTest.Interstitial.class},
        instrumentedPackages = "com.google.android.gms.ads")
public class MainActivityTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The media framework's length of a file: its video stream's duration, as ffprobe reads it. */
    @Implements(MediaMetadataRetriever.class)
    public static class FfprobeRetriever extends ShadowMediaMetadataRetriever
    {
        private String path;

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri)
        {
            // Resolved the way the app resolves it: a content Uri goes through MediaProvider, and
            // a file Uri gives its own path.
            path = FileUtils.getPath(context, uri);
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode)
        {
            // Every key gets the same answer, the video stream's duration in ms. For a 70 s clip
            // ffprobe prints 70.000000, and this returns "70000".
            return String.valueOf(Math.round(1000 * seconds(path)));
        }
    }

    /** The interstitial ad: not loaded when the pieces are ready; counts how often it is shown. */
    @Implements(g.class)
    public static class Interstitial
    {
        /**
         * Static so the test can reach the listener registered through a() and fire its methods by
         * hand. shown counts calls to b().
         */
        static a_2 listener;
        static int shown;

        @Implementation
        protected void a(a_2 adListener)
        {
            listener = adListener;
        }

        @Implementation
        protected void b()
        {
            shown++;
        }
    }

    /** The device's media store: the picked video's "_data" column. */
    public static class MediaProvider extends ContentProvider
    {
        /**
         * Set by the test before the provider is registered. Every query returns one row holding
         * it, whatever the Uri or projection.
         */
        static String data;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{data});
            return cursor;
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    // Reads stdout to the end before waitFor, so a full pipe cannot stall the process. A non-zero
    // exit fails the test with the command line as the message.
    private static String run(String... command) throws Exception
    {
        Process process = new ProcessBuilder(command).redirectInput(new File("/dev/null")).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(String.join(" ", command), 0, process.waitFor());
        return out;
    }

    private static double seconds(String path)
    {
        try
        {
            // csv=p=0 prints the bare number, such as "70.000000", which parseDouble reads.
            // Checked exceptions are wrapped so the shadow's methods can call this.
            return Double.parseDouble(run("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=duration", "-of", "csv=p=0", path));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** A test video of the given seconds at 2 frames a second, a keyframe every keyframeSeconds. */
    private File video(int duration, int keyframeSeconds) throws Exception
    {
        File video = new File(folder.getRoot(), "clip.mp4");
        // At 2 frames a second, -g 2*keyframeSeconds puts a keyframe every keyframeSeconds. For
        // example, video(70, 7) gives 140 frames with -g 14, so keyframes fall at 0, 7, 14 … s.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + duration + ":size=64x48:rate=2",
                "-c:v", "mpeg4", "-g", "" + 2 * keyframeSeconds, video.getPath());
        return video;
    }

    private MainActivity start(boolean whatsApp)
    {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted before setup so MainActivity does not stop at its permission request.
        // Installing com.whatsapp decides whether the pieces can be shared.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (whatsApp)
        {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.whatsapp";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands Main2Activity's answer to MainActivity and waits until ffmpeg's work is over. */
    private static void range(MainActivity activity, int start, int end, String path) throws Exception
    {
        // The result goes straight to MainActivity with request code 202, as if Main2Activity had
        // answered, without building that screen.
        activity.onActivityResult(202, RESULT_OK, new Intent().putExtra("time", new int[]{start, end}).putExtra("path", path));
        awaitFfmpeg();
    }

    private static void awaitFfmpeg() throws Exception
    {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls at most 3000 times with 20 ms sleeps, about a minute. Each pass idles the main
        // looper so the ffmpeg stub's posted callbacks run, and one of them closes the dialog.
        for (int i = 0; i < 3000 && progress.isShowing(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(progress.isShowing());
    }

    /** The pieces that went to WhatsApp, each checked to be at most 30 s; their lengths in seconds. */
    private static List<Double> sharedPieces(MainActivity activity)
    {
        // The last started activity must be a multi-file send to com.whatsapp. Each streamed Uri
        // must be a file Uri so ffprobe can open its path.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        List<Double> lengths = new ArrayList<>();
        for (Uri piece : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM))
        {
            assertEquals("file", piece.getScheme());
            double length = seconds(piece.getPath());
            assertTrue(piece + " lasts " + length, length <= 30);
            lengths.add(length);
        }
        return lengths;
    }

    @Test
    public void mainScreenShowsChooseAreaAndBannerAndAsksForStorage()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The choose area must be visible and also laid out with a height.
        assertTrue(activity.findViewById(R.id.chooselayout).isShown() && activity.findViewById(R.id.chooselayout).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.adView).isShown());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Denying storage must close the main screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorDialogShowsErrorItsMessageAndOk()
    {
        MainActivity activity = start(false);
        ErrorDialog.showErrorDialog(activity, "Something went wrong please try again");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Something went wrong please try again", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void pickedRangeIsTrimmedSplitIntoPiecesOfAtMost30sAndSharedToWhatsApp() throws Exception
    {
        MainActivity activity = start(true);
        MediaProvider.data = video(70, 1).getPath();
        // Registered under authority "media", so the content Uri below resolves to the clip's
        // file, as a picker's answer would.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Uri picked = Uri.parse("content://media/external/video/media/7");

        activity.findViewById(R.id.chooselayout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The picked Uri comes back as the pick result's data, which opens the range screen next.
        shadowOf(activity).receiveResult(pick, RESULT_OK, new Intent().setData(picked));

        Intent rangeScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(picked.toString(), rangeScreen.getStringExtra("test"));
        // Built from the very intent MainActivity started, so the extra "test" carries the picked
        // Uri.
        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class, rangeScreen).setup().get();
        ((SeekBar) main2.findViewById(R.id.startBar)).setProgress(5000);
        ((SeekBar) main2.findViewById(R.id.endBar)).setProgress(68000);
        main2.findViewById(R.id.splitButton).performClick();
        assertTrue(main2.isFinishing());
        // Main2Activity's code and data are passed back to MainActivity under the intent that
        // started it.
        shadowOf(activity).receiveResult(rangeScreen, shadowOf(main2).getResultCode(), shadowOf(main2).getResultIntent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitFfmpeg();

        List<Double> pieces = sharedPieces(activity);
        // 5000 to 68000 ms is 63 s, so at least ceil(63/30) = 3 pieces. Cuts may land on
        // keyframes, so only the piece count and a total of 63 ± 1 s are checked.
        assertTrue(pieces.toString(), pieces.size() >= 3);
        assertEquals(63, pieces.stream().mapToDouble(Double::doubleValue).sum(), 1);

        // The ad loads after the pieces were shared: it is shown once, and its reload after closing is not.
        int shown = Interstitial.shown;
        Interstitial.listener.a();
        Interstitial.listener.c();
        Interstitial.listener.a();
        assertEquals(shown + 1, Interstitial.shown);
    }

    @Test
    public void piecesOver30sAreSplitAgainShorterUntilAllPass() throws Exception
    {
        // Keyframes 7 s apart: at 30 and 29 s the first piece runs to 35 s, at 28 s all pass.
        File video = video(70, 7);
        MainActivity activity = start(true);
        // The whole 70 s clip is given as a file Uri, skipping the media store.
        range(activity, 0, 70000, Uri.fromFile(video).toString());

        // Pieces of 28 s cut at 28 and 56 s, both multiples of 7, leaving 28, 28 and 14 s. They
        // are sorted because the order of the shared Uris is not checked.
        assertEquals(List.of(14.0, 28.0, 28.0), sharedPieces(activity).stream().sorted().toList());
    }

    @Test
    public void cancelledPickMissingWhatsAppAndFfmpegFailureAreToldToTheUser() throws Exception
    {
        MainActivity activity = start(false);
        activity.findViewById(R.id.chooselayout).performClick();
        // Cancelling with no data must give a toast and open nothing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), RESULT_CANCELED, null);
        assertEquals("Video not selected please try again", ShadowToast.getTextOfLatestToast());

        // Without com.whatsapp the work still ends, but the user gets a toast and no activity is
        // started.
        range(activity, 0, 5000, Uri.fromFile(video(5, 1)).toString());
        assertEquals("Whatsapp Not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        File broken = folder.newFile("broken.mp4");
        try (FileWriter writer = new FileWriter(broken))
        {
            writer.write("not a video");
        }
        // A text file named .mp4 makes ffmpeg exit non-zero, which the stub reports through the
        // failure callback.
        range(activity, 0, 5000, Uri.fromFile(broken).toString());
        assertEquals("failed please try with proper files", ShadowToast.getTextOfLatestToast());
        assertFalse("the earlier video's folder is cleared", new File(Environment.getExternalStorageDirectory(), "Splitter/clip").exists());
    }
}
