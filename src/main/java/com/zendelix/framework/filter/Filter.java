package com.zendelix.framework.filter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Generic base class for custom filters.
 */
public abstract class Filter<T> {

    /**
     * Performs the custom filter operation.
     *
     * @param object Object to be filtered.
     * @return Resulting boolean value.
     */
    protected abstract boolean accepts(@NonNull T object);

    /**
     * Associates the {@link #accepts(T)} method with a null check for the given object.
     *
     * @param object Object to be filtered.
     * @return Resulting boolean value.
     */
    public boolean matches(T object) {
        // Null objects are always rejected, so accepts() never sees null.
        return object != null && accepts(object);
    }

    /**
     * Filters all objects of the given list and creates a new list that contains only objects that
     * have passed the filter.
     *
     * @param collection The list to be filtered.
     * @return Filtered list of objects.
     */
    public List<T> filterList(Collection<T> collection) {
        // Always returns a new list, which is empty for a null collection. Null elements are
        // skipped and the input order is kept.
        List<T> filteredList = new ArrayList<T>();
        if (collection != null) {
            for (T object : collection) {
                if (object != null) {
                    if (matches(object)) {
                        filteredList.add(object);
                    }
                }
            }
        }
        return filteredList;
    }

}
