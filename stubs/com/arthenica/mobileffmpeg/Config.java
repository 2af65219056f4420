// Stand-in for com.arthenica.mobileffmpeg.Config (mobile-ffmpeg, not served): return codes,
// the statistics callback fed from the machine's ffmpeg progress lines, the last run's output.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    public static final String TAG = "mobile-ffmpeg";

    private static volatile StatisticsCallback statisticsCallback;
    private static volatile Statistics lastStatistics = new Statistics(0, 0);
    private static volatile String lastCommandOutput = "";

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastStatistics = new Statistics(0, 0);
    }

    public static Statistics getLastReceivedStatistics() {
        return lastStatistics;
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    public static void printLastCommandOutput(int logPriority) {
        for (String line : lastCommandOutput.split("\n")) {
            Log.println(logPriority, TAG, line);
        }
    }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }

    static void statistics(long executionId, int timeMs) {
        // Each report holds only the run id and time; the real Statistics also carries frame
        // number, fps, quality, size, bitrate and speed.
        Statistics s = new Statistics(executionId, timeMs);
        lastStatistics = s;
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(s);
        }
    }
}
