/*
 * Keeps the last frameSize samples in a ring buffer whose empty slots hold NaN and averages only
 * the filled slots, so early results use fewer samples; isFull reports when every slot holds a
 * value.
 */
package com.zendelix.framework.orientation;

import java.util.Arrays;

/**
 * Moving average over a fixed number of samples
 */
public class MovingAverage {

    private float[] samples;
    private int index;

    public MovingAverage(int frameSize) {
        samples = new float[frameSize];
        Arrays.fill(samples, Float.NaN);
        index = 0;
    }

    public float addSample(float measurement) {
        samples[index] = measurement;
        index++;
        if (index == samples.length) {
            index = 0;
        }

        int usedSamples = 0;
        float sum = 0;
        for (float sample : samples) {
            if (!Float.isNaN(sample)) {
                sum += sample;
                usedSamples++;
            }
        }

        // Example with frameSize 3: after samples 2 and 4 the third slot is still NaN, so the
        // result is 6 / 2 = 3.
        return sum / usedSamples;
    }

    public boolean isFull() {
        for (float sample : samples) {
            if (Float.isNaN(sample)) {
                return false;
            }
        }
        return true;
    }
}
