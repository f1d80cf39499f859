package com.zendelix.common.translation;

/**
 * Translates a text; returns it unchanged when there is no translation.
 */
public interface Translator {
    /**
     * Falls back to the given text, so the result can be shown directly.
     */
    String translate(String text);
}
