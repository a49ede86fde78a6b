/*
 * One history entry: status, the date it was added, and comment.
 */
package com.valrivik.android.DTO;

public class Histories {
    public String status;
    public String date_added;
    public String comment;
}
