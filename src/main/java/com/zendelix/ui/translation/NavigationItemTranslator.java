/*
 * Treats a navigation title as the name of a string resource in the app's package and returns that
 * string.
 */
package com.zendelix.ui.translation;

import android.content.Context;

import com.zendelix.common.translation.Translator;

/**
 * Translates navigation titles that name a string resource into that string.
 */
public class NavigationItemTranslator implements Translator {

    private final Context context;

    public NavigationItemTranslator(Context context) {
        this.context = context;
    }

    @Override
    public String translate(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // getIdentifier returns 0 when no string of that name exists, and then the text comes back
        // unchanged.
        int resId = context.getResources().getIdentifier(text, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : text;
    }
}
