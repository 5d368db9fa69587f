/*
 * Runnable that plays the video at the stored path in the stored main activity when run. The
 * playback call can then be handed to any code that takes a Runnable.
 */
package com.welnolix.background.remover.activity;

public final class MainActivityRunner implements Runnable {
    public final MainActivity activity;
    public final String path;

    public MainActivityRunner(final MainActivity activity, final String path) {
        this.activity = activity;
        this.path = path;
    }
    
    @Override
    public final void run() {
        this.activity.playVideo(this.path);
    }
}
