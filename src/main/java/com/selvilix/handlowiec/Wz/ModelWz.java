/*
 * Holds one row of the WZ list: header id, WZ number, invoice number, date text, total, customer
 * name and customer database id, with a getter and setter for each. Rows are built only through
 * the constructor, and AdappterListWz uses an id of -1 to mark its placeholder row.
 */
package com.selvilix.handlowiec.Wz;

public class ModelWz {

    private int customer_wz_id;
    private int id_wz;
    private int number_wz;
    private int invoice_number_wz;
    private String date_wz;
    private double total_wz;
    private String customer_wz;

    /**
     * Parameters are not in field order: the customer id comes last, after the customer name, so
     * callers must pass the customer database id seventh.
     */
    public ModelWz(int number_wz_id, int number_wz, int number_invoice_wz, String date_wz,
                   double total_wz, String customer_wz, int customer_wz_id) {
        this.id_wz = number_wz_id;
        this.number_wz = number_wz;
        this.invoice_number_wz = number_invoice_wz;
        this.date_wz = date_wz;
        this.total_wz = total_wz;
        this.customer_wz = customer_wz;
        this.customer_wz_id = customer_wz_id;
    }

    public int getCustomer_wz_id() {
        return customer_wz_id;
    }

    public void setCustomer_wz_id(int customer_wz_id) {
        this.customer_wz_id = customer_wz_id;
    }

    public int getId_wz() {
        return id_wz;
    }

    public void setId_wz(int id_wz) {
        this.id_wz = id_wz;
    }

    public int getNumber_wz() {
        return number_wz;
    }

    public void setNumber_wz(int number_wz) {
        this.number_wz = number_wz;
    }

    public int getInvoice_number_wz() {
        return invoice_number_wz;
    }

    public void setInvoice_number_wz(int invoice_number_wz) {
        this.invoice_number_wz = invoice_number_wz;
    }

    public String getDate_wz() {
        return date_wz;
    }

    public void setDate_wz(String date_wz) {
        this.date_wz = date_wz;
    }

    public double getTotal_wz() {
        return total_wz;
    }

    public void setTotal_wz(double total_wz) {
        this.total_wz = total_wz;
    }

    public String getCustomer_wz() {
        return customer_wz;
    }

    public void setCustomer_wz(String customer_wz) {
        this.customer_wz = customer_wz;
    }
}
