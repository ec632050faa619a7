package com.renvenia.app;

/**
 * A swipe on the ad's photo: moves step photos forward or back.
 */
final class MainActivity$PhotoPage implements Runnable {
    private final MainActivity activity;
    private final int step;

    MainActivity$PhotoPage(MainActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        activity.ads.turnPhoto(step);
    }
}
