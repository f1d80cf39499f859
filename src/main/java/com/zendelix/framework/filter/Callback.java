package com.zendelix.framework.filter;

/**
 * Callback that receives a result.
 */
public interface Callback<T> {
    /**
     * Called with the result.
     *
     * @param dbResult The result value.
     */
    void onResult(T dbResult);
}
