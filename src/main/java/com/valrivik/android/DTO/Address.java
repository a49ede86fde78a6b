/*
 * Holds one address: names, two address lines, city and numeric id.
 */
package com.valrivik.android.DTO;

public class Address {
    public String lastname;
    public String firstname;
    public String address_1;
    public String city;
    public int address_id;
    public String address_2;
}
