/*
 * Listener with two outcomes: a request ends by calling success() or error().
 */
package com.beldeno.android.ergonomics.callbacks;

public interface RequestCallback {
    void success();
    void error();
}
