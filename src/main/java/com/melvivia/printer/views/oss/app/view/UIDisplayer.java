package com.melvivia.printer.views.oss.app.view;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows how the object storage calls go, on the screen that started them: the progress of an
 * upload and a line of information.
 */
public class UIDisplayer {
    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final TextView infoView;
    private final Activity activity;

    /**
     * Both update methods post to activity's UI thread, so they may be called from any thread.
     */
    public UIDisplayer(ImageView imageView, ProgressBar progressBar, TextView infoView, Activity activity) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.infoView = infoView;
        this.activity = activity;
    }

    /** The progress in percent (0-100). */
    public void updateProgress(final int percent) {
        // Posted because views may only be changed on the UI thread; runOnUiThread runs it at once
        // when already there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
            }
        });
    }

    /**
     * Replaces the whole line; the last call posted wins.
     */
    public void displayInfo(final String info) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoView.setText(info);
            }
        });
    }
}
