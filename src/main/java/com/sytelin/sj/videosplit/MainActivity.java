/*
 * Lets the user pick a video and choose a time range in Main2Activity, then trims that range and
 * cuts it into pieces for sharing. onActivityResult receives the picked Uri and then the range.
 * trimVideo clears old output and runs a stream-copy trim into outputDir/cut. The handler built in
 * runFfmpeg, steered by the trimming flag, then calls splitVideo on the trimmed file. After each
 * split, areVideosValid checks the pieces; if one runs over 30 seconds, segmentLength drops by one
 * and the split reruns. Valid pieces go to shareToWhatsApp, either at once or from the ad
 * listener, with adPending linking the two.
 */
package com.sytelin.sj.videosplit;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.d;
import com.github.hiteshsondhi88.libffmpeg.e;
import com.github.hiteshsondhi88.libffmpeg.k;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.h;
import com.google.firebase.crash.FirebaseCrash;
import com.sytelin.sj.videosplit.utils.FileUtils;
import com.zhihu.matisse.b_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity
{

    private final String logTag="ffmpeg";
    /**
     * Static, so the last resolved source path is shared by every instance of this activity; it is
     * set only in the 202 case of onActivityResult.
     */
    private static String sourcePath;
    private Uri videoUri;
    private ProgressDialog progressDialog;
    private e ffmpeg;
    /**
     * Folder Splitter/<source name> where the pieces land. trimVideo sets it, and splitVideo,
     * areVideosValid and shareToWhatsApp read it, so those throw NullPointerException if trimVideo
     * has not run first.
     */
    private File outputDir;
    private int requestCode=111;
    /**
     * Seconds per piece, passed as -segment_time. Set to 30 in onCreate and lowered by one each
     * time a split yields a piece longer than 30 seconds.
     */
    private int segmentLength;
    private AdView adView;
    private g interstitialAd;
    /**
     * Full path of the trimmed file, Splitter/<name>/cut/cut.<ext>; it is the input that every
     * split and re-split reads.
     */
    private String trimmedPath;
    /**
     * True from trimVideo until the handler's next a(String), which routes that callback to
     * splitVideo instead of to the piece check.
     */
    private boolean trimming;
    /**
     * Usable as a switch case label in onRequestPermissionsResult because it is a final int with a
     * constant initializer.
     */
    private final int storagePermissionRequest=201;
    /**
     * Set when clips were shared before interstitialAd.a() was true, so the ad listener's a() can
     * call interstitialAd.b() later, once; a() clears it.
     */
    private boolean adPending=false;


    /**
     * Delegates to FileUtils.getPath; the result is treated as a plain path by trimVideo, which
     * parses the name and extension from it.
     */
    private String getPathFromUri(Uri uri)
    {
        return FileUtils.getPath(MainActivity.this, uri);
    }

    /**
     * Deletes each subdirectory of Splitter together with the files inside it and inside its cut
     * folder. Plain files in Splitter, such as .nomedia, stay. Does nothing when Splitter is absent.
     */
    private void clearOldFiles()
    {
        File dir=new File(Environment.getExternalStorageDirectory(),"Splitter");

        if(dir.exists())
        {
            // Only directories at this level are emptied and removed.
            for (File splitFile :dir.listFiles())
            {
                if (splitFile.isDirectory())
                {
                    File[] splitPartList=splitFile.listFiles();
                    Log.i(logTag, "clearOldFiles: ");

                    // Goes at most two levels down, into a piece folder and then its cut folder;
                    // anything nested deeper would keep its parent from being deleted.
                    for(File file:splitPartList)
                    {
                        if(file.isDirectory())
                        {
                            // The cut folder is emptied first because File.delete removes a
                            // directory only when it is empty.
                            for(File cutFile:file.listFiles())
                            {
                                cutFile.delete();
                            }
                        }
                        file.delete();
                    }

                    // Removed after its contents for the same reason; delete results are ignored,
                    // so a failure leaves the folder in place without notice.
                    splitFile.delete();
                }
            }

        }
    }

    /**
     * Trims path to the range start..end, both HH:mm:ss strings, into a cut file and starts the
     * chain that later splits it. Example: /sdcard/DCIM/trip.mp4 gives filename trip and extension
     * mp4, output folder Splitter/trip, and trimmed file Splitter/trip/cut/cut.mp4.
     */
    private  void trimVideo(String path,String start,String end)
    {
        String filename;
        String extension;

        try
        {
            Log.d(logTag, "startTrim: "+path);
            // Name and extension come from the last slash and the last dot. A path with no dot, or
            // with its last dot before the last slash such as /a.b/c, makes substring throw and
            // ends in the toast below. A null path ends there too.
            int pos=path.lastIndexOf("/");
            int pos2=path.lastIndexOf(".");
            filename=path.substring(pos+1,pos2);
            extension=path.substring(pos2+1,path.length());
        }
        catch (Exception e)
        {
            FirebaseCrash.a(e);
            e.printStackTrace();

            Toast.makeText(this, "Something Went Wrong. try again", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i(logTag, "initiateSegmentation: extension is  "+extension);
        File inputFile=new File(path);
        Log.i(logTag, (!inputFile.exists())? " input  file not exists ":" input file found");
        // Runs before the folders are made, so the new output folder normally starts empty.
        clearOldFiles();

        File mainDir=new File(Environment.getExternalStorageDirectory(),"Splitter");

        // The .nomedia file, which keeps the media scanner out of Splitter, is made only together
        // with a fresh Splitter folder. A failure to create it is logged but does not stop the
        // trim.
        if(!mainDir.exists())
        {
            mainDir.mkdirs();
            Log.i(logTag, "onCreate:  dir created"+mainDir.getPath());
            File nomediaFile=new File(mainDir,".nomedia");

            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                FirebaseCrash.a(e);
                e.printStackTrace();
            }
        }

        outputDir=new File(mainDir.toString(),filename);

        if(!outputDir.exists())
        {
            outputDir.mkdirs();
            Log.i(logTag, "onCreate: inner dir created"+outputDir.getPath());
        }
        else
        {
            // Normally reached only when clearOldFiles left this folder behind; the files inside
            // it are deleted one by one.
            File[] tempfiles=outputDir.listFiles();
            for(File t:tempfiles)
            {
                Log.i(logTag, " delete existing  "+t.delete());
            }
        }

        // -ss and -to come after -i, so they apply to the output: ffmpeg reads from the start and
        // writes only start..end. -c copy keeps the streams without re-encoding.
        String[] cropCmd={"-i",inputFile.getPath(),
                "-ss", start,//cut from
                "-to",end,
                "-c","copy",outputDir.getPath()+"/cut/cut."+extension};


        // Set before the run so the handler's a(String) sends this run's result to splitVideo
        // rather than to the piece check.
        trimming=true;
        trimmedPath=outputDir.getPath()+"/cut/cut."+extension;
        // The cut folder must exist before the run because ffmpeg does not create missing output
        // folders, and the trim would fail without it.
        File cutDir=new File(outputDir.getPath()+"/cut/");
        cutDir.mkdirs();
        File outputFile=new File(trimmedPath);

        if(outputFile.exists())
        {
            outputFile.delete();
        }

        runFfmpeg(cropCmd);

    }


    /**
     * Shows the progress dialog and runs cmd with one handler for both stages. The dialog stays up
     * across trim, split and any re-split. It is dismissed only on valid pieces, in c(), or when
     * ffmpeg refuses the run.
     */
    private  void runFfmpeg(String[] cmd)
    {

        // progressDialog is created in onCreate, which runs before the chooser can start any run.
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("we are processing your video.");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        try
        {
            // Each call builds a new anonymous handler, but it reads and writes the activity's
            // fields. A trim result and a split result are told apart only by trimming.
            ffmpeg.a(cmd, new d()
            {
                @Override
                public void a(String message)
                {
                    Log.i(logTag, "onSuccess: "+message);

                    // First success after trimVideo: the trimmed file is split, then trimming is
                    // cleared so the split's own a(String) reaches the else branch.
                    if (trimming)
                    {
                        splitVideo(trimmedPath);
                        trimming=false;
                    }
                    else
                    {
                        if(areVideosValid())
                        {
                            Toast.makeText(MainActivity.this, "success", Toast.LENGTH_LONG).show();
                            Log.i(logTag, "onSuccess: videos valid");

                            if(progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }

                            // When interstitialAd.a() is true, this branch does not call
                            // shareToWhatsApp itself; the ad listener's c() does. Otherwise the
                            // pieces are shared at once.
                            if(interstitialAd.a())
                            {

                                interstitialAd.b();
                            }
                            else
                            {
                                shareToWhatsApp();
                                adPending=true;
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }



                        }
                        else
                        {
                            FirebaseCrash.a("onSuccess: invalid files");
                            Log.i(logTag, "onSuccess: invalid files");
                            // Example: with segmentLength 30 and a piece measuring 31 seconds,
                            // segmentLength becomes 29 and splitVideo runs again on the same
                            // trimmed file. Stream copy can cut only at keyframes, which is how a
                            // piece can run past segmentLength. The progress dialog stays up
                            // meanwhile.
                            segmentLength-=1;
                            FirebaseCrash.a("new time limit "+segmentLength);
                            Log.i(logTag, "new time limit "+segmentLength);
                            splitVideo(trimmedPath);
                        }
                    }

                }

                @Override
                public void c(String message)
                {
                    // Logs, shows a toast and closes the dialog. trimming is not reset here, but
                    // trimVideo sets it again before the next trim.
                    Log.i(logTag, "onFailure: "+message);
                    Toast.makeText(MainActivity.this, "failed please try with proper files", Toast.LENGTH_LONG).show();
                    if(progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void b(String message) {
                    Log.i(logTag, "onProgress: "+message);

                }

                @Override
                public void b() {
                    // Only logs; dialog and flags are handled in a(String) and c(String).
                    FirebaseCrash.a("on finish");
                    Log.i(logTag, "onFinish: ");
                }

                @Override
                public void a() {
                    Log.i(logTag, "onStart: ");

                }

            });
        }
        catch (com.github.hiteshsondhi88.libffmpeg.a.a_2 e)
        {
            // Reached when ffmpeg.a throws the library's a_2 exception. The dialog shown above is
            // closed so the screen is not left blocked.
            e.printStackTrace();
            FirebaseCrash.a(e);
            FirebaseCrash.a("ExecuteCommand error");
            Log.i(logTag, "ExecuteCommand: error");
            Toast.makeText(this, "Something Went Wrong. try again", Toast.LENGTH_SHORT).show();
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Returns true when getPackageInfo finds the package; the NameNotFoundException it throws for
     * an unknown name is the only path to false.
     */
    private  boolean isPackageInstalled(String packagename)
    {
        PackageManager pm = getPackageManager();
        try
        {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            FirebaseCrash.a(e);
            return false;
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE under storagePermissionRequest when it is not yet granted;
     * the answer arrives in onRequestPermissionsResult.
     */
    private  void requestStoragePermission()
    {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
            {

            } else {

                // No explanation needed, we can request the permission.

                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storagePermissionRequest);
            }
        }
    }

    /**
     * Splits the file at path into pieces of segmentLength seconds in outputDir, parsing the name
     * as trimVideo does. outputDir must already be set by trimVideo.
     */
    private  void splitVideo(String path)
    {
        String filename;
        String extension;

        try
        {
            int pos=path.lastIndexOf("/");
            int pos2=path.lastIndexOf(".");
            filename=path.substring(pos+1,pos2);
            extension=path.substring(pos2+1,path.length());
        }
        catch (Exception e)
        {
            // Parsing fails here only for a path without a usable dot. An ErrorDialog is shown and
            // no ffmpeg run starts.
            FirebaseCrash.a(e);
            e.printStackTrace();
            ErrorDialog.showErrorDialog(this, "Something went wrong please try again");
            return;
        }

        FirebaseCrash.a("initiateSegmentation: extension is  "+extension);
        Log.i(logTag, "initiateSegmentation: extension is  "+extension);
        File inputFile=new File(path);

        FirebaseCrash.a((!inputFile.exists())? " input  file not exists ":" input file found");
        Log.i(logTag, (!inputFile.exists())? " input  file not exists ":" input file found");

        // Example: Splitter/trip/cut/cut.mp4 with segmentLength 30 gives
        // Splitter/trip/cut_0000000.mp4, cut_0000001.mp4 and so on. These are written beside the
        // cut folder, not inside it. -map 0 keeps every input stream.
        String[] generateVolumeCmd={"-i",inputFile.getPath(),
                "-map","0",
                "-c","copy",
                "-f","segment",
                "-segment_time",""+segmentLength,
                outputDir.getPath()+"/"+ filename+"_%07d."+extension};


        runFfmpeg(generateVolumeCmd);

    }

    /**
     * Turns a millisecond count into HH:mm:ss for -ss and -to. Example: 95500 gives 00:01:35 with
     * the half second dropped, and a value of a full day or more wraps past 23:59:59.
     */
    private  String formatTimestamp(int timestamp)
    {


        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "HH:mm:ss");
        // GMT keeps the device's time zone from shifting the hours; with a local zone, 0 could
        // format as a nonzero hour.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    /**
     * Builds the picker call on com.zhihu.matisse.a_2; the final c(299) passes 299, the value
     * onActivityResult handles for the picked video.
     */
    private  void pickVideo()
    {
        com.zhihu.matisse.a_2.a(MainActivity.this)
                .a(b_2.b())
                .a(R.style.Matisse_Dracula)
                .b(false)
                .b(1)
                .a(true)
                .c(false)
                .a(new com.zhihu.matisse.a.a.b())
                .c(299);
    }

    private  void initFfmpeg( )
    {
        // ffmpeg is assigned before the call below, so it is set even if that call throws. The k
        // handler only logs, and a thrown library b exception is only handed to FirebaseCrash.a.
        ffmpeg = e.a(MainActivity.this);
        try {
            ffmpeg.a(new k() {

                @Override
                public void a() {
                    Log.i(logTag, "onStart: ");
                }

                @Override
                public void b() {
                    Log.i(logTag, "onFinish: ");
                }

                @Override
                public void c() {
                    Log.i(logTag, "onFailure: ");

                }

                @Override
                public void d() {
                    Log.i(logTag, "onSuccess: ");

                }

            });
        } catch (com.github.hiteshsondhi88.libffmpeg.a.b e) {
            FirebaseCrash.a(e);
        }

    }

    /**
     * Returns false at the first plain file in outputDir whose duration, cut to whole seconds,
     * exceeds 30. Folders such as cut are skipped, and a folder with no plain files gives true.
     * Example: 30999 ms gives 30 and passes; 31000 ms gives 31 and fails.
     */
    private  boolean areVideosValid()
    {
        for (File file:outputDir.listFiles())
        {
            if(!file.isDirectory())
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, Uri.fromFile(file));
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Long.parseLong throws NumberFormatException if no duration is returned, and
                // nothing here catches it.
                long timeInmillisec = Long.parseLong( time );

                long duration = timeInmillisec / 1000;
                Log.i(logTag, "getVideoLength: "+(file.getPath()+"---"+time+"---"+duration));
                try {
                    retriever.release();
                } catch (IOException e) {
                    FirebaseCrash.a(e);
                }
                // Compares with the fixed 30, not with segmentLength, so a lowered segmentLength
                // does not tighten the check.
                if(duration>30)
                {
                    return false;
                }

            }

        }


        return true;
    }

    private  void shareToWhatsApp()
    {

        Log.i(logTag, "shareIntent: Starting..");
        File[] files=outputDir.listFiles();

        ArrayList<Uri> uris=new ArrayList<>();

        for(File file:files)
        {
            Log.i(logTag, "shareIntent: adding "+file.getPath());
            if(!file.isDirectory())
            {
                uris.add(Uri.fromFile(file));
            }

        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        sendIntent.setType("video/*");

        // setPackage limits the intent to com.whatsapp. Without that package, only a toast appears
        // and nothing is sent.
        if(isPackageInstalled("com.whatsapp"))
        {
            sendIntent.setPackage("com.whatsapp");

            startActivity(sendIntent);
        }
        else
        {
            Toast.makeText(this, "Whatsapp Not installed", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //here gets the uri of selected video via matisse library

        if (resultCode == RESULT_OK && data!= null)
        {
            // 299 is the picker result and 202 the range result from Main2Activity started below;
            // any other code is ignored.
            switch (requestCode)
            {
                case 299:
                {

                    videoUri = com.zhihu.matisse.a_2.a(data).get(0);

                    if(videoUri !=null)
                    {

                        // The picked Uri goes out as text under the extra test, and the reply
                        // comes back under code 202.
                        Intent i=new Intent(MainActivity.this,Main2Activity.class);
                        i.putExtra("test",videoUri.toString());
                        startActivityForResult(i,202);

                    }
                    else
                    {
                        Toast.makeText(this, "Something Went Wrong. try again", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                case 202:
                {
                    Log.i(logTag, "onActivityResult: cropped");
                    int[] range=null;
                    // time holds [start, end] as formatTimestamp reads them, in milliseconds. path
                    // is the video's Uri as text, which getPathFromUri turns into sourcePath.
                    if(data.hasExtra("time"))
                    {
                        range=data.getIntArrayExtra("time");
                        sourcePath=getPathFromUri(Uri.parse(data.getStringExtra("path")));

                        FirebaseCrash.a("onActivityResult: "+range[0]+" "+range[1]);
                        Log.i(logTag, "onActivityResult: "+range[0]+" "+range[1]);
                    }

                    if(range!=null)
                    {

                        trimVideo(sourcePath,formatTimestamp(range[0]),formatTimestamp(range[1]));
                    }
                    else
                    {
                        FirebaseCrash.a("onActivityResult: null values received");
                        Log.i(logTag, "onActivityResult: null values received");
                    }

                    break;

                }
                default:
                    break;

            }



        }
        else
        {
            // Also reached when Main2Activity returns without RESULT_OK, so cancelling there shows
            // the same message.
            Toast.makeText(this, "Video not selected please try again", Toast.LENGTH_SHORT).show();
        }


    }





    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // ffmpeg, progressDialog and segmentLength are all set here, before the chooser click can
        // start any run.
        initFfmpeg();
        progressDialog =new ProgressDialog(this);
        h.a(this, "YOUR_ADMOB_APP_ID");

        segmentLength=30;


        // Runtime permission requests exist only from Android M on; older versions grant
        // permissions at install.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            requestStoragePermission();
        }


        findViewById(R.id.chooselayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                pickVideo();
            }
        });

        /* Google ad logic */

        adView=findViewById(R.id.adView);
        c_2 adRequest = new c_2.a_2().b("YOUR_TEST_DEVICE_ID").a();

        adView.a(adRequest);

        // The interstitial is created and given its listener here; the listener's a() and c()
        // finish the sharing that runFfmpeg starts.
        interstitialAd= new g(this);

        // set the ad unit ID
        interstitialAd.a("YOUR_INTERSTITIAL_AD_UNIT_ID");

        c_2 adRequest2 = new c_2.a_2()
        .b("YOUR_TEST_DEVICE_ID")
        .a();

        // Load ads into Interstitial Ads

        interstitialAd.a(adRequest2);
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                super.a();
              // Acts only when adPending was set by the success handler, and only once.
              if(adPending)
              {
                  adPending=false;
                  interstitialAd.b();
              }
            }
            @Override
            public void a(int errorCode)
            {
                super.a(errorCode);
                Log.i(logTag, "onAdFailedToLoad: ");

            }

            @Override
            public void c() {
                super.c();
                // Passes a new request to interstitialAd.a and then shares the pieces. This is the
                // shareToWhatsApp call for the case where runFfmpeg found interstitialAd.a() true.
                interstitialAd.a(new c_2.a_2()
                        .b("YOUR_TEST_DEVICE_ID")
                        .a());
                shareToWhatsApp();
            }
        });

    }




    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults)
    {
        // Only storagePermissionRequest is handled: an empty or denied result closes the activity,
        // and a grant does nothing further.
        switch (requestCode)
        {
            case storagePermissionRequest:

            {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                }
                else
                {
                    finish();

                }
            }
        }
    }

}
