/*
 * Payload fields carried as the data object of SendData.
 */
package com.valrivik.android.NetworkAdditions;

public class Data {

    public String title;
    public String message;
    public String image;
    public String AnotherActivity;
    public String id;

}
