// Stand-in for com.dinuscxj.progressbar.CircleProgressBar (circleprogressbar, not served):
// like the real one, a ProgressBar; progress runs from 0 to max (100).
package com.dinuscxj.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, android.R.style.Widget_ProgressBar_Horizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
