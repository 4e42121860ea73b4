// Stand-in for FFmpeg for Android's FFmpeg: hands each command on to the machine's ffmpeg (Debian's),
// run in the background with stdin closed and stderr merged, and answers on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e
{
    private static e instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Process process;

    /**
     * The context is ignored and one instance is shared. The library keeps the context to find its
     * own binary.
     */
    public static e a(Context context)
    {
        if (instance == null)
        {
            instance = new e();
        }
        return instance;
    }

    private static Process start(List<String> command) throws Exception
    {
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectInput(new File("/dev/null")).start();
    }

    public void a(k listener) throws a.b
    {
        int exit;
        try
        {
            // Loading here only checks that ffmpeg -version exits 0, then calls the listener's
            // three methods at once on the calling thread. The library installs its binary in the
            // background and calls back later.
            exit = start(Arrays.asList("ffmpeg", "-version")).waitFor();
        }
        catch (Exception ex)
        {
            exit = -1;
        }
        if (exit != 0)
        {
            throw new a.b();
        }
        listener.a();
        listener.d();
        listener.b();
    }

    public void a(String[] cmd, final d response) throws a.a_2
    {
        if (process != null && process.isAlive())
        {
            throw new a.a_2();
        }
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        response.a();
        try
        {
            process = start(command);
        }
        catch (Exception ex)
        {
            response.c(ex.toString());
            response.b();
            return;
        }
        final Process running = process;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final StringBuilder output = new StringBuilder();
                int exit;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream())))
                {
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        final String progress = line;
                        output.append(line).append('\n');
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                response.b(progress);
                            }
                        });
                    }
                    exit = running.waitFor();
                }
                catch (Exception ex)
                {
                    output.append(ex);
                    exit = -1;
                }
                final boolean success = exit == 0;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (success)
                        {
                            response.a(output.toString());
                        }
                        else
                        {
                            response.c(output.toString());
                        }
                        response.b();
                    }
                });
            }
        }).start();
    }
}
