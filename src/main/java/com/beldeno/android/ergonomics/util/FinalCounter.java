package com.beldeno.android.ergonomics.util;

/**
 * A mutable int that anonymous callbacks can count with through a final reference.
 */
public class FinalCounter {

    private int val;

    public FinalCounter(int initial) {
        val = initial;
    }

    public void increment() {
        val++;
    }

    public int getVal() {
        return val;
    }
}
