package com.zendelix.framework.filter;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Adds a list of abstract arguments to an {@link AndFilter}.
 */
public abstract class AndListFilter<P, T> extends AndFilter<T> {

    /**
     * Builds a new {@link AndFilter}, creates a {@link ParamAndItemFilter} for each of the
     * given arguments and adds these filters to the current {@link AndFilter}
     *
     * @param args Parameter list, which should be added to the current {@link AndFilter}.
     */
    protected AndListFilter(List<P> args) {
        // A null or empty args list leaves the AND empty, so every object is accepted.
        if (args != null) {
            for (P arg : args) {
                // One sub-filter per argument. An object must satisfy acceptsWith for every
                // argument. A null argument passes automatically, through ParamFilter.
                add(new ParamAndItemFilter(arg));
            }
        }
    }

    /**
     * Starts the actual filter operation
     *
     * @param object The actual element with contents, which should be filtered.
     * @param arg    Predefined object, which gets added to an {@link AndFilter}.
     * @return Resulting boolean value.
     */
    protected abstract boolean acceptsWith(@NonNull T object, @NonNull P arg);

    /**
     * Inner class so each argument's check goes back to the enclosing filter's acceptsWith.
     */
    private class ParamAndItemFilter extends ParamFilter<P, T> {
        ParamAndItemFilter(P arg) {
            super(arg);
        }

        @Override
        public boolean acceptsWith(@NonNull T object, @NonNull P arg) {
            return AndListFilter.this.acceptsWith(object, arg);
        }
    }
}
