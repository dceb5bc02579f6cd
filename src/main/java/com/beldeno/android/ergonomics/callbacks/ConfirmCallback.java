/*
 * Single-method listener whose isConfirmed method receives one value of type T.
 */
package com.beldeno.android.ergonomics.callbacks;

public interface ConfirmCallback<T> {
    void isConfirmed(T t);

}
