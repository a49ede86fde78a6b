/*
 * Mutable holder for one long value, with no behavior.
 */
package com.valrivik.android.NetworkAdditions;

public class MyVal {
    public long number;
}
