/*
 * Address whose company, zone, postcode and country fields are final and are fixed by the
 * no-argument constructor. Only the inherited Address fields vary from one instance to the next.
 */
package com.valrivik.android.DTO;

public class PaymentAddress extends Address{


    public final String company_id ;
    public final String company;
    public final int zone_id ;
    public final String postcode ;
    public final String country_id;

    public PaymentAddress() {
        this.company_id = "samplestore_id";
        this.company = "Samplestore";
        this.zone_id = 1233;
        this.postcode = "12345";
        this.country_id = "99";
    }
}
