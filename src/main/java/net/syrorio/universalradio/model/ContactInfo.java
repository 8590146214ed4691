/*
 * Serializable holder of four contact strings, set once in the constructor and read through
 * getters.
 */
package net.syrorio.universalradio.model;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    // email, phone, address, website
    private String email, phone, address, website;

    /**
     * All four parameters are Strings, so a swapped argument compiles without error; none is
     * checked for null.
     */
    public ContactInfo(String email, String phone, String address, String website) {
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
