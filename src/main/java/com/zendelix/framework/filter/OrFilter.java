package com.zendelix.framework.filter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Logical OR for {@link Filter}s
 */
public class OrFilter<T> extends Filter<T> {

    private List<Filter<T>> filters;

    public OrFilter() {
        filters = new ArrayList<Filter<T>>();
    }

    public OrFilter<T> add(Filter<T> filter) {
        filters.add(filter);
        return this;
    }

    @Override
    protected boolean accepts(@NonNull T object) {
        // Unlike a plain logical OR, which is false when empty, this accepts everything. That
        // matches AndFilter's empty behaviour, so an unset filter never removes items.
        if (filters.size() == 0) {
            // Empty "or condition" should not exclude items from the result
            return true;
        }

        for (Filter<T> filter : filters) {
            // Stops at the first child filter that accepts.
            if (filter.accepts(object)) {
                return true;
            }
        }
        return false;
    }

}
