/*
 * Holds one customer row as the adapter displays it: id, name, NIP, ZIP, city, street, phone, and
 * a sync flag. The constructor sets all eight fields, and the getters and setters read or write
 * them without validation.
 */
package com.selvilix.handlowiec.Customer;

public class CustomerModel {
    /**
     * Taken from klient_id; the value -1 marks the placeholder row that the adapter and
     * CustomerList create for an empty result.
     */
    private int customer_id;
    private String customer_name;
    /**
     * Searched by the adapter's filter, lowercased, together with name and city.
     */
    private String customer_nip;
    private String customer_zip;
    private String customer_city;
    private String customer_street;
    private String customer_phone;

    /**
     * Set true by CustomerList when klient_id_api reads as 0.
     */
    private boolean customer_no_sync;

    //klienty adapter
    public CustomerModel(int customer_id, String customer_name, String customer_nip, String customer_zip, String customer_city, String customer_street, boolean customer_no_sync, String customer_phone) {
        // The parameter order puts the sync flag before the phone number; every call in the
        // adapter and the list follows that order.
        this.customer_name = customer_name;
        this.customer_nip = customer_nip;
        this.customer_zip = customer_zip;
        this.customer_city = customer_city;
        this.customer_street = customer_street;
        this.customer_id = customer_id;
        this.customer_no_sync = customer_no_sync;
        this.customer_phone = customer_phone;
    }

    /**
     * Read by the adapter's getView only while the API status preference is on.
     */
    public boolean isCustomer_no_sync() {
        return customer_no_sync;
    }

    public void setCustomer_no_sync(boolean customer_no_sync) {
        this.customer_no_sync = customer_no_sync;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_nip() {
        return customer_nip;
    }

    public void setCustomer_nip(String customer_nip) {
        this.customer_nip = customer_nip;
    }

    public String getCustomer_zip() {
        return customer_zip;
    }

    public void setCustomer_zip(String customer_zip) {
        this.customer_zip = customer_zip;
    }

    public String getCustomer_city() {
        return customer_city;
    }

    public void setCustomer_city(String customer_city) {
        this.customer_city = customer_city;
    }

    public String getCustomer_street() {
        return customer_street;
    }

    public void setCustomer_street(String customer_street) {
        this.customer_street = customer_street;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }
}
