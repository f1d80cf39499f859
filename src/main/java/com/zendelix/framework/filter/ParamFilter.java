package com.zendelix.framework.filter;

import android.support.annotation.NonNull;

/**
 * Adds abstract argument to a {@link Filter}.
 */
public abstract class ParamFilter<P, T> extends Filter<T> {

    private P arg;

    /**
     * Passes a predefined parameter `arg` to the current {@code Filter}.
     *
     * @param arg Predefined object, which gets added to an {@link Filter}.
     */
    protected ParamFilter(P arg) {
        this.arg = arg;
    }

    @Override
    protected boolean accepts(@NonNull T object) {
        // A null argument means no constraint and accepts every object. This also keeps the
        // @NonNull promise on acceptsWith's arg.
        return arg == null || acceptsWith(object, arg);
    }

    /**
     * Starts the actual filter operation
     *
     * @param object The actual element with contents, which should be filtered.
     * @param arg    Predefined object, which gets added to an {@link Filter}.
     * @return Resulting boolean value.
     */
    protected abstract boolean acceptsWith(@NonNull T object, @NonNull P arg);

}
