/*
 * Gson model of the NIP lookup reply: six objects under the keys nazwa, nip, city, kod, phone and
 * email, which CustomerNew reads through their get0. A key absent from the JSON leaves its field
 * null, and every getter returns the field unchanged, so callers must expect null.
 */
package com.selvilix.handlowiec.Customer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selvilix.handlowiec.Customer.Pojo.City;
import com.selvilix.handlowiec.Customer.Pojo.Email;
import com.selvilix.handlowiec.Customer.Pojo.Kod;
import com.selvilix.handlowiec.Customer.Pojo.Nazwa;
import com.selvilix.handlowiec.Customer.Pojo.Nip;
import com.selvilix.handlowiec.Customer.Pojo.Phone;

/**
 * Reply of GetGusInterface.sendKeyNip: the company registry data found for a NIP.
 */
public class GusFirmaList {

    @SerializedName("nazwa")
    @Expose
    private Nazwa nazwa;

    @SerializedName("nip")
    @Expose
    private Nip nip;

    @SerializedName("city")
    @Expose
    private City city;

    @SerializedName("kod")
    @Expose
    private Kod kod;

    @SerializedName("phone")
    @Expose
    private Phone phone;

    @SerializedName("email")
    @Expose
    private Email email;

    public Nazwa getNazwa() {
        return nazwa;
    }

    public Nip getNip() {
        return nip;
    }

    public City getCity() {
        return city;
    }

    public Kod getKod() {
        return kod;
    }

    public Phone getPhone() {
        return phone;
    }

    public Email getEmail() {
        return email;
    }
}
