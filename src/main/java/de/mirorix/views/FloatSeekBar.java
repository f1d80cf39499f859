/*
 * Maps decimal values onto integer progress at ten steps per unit: progress = (value − min) × 10,
 * so the default range 0 to 10 gives a max of 100.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over a range of decimal values in steps of 0.1.
 */
public class FloatSeekBar extends SeekBar {

    private float minValue = 0f;
    private float maxValue = 10f;

    public FloatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setMinValue(float minValue) {
        // The value is read before the bound changes, so it is kept and clamped into the new range
        // instead of shifting with the new offset.
        float value = getValue();
        this.minValue = minValue;
        updateRange(value);
    }

    public void setMaxValue(float maxValue) {
        float value = getValue();
        this.maxValue = maxValue;
        updateRange(value);
    }

    public void setValue(float value) {
        // For example, with min 0, max 10 and value 3.46, the product 34.6 rounds to progress 35,
        // which reads back as 3.5.
        setProgress(Math.round((Math.max(minValue, Math.min(maxValue, value)) - minValue) * 10));
    }

    public float getValue() {
        return minValue + getProgress() / 10f;
    }

    private void updateRange(float value) {
        setMax(Math.max(0, Math.round((maxValue - minValue) * 10)));
        setValue(value);
    }
}
