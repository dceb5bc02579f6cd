/*
 * Single-method listener whose report method receives one text message.
 */
package com.beldeno.android.ergonomics.callbacks;

public interface Notifier {
    public void report(String message);
}
