/*
 * Reply of RegisterUser's POST, read by Gson into three ints.
 */
package com.valrivik.android.NetworkAdditions;

public class ResponseReturn {

    public int success;
    public int failure;

    public int Status;

}
