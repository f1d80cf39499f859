package de.mirorix.utils;

/**
 * Rounds measured values to whole units.
 */
public class UnitConverter {

    public static int toInt(double value) {
        // Halves round up: 2.5 gives 3, -2.5 gives -2. Beyond the int range, the cast keeps only
        // the low 32 bits.
        return (int) Math.round(value);
    }
}
