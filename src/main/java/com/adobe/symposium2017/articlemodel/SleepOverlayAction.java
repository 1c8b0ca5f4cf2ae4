package com.adobe.symposium2017.articlemodel;

/**
 * Waits timeInMs, loopCount times (a count below one counts as one), within a sequence.
 */
public class SleepOverlayAction extends BaseOverlayAction {
    public final int timeInMs;
    public final int loopCount;

    public SleepOverlayAction(int timeInMs, int loopCount) {
        this.timeInMs = timeInMs;
        this.loopCount = loopCount;
    }
}
