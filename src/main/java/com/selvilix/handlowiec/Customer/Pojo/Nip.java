/*
 * Holds one string that Gson maps to and from the JSON key "0", reached through get0 and set0.
 */
package com.selvilix.handlowiec.Customer.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Nip {

    @SerializedName("0")
    @Expose
    private String nip;

    public String get0() {
        return nip;
    }

    public void set0(String nip) {
        this.nip = nip;
    }

}
