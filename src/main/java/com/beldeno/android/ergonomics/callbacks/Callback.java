/*
 * Single-method listener whose result method receives one value of type T.
 */
package com.beldeno.android.ergonomics.callbacks;

public interface Callback<T> {
    void result(T t);

}
