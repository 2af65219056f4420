// Stand-in for com.arthenica.mobileffmpeg.FFmpeg (mobile-ffmpeg, not served; the real one
// bundles FFmpeg as native code): runs the machine's ffmpeg with the same arguments and returns
// its exit code. A single command string is split as mobile-ffmpeg splits it: on spaces,
// honouring single and double quotes. Progress lines (time=) feed Config's statistics callback;
// executeAsync runs on a background thread and calls back on the main thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final String BINARY = new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg";
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final AtomicLong nextId = new AtomicLong(3000);
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();

    public static int execute(String command) {
        return execute(parseArguments(command));
    }

    public static int execute(String[] arguments) {
        return run(nextId.getAndIncrement(), arguments);
    }

    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(parseArguments(command), callback);
    }

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = nextId.getAndIncrement();
        executor.execute(() -> {
            final int rc = run(id, arguments);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.apply(id, rc));
            }
        });
        return id;
    }

    public static void cancel() {
        for (Long id : running.keySet()) {
            cancel(id);
        }
    }

    public static void cancel(long executionId) {
        cancelled.add(executionId);
        Process p = running.get(executionId);
        if (p != null) {
            p.destroy();
        }
    }

    private static int run(long id, String[] arguments) {
        List<String> cmd = new ArrayList<>();
        cmd.add(BINARY);
        // -nostdin is added before the caller's arguments and stdin comes from /dev/null, so the
        // machine's ffmpeg never waits on input; the real library hands the arguments to its
        // bundled FFmpeg without adding this.
        cmd.add("-nostdin");
        for (String a : arguments) {
            cmd.add(a);
        }
        StringBuilder output = new StringBuilder();
        int rc;
        try {
            if (cancelled.remove(id)) {
                return Config.RETURN_CODE_CANCEL;
            }
            Process p = new ProcessBuilder(cmd)
                    .redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .start();
            running.put(id, p);
            if (cancelled.contains(id)) {
                p.destroy();
            }
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = r.read()) != -1) {
                    if (c == '\r' || c == '\n') {
                        onLine(id, line.toString(), output);
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
                onLine(id, line.toString(), output);
            }
            rc = p.waitFor();
        } catch (IOException e) {
            output.append(e).append('\n');
            rc = 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            rc = Config.RETURN_CODE_CANCEL;
        } finally {
            running.remove(id);
        }
        if (cancelled.remove(id)) {
            rc = Config.RETURN_CODE_CANCEL;
        }
        Config.setLastCommandOutput(output.toString());
        return rc;
    }

    private static void onLine(long id, String line, StringBuilder output) {
        if (line.isEmpty()) {
            return;
        }
        output.append(line).append('\n');
        Matcher m = TIME.matcher(line);
        if (m.find()) {
            // Statistics come only from printed progress lines: time=00:01:02.50 gives 0*3600 +
            // 1*60 + 2.5 = 62.5 s, so 62500 ms, and a leading minus gives -62500; the real library
            // gets them from its bundled FFmpeg through a native callback.
            double seconds = Integer.parseInt(m.group(2)) * 3600.0 + Integer.parseInt(m.group(3)) * 60.0
                    + Double.parseDouble(m.group(4));
            int ms = (int) Math.round(seconds * 1000);
            Config.statistics(id, m.group(1).isEmpty() ? ms : -ms);
        }
    }

    /** Splits a command on spaces; quoted parts (single or double quotes) stay one argument. */
    public static String[] parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            boolean escaped = i > 0 && command.charAt(i - 1) == '\\';
            if (c == ' ' && !inSingle && !inDouble) {
                if (current.length() > 0) {
                    args.add(current.toString());
                    current.setLength(0);
                }
            } else if (c == '\'' && !escaped && !inDouble) {
                inSingle = !inSingle;
            } else if (c == '"' && !escaped && !inSingle) {
                inDouble = !inDouble;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            args.add(current.toString());
        }
        return args.toArray(new String[0]);
    }
}
