// Stand-in for the ffmpeg library (not its code): hands each command to Debian's ffmpeg binary,
// with no standard input, and reports through d on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.a.a_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e {
    private static final String BINARY = "/usr/bin/ffmpeg";
    private static e instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread running;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** Checks that the binary can be run. */
    public void a(k handler) {
        if (new File(BINARY).canExecute()) {
            handler.d();
        } else {
            handler.c();
        }
    }

    /** Runs ffmpeg with these arguments on a thread of its own; one command at a time. */
    public synchronized void a(String[] cmd, d handler) throws a_2 {
        if ((running != null) && running.isAlive()) {
            throw new a_2("ffmpeg is still running a command");
        }
        List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(cmd));
        running = new Thread(() -> run(command, handler));
        running.start();
    }

    private void run(List<String> command, d handler) {
        mainHandler.post(handler::a);
        StringBuilder output = new StringBuilder();
        int exitCode;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
                String progress = line;
                mainHandler.post(() -> handler.b(progress));
            }
            exitCode = process.waitFor();
        } catch (Exception failure) {
            output.append(failure);
            exitCode = -1;
        }
        String message = output.toString();
        boolean succeeded = exitCode == 0;
        mainHandler.post(() -> {
            if (succeeded) {
                handler.a(message);
            } else {
                handler.c(message);
            }
            handler.b();
        });
    }
}
