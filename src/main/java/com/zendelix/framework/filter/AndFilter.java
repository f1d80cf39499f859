/*
 * Combines added filters with logical AND: accepts stops with false at the first filter that
 * rejects, in insertion order, and returns true when every filter accepts or none were added.
 */
package com.zendelix.framework.filter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AndFilter<T> extends Filter<T> {

    private List<Filter<T>> filters;

    public AndFilter() {
        filters = new ArrayList<Filter<T>>();
    }

    public AndFilter<T> add(Filter<T> filter) {
        filters.add(filter);
        return this;
    }

    @Override
    protected boolean accepts(@NonNull T object) {
        for (Filter<T> filter : filters) {
            if (!filter.accepts(object)) {
                return false;
            }
        }
        return true;
    }
}
