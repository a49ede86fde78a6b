/*
 * One order summary: id, name, status, date added, a total kept as text, and an int products
 * value.
 */
package com.valrivik.android.DTO;

public class Order {
    public int order_id;
    public String name;
    public String status;
    public String date_added;
    public String total;
    public int products;

    /**
     * Builds a one-line string of every field, putting the text fields in single quotes.
     */
    @Override
    public String toString() {
        return "Order{" +
                "order_id=" + order_id +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", date_added='" + date_added + '\'' +
                ", total='" + total + '\'' +
                ", products=" + products +
                '}';
    }
}
