/*
 * Holds the values of one saved invoice as a plain mutable object. Identifiers and document
 * numbers are ints, while date, totals, payment form and year are Strings. All values come in
 * through one twelve-argument constructor and are then read or replaced through getter and setter
 * pairs, with no validation or conversion.
 */
package com.selvilix.handlowiec.Invoice;

public class ModelInvoiceSave {


    /**
     * id_invoice and number_invoice are separate ints, so an invoice's identifier and its number
     * can differ.
     */
    private int id_invoice;
    private int number_invoice;
    /**
     * The prefix is kept apart from number_invoice; any joining of the two into a displayed number
     * happens outside this class.
     */
    private String prefix_invoice;
    private String date_invoice;
    private int id_customer;
    private String customer_invoice;
    /**
     * Amounts are Strings, so no arithmetic or rounding happens here and their format is whatever
     * the caller supplied.
     */
    private String total_invoice;
    private String pozostalo_do_zaplaty;
    private String form_pay;
    /**
     * The year is a String as well, so comparing or sorting years means comparing text, not
     * numbers.
     */
    private String year_invoice;
    /**
     * number_wz and number_kp are plain ints with no marker for "none"; any convention such as 0
     * is left to the callers.
     */
    private int number_wz;
    private int number_kp;

    /**
     * Many neighbouring parameters share a type (for example the Strings total_invoice,
     * pozostalo_do_zaplaty and form_pay), so swapping two of them still compiles and silently
     * stores values in the wrong fields.
     */
    public ModelInvoiceSave(int id_invoice, int number_invoice, String prefix_invoice,
                            String date_invoice, int id_customer, String customer_invoice,
                            String total_invoice, String pozostalo_do_zaplaty, String form_pay,
                            String year_invoice, int number_wz, int number_kp) {
        this.id_invoice = id_invoice;
        this.number_invoice = number_invoice;
        this.prefix_invoice = prefix_invoice;
        this.date_invoice = date_invoice;
        this.id_customer = id_customer;
        this.customer_invoice = customer_invoice;
        this.total_invoice = total_invoice;
        this.pozostalo_do_zaplaty = pozostalo_do_zaplaty;
        this.form_pay = form_pay;
        this.year_invoice = year_invoice;
        this.number_wz = number_wz;
        this.number_kp = number_kp;
    }

    public int getNumber_wz() {
        return number_wz;
    }

    /**
     * Setters store values as given, so setNumber_wz(-1) leaves -1 in the field.
     */
    public void setNumber_wz(int number_wz) {
        this.number_wz = number_wz;
    }

    public String getYear_invoice() {
        return year_invoice;
    }

    public void setYear_invoice(String year_invoice) {
        this.year_invoice = year_invoice;
    }

    public String getForm_pay() {
        return form_pay;
    }

    public void setForm_pay(String form_pay) {
        this.form_pay = form_pay;
    }

    public String getPozostalo_do_zaplaty() {
        return pozostalo_do_zaplaty;
    }

    /**
     * Like the other String setters, this accepts null and hands it back unchanged from the
     * getter.
     */
    public void setPozostalo_do_zaplaty(String pozostalo_do_zaplaty) {
        this.pozostalo_do_zaplaty = pozostalo_do_zaplaty;
    }

    public int getId_invoice() {
        return id_invoice;
    }

    public void setId_invoice(int id_invoice) {
        this.id_invoice = id_invoice;
    }

    public int getNumber_invoice() {
        return number_invoice;
    }

    public void setNumber_invoice(int number_invoice) {
        this.number_invoice = number_invoice;
    }

    public String getPrefix_invoice() {
        return prefix_invoice;
    }

    public void setPrefix_invoice(String prefix_invoice) {
        this.prefix_invoice = prefix_invoice;
    }

    public String getDate_invoice() {
        return date_invoice;
    }

    public void setDate_invoice(String date_invoice) {
        this.date_invoice = date_invoice;
    }

    public int getId_customer() {
        return id_customer;
    }

    public void setId_customer(int id_customer) {
        this.id_customer = id_customer;
    }

    public String getCustomer_invoice() {
        return customer_invoice;
    }

    public void setCustomer_invoice(String customer_invoice) {
        this.customer_invoice = customer_invoice;
    }

    public String getTotal_invoice() {
        return total_invoice;
    }

    public void setTotal_invoice(String total_invoice) {
        this.total_invoice = total_invoice;
    }

    public int getNumber_kp() {
        return number_kp;
    }

    /**
     * The kp number can be replaced after construction, and later reads of getNumber_kp see the
     * new value.
     */
    public void setNumber_kp(int number_kp) {
        this.number_kp = number_kp;
    }

}
