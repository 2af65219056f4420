// Stand-in for com.arthenica.mobileffmpeg.Statistics (mobile-ffmpeg, not served):
// one progress report of a run; time is the position reached in the output, in milliseconds.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final long executionId;
    private final int time;

    public Statistics(long executionId, int time) {
        this.executionId = executionId;
        this.time = time;
    }

    public long getExecutionId() {
        return executionId;
    }

    public int getTime() {
        return time;
    }
}
