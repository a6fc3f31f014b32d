/*
 * Holds one string that Gson reads from or writes to the JSON key "0", reached through get0 and
 * set0.
 */
package com.selvilix.handlowiec.Customer.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @SerializedName("0")
    @Expose
    private String city;

    public String get0() {
        return city;
    }

    public void set0(String city) {
        this.city = city;
    }

}
