/*
 * Determinate horizontal progress bar for update downloads. The constructor fixes the platform
 * horizontal style and a maximum of 100.
 */
package com.fenmevel.core.view.weidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 更新下载用的水平进度条，setProgress 取 0 到 100。
 */
public class UpdateProgressBar extends ProgressBar {

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
