/*
 * Holds one email string that Gson maps to and from the JSON key "0", reached through get0 and
 * set0.
 */
package com.selvilix.handlowiec.Customer.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Email {

    @SerializedName("0")
    @Expose
    private String email;

    public String get0() {
        return email;
    }

    public void set0(String email) {
        this.email = email;
    }

}
