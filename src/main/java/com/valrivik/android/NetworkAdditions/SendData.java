/*
 * RegisterUser request body: registration id array plus a Data payload.
 */
package com.valrivik.android.NetworkAdditions;

public class SendData {

    public String[] registration_ids;

    public Data data;

}
