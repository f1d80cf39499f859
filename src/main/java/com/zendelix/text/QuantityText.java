/*
 * Resolves a plurals resource. The count only selects the plural form, and the single value from
 * withValue is passed as the format argument. Without withValue that argument is null, which Java
 * formatting prints as "null".
 */
package com.zendelix.text;

import android.content.Context;

/**
 * A plural string chosen by a count, with a value for its %s placeholder.
 */
public class QuantityText {

    private final Context context;
    private final int pluralsRes;
    private final int count;
    private String value;

    private QuantityText(Context context, int pluralsRes, int count) {
        this.context = context;
        this.pluralsRes = pluralsRes;
        this.count = count;
    }

    public static QuantityText fromPlural(Context context, int pluralsRes, int count) {
        return new QuantityText(context, pluralsRes, count);
    }

    public QuantityText withValue(String value) {
        this.value = value;
        return this;
    }

    public String asString() {
        return context.getResources().getQuantityString(pluralsRes, count, value);
    }
}
