/*
 * Checks the filter combinators on a word list with a null entry, using three small filters
 * defined here on String.contains and length.
 */
package com.zendelix.framework.filter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FilterTest {

    /** Words that contain every given letter. */
    private static class AllLetters extends AndListFilter<String, String> {
        AllLetters(List<String> letters) {
            super(letters);
        }

        @Override
        protected boolean acceptsWith(String word, String letter) {
            return word.contains(letter);
        }
    }

    /** Words that contain one of the given letters. */
    private static class AnyLetter extends OrListFilter<String, String> {
        AnyLetter(List<String> letters) {
            super(letters);
        }

        @Override
        protected boolean acceptsWith(String word, String letter) {
            return word.contains(letter);
        }
    }

    /** Words of at least the given length; no length means any. */
    private static class MinLength extends ParamFilter<Integer, String> {
        MinLength(Integer length) {
            super(length);
        }

        @Override
        protected boolean acceptsWith(String word, Integer length) {
            return word.length() >= length;
        }
    }

    /**
     * Four words and a null; every filter below drops the null, so accepting all means four
     * results.
     */
    private static final List<String> WORDS = Arrays.asList("alm", "hütte", null, "gipfel", "see");

    @Test
    public void combinedFiltersKeepOrderAndSkipNulls() {
        Filter<String> filter = new AndFilter<String>()
                .add(new AnyLetter(Arrays.asList("e", "m")))
                .add(new OrFilter<String>().add(new MinLength(5)).add(new AllLetters(Arrays.asList("s", "e"))));

        // AnyLetter keeps all four words, since alm has m and the rest have e; the Or then drops
        // alm, which is shorter than five letters and has no s, while see passes through
        // AllLetters.
        assertEquals(Arrays.asList("hütte", "gipfel", "see"), filter.filterList(WORDS));
    }

    @Test
    public void emptyOrMissingArgumentsAcceptEverything() {
        // An empty or null argument list, a null length and an Or with no members all accept every
        // non-null word; an And on a null list yields an empty list.
        assertEquals(4, new AnyLetter(Collections.<String>emptyList()).filterList(WORDS).size());
        assertEquals(4, new AllLetters(null).filterList(WORDS).size());
        assertEquals(4, new MinLength(null).filterList(WORDS).size());
        assertEquals(4, new OrFilter<String>().filterList(WORDS).size());
        assertEquals(0, new AndFilter<String>().filterList(null).size());
    }

    @Test
    public void listFiltersNeedAllOrAnyOfTheirArguments() {
        assertEquals(Arrays.asList("alm"), new AllLetters(Arrays.asList("a", "m")).filterList(WORDS));
        // alm has a and gipfel has g, while hütte and see have neither.
        assertEquals(Arrays.asList("alm", "gipfel"), new AnyLetter(Arrays.asList("a", "g")).filterList(WORDS));
        assertEquals(Arrays.asList("gipfel"), new MinLength(6).filterList(WORDS));
    }
}
