/*
 * User profile fields, filled from a server response or copied back from the local login row.
 * status starts false and wholesalerStatus starts as "not_requested".
 */
package com.valrivik.android.DTO;

public class User {

    public String address_1;
    public String email;
    public String city;
    public String telephone;
    public String userId;
    public String username;
    public String emailAddress;
    public boolean status = false;
    public String pincode;


    public String wholesalerStatus = "not_requested";

    public String dateOfRegistration;
    public String password;

    /**
     * Prints only address_1, city and password.
     */
    @Override
    public String toString() {
        return "User{" +
                "address_1='" + address_1 + '\'' +
                ", city='" + city + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
