/*
 * Holds one string that Gson binds to the JSON key "0", read by get0 and written by set0.
 */
package com.selvilix.handlowiec.Customer.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Kod {

    @SerializedName("0")
    @Expose
    private String kod;

    public String get0() {
        return kod;
    }

    public void set0(String kod) {
        this.kod = kod;
    }

}
