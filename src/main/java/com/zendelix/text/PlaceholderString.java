/*
 * Formats a string resource with positional values collected by fill. Each fill call supplies the
 * next placeholder, in call order, and build resolves the resource with every value added so far;
 * build can be called more than once.
 */
package com.zendelix.text;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A string resource whose placeholders are filled in order.
 */
public class PlaceholderString {

    private final Context context;
    private final int stringRes;
    private final List<Object> args = new ArrayList<>();

    private PlaceholderString(Context context, int stringRes) {
        this.context = context;
        this.stringRes = stringRes;
    }

    public static PlaceholderString from(Context context, int stringRes) {
        return new PlaceholderString(context, stringRes);
    }

    public PlaceholderString fill(String value) {
        args.add(value);
        return this;
    }

    public String build() {
        return context.getString(stringRes, args.toArray());
    }
}
