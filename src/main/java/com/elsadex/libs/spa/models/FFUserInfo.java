/*
 * Plain holder for a user's email, phone, name and postal address as public mutable strings. The
 * constructor assigns all eight fields in argument order and checks none of them.
 */
package com.elsadex.libs.spa.models;

public class FFUserInfo {
    public String email;
    public String street;
    public String city;
    public String region;
    public String postalCode;
    public String phone;
    public String firstName;
    public String lastName;

    public FFUserInfo(String email, String street, String city, String region, String postalCode, String phone, String firstName, String lastName){
        this.email = email;
        this.street = street;
        this.city = city;
        this.region = region;
        this.postalCode = postalCode;
        this.phone = phone;
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
