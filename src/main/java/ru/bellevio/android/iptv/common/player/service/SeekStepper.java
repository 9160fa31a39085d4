package ru.bellevio.android.iptv.common.player.service;

public class SeekStepper {

    private final int[] steps;
    /**
     * 3 means no direction yet, 1 forward and 2 backward. A lastTime of -1 means no previous seek.
     */
    private int lastDirection = 3;
    private long lastTime = -1;
    private int repeatCount;

    private int current;

    /**
     * Picks a seek step that grows while seeks repeat in the same direction.
     * @param steps the default step followed by pairs of repeat count and step
     */
    public SeekStepper(int[] steps) {
        // The length must be odd: a default step plus whole pairs, e.g. {10, 3, 30, 6, 60}.
        if (steps.length % 2 != 1)
            throw new IllegalStateException();

        this.steps = steps;
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Calculates the step for the next seek.
     * @param current time of this seek
     * @return the step to use
     */
    public int next(long current) {
        // The first seek, or one at the same time as the previous, simply counts as a repeat.
        if (lastTime != -1 && lastTime != current) {
            int newDirection = lastTime < current ? 1 /* forward*/ : 2 /* backward */;
            // Reversing direction resets the count, so the step falls back to the default.
            if (lastDirection != 3 && lastDirection != newDirection) {
                /* Start over */
                repeatCount = 0;
            } else {
                ++repeatCount;
            }
            lastDirection = newDirection;
        } else {
            ++repeatCount;
        }

        int seconds = this.steps[0];
        // Pairs are scanned from the end, so thresholds must ascend. With {10, 3, 30, 6, 60},
        // counts 1 to 2 give 10, 3 to 5 give 30, and 6 and up give 60.
        for (int i = this.steps.length - 2; i > 0; i -= 2) {
            if (this.steps[i] <= repeatCount) {
                seconds = this.steps[i + 1];
                break;
            }
        }
        this.current = seconds;
        // Stored after the step is chosen, so the next call compares against this seek.
        this.lastTime = current;

        return seconds;
    }

    /**
     *
     * @return current step
     */
    public int reset() {
        // Forgets direction and history, so the next seek counts from one again.
        repeatCount = 0;
        lastDirection = 3;
        lastTime = -1;
        return this.current = this.steps[0];
    }
}
