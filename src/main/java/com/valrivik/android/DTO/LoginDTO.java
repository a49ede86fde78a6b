/*
 * Mobile number and password pair; the no-argument constructor leaves both null so the fields can
 * be filled one by one.
 */
package com.valrivik.android.DTO;

public class LoginDTO {

    public String mobileNo;
    public String password;

    public LoginDTO() {
    }

    public LoginDTO(String mobileNo,
                    String password) {
        this.mobileNo = mobileNo;
        this.password = password;
    }
}
