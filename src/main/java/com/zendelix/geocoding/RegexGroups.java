/*
 * Matches the input against a regular expression and returns the captured groups in order, or an
 * empty list when nothing matches, so callers test the list size to detect a match.
 */
package com.zendelix.geocoding;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RegexGroups {

    static List<String> matchGroups(final String input, final String regex) {
        final List<String> result = new ArrayList<>();

        final Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(input);
        if (m.find()) {
            for (int i = 1; i <= m.groupCount(); i++) {
                result.add(m.group(i));
            }
        }
        return result;
    }

}
