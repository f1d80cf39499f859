package com.zendelix.framework.filter;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Adds a list of abstract arguments to an {@link OrFilter}.
 */
public abstract class OrListFilter<P, T> extends OrFilter<T> {

    /**
     * Builds a new {@link OrFilter}, creates a {@link ParamOrItemFilter} for each of the
     * given arguments and adds these filters to the current {@link OrFilter}
     *
     * @param args Parameter list, which should be added to the current {@link OrFilter}.
     */
    protected OrListFilter(List<P> args) {
        // A null or empty args list leaves the OR empty, which accepts every object, not none.
        if (args != null) {
            for (P arg : args) {
                // One sub-filter per argument. An object passes if acceptsWith holds for any of
                // them. A null argument accepts every object, so the whole OR accepts everything.
                add(new ParamOrItemFilter(arg));
            }
        }
    }

    /**
     * Starts the actual filter operation
     *
     * @param object The actual element with contents, which should be filtered.
     * @param arg    Predefined object, which gets added to an {@link OrFilter}.
     * @return Resulting boolean value.
     */
    protected abstract boolean acceptsWith(@NonNull T object, @NonNull P arg);

    /**
     * Inner class so each argument's check goes back to the enclosing filter's acceptsWith.
     */
    private class ParamOrItemFilter extends ParamFilter<P, T> {
        ParamOrItemFilter(P arg) {
            super(arg);
        }

        @Override
        public boolean acceptsWith(@NonNull T object, @NonNull P arg) {
            return OrListFilter.this.acceptsWith(object, arg);
        }
    }
}
