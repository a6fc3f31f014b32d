/*
 * Holds one product row as a mutable bean: int identifiers, strings for name, description, price,
 * VAT and jm, an int quantity, and doubles for the totals and last sale price. The constructor
 * copies its sixteen arguments into fields. After that, each field has a plain getter and setter
 * with no checks. Nothing in the class derives a total from price, quantity or VAT, so the row
 * stays consistent only if callers set every related value themselves.
 */
package com.selvilix.handlowiec.InvoiceNew;

public class ModelProductInvoice {
    private int produts_db;
    private String products_name;
    private String products_description;

    private int products_image;
    /**
     * Price and VAT are kept as text while the totals are doubles, so any arithmetic combining
     * them needs the strings parsed first.
     */
    private String products_price;
    private String products_vat;
    private String product_jm;
    private int product_quantity;
    /**
     * The three totals are independent fields; setting one never recalculates the other two.
     */
    private double total_netto;
    private double total_vat;
    private double total_brutto;

    /**
     * products_checked and products_type_view are only stored and returned; nothing in this class
     * reads them.
     */
    private boolean products_checked;
    private int products_type_view;
    private double products_last_price_sale;

    private int products_rabat;
    private int productIdList;

    /**
     * Argument order differs from field order: products_checked and products_type_view come right
     * after products_price and before products_vat. Several neighbouring parameters share a type:
     * name and description, vat and jm, the four doubles, and the last two ints. Swapping two of
     * them still compiles and silently puts the values in the wrong fields.
     */
    public ModelProductInvoice(int produts_db,
                               String products_name,
                               String products_description,
                               int products_image,
                               String products_price,
                               boolean products_checked,
                               int products_type_view,
                               String products_vat,
                               String product_jm,
                               int product_quantity,
                               double total_netto,
                               double total_vat,
                               double total_brutto,
                               double products_last_price_sale,
                               int products_rabat,
                               int idListIndex
    ) {
        this.produts_db = produts_db;
        this.products_name = products_name;
        this.products_description = products_description;
        this.products_image = products_image;
        this.products_price = products_price;
        this.products_checked = products_checked;
        this.products_type_view = products_type_view;
        this.products_vat = products_vat;
        this.product_jm = product_jm;
        this.product_quantity = product_quantity;
        this.total_netto = total_netto;
        this.total_vat = total_vat;
        this.total_brutto = total_brutto;
        this.products_last_price_sale = products_last_price_sale;
        this.products_rabat = products_rabat;
        // The idListIndex argument is stored under the name productIdList, which getProductIdList
        // returns.
        this.productIdList = idListIndex;
    }

    /**
     * The accessors below pass values through unchanged. Setters accept null strings, negative
     * numbers and any text.
     */
    public int getProductIdList() {
        return productIdList;
    }
    public void setProductIdList(int productIdList) {
        this.productIdList = productIdList;
    }


    public double getProducts_last_price_sale() {
        return products_last_price_sale;
    }
    public void setProducts_last_price_sale(double products_last_price_sale) {
        this.products_last_price_sale = products_last_price_sale;
    }


    public int getProducts_rabat() {
        return products_rabat;
    }
    public void setProducts_rabat(int products_rabat) {
        this.products_rabat = products_rabat;
    }


    public double getTotal_vat() {
        return total_vat;
    }
    public void setTotal_vat(double total_vat) {
        this.total_vat = total_vat;
    }


    public double getTotal_brutto() {
        return total_brutto;
    }

    public void setTotal_brutto(double total_brutto) {
        this.total_brutto = total_brutto;
    }


    public double getTotal_netto() {
        return total_netto;
    }

    /**
     * Changing the netto total leaves total_vat and total_brutto as they were; update all three
     * together to keep them in step.
     */
    public void setTotal_netto(double total_netto) {
        this.total_netto = total_netto;
    }


    public int getProduct_quantity() {
        return product_quantity;
    }

    /**
     * A new quantity does not recompute total_netto, total_vat or total_brutto.
     */
    public void setProduct_quantity(int product_quantity) {
        this.product_quantity = product_quantity;
    }


    public String getProduct_jm() {
        return product_jm;
    }

    public void setProduct_jm(String product_jm) {
        this.product_jm = product_jm;
    }



    public int getProduts_db() {
        return produts_db;
    }
    public void setProduts_db(int produts_db) {
        this.produts_db = produts_db;
    }


    public String getProducts_name() {
        return products_name;
    }

    public void setProducts_name(String products_name) {
        this.products_name = products_name;
    }


    public String getProducts_description() {
        return products_description;
    }

    public void setProducts_description(String products_description) {
        this.products_description = products_description;
    }


    public int getProducts_image() {
        return products_image;
    }
    public void setProducts_image(int products_image) {
        this.products_image = products_image;
    }


    public String getProducts_price() {
        return products_price;
    }
    /**
     * Any string is accepted here, including null or text that is not a number.
     */
    public void setProducts_price(String products_price) {
        this.products_price = products_price;
    }


    public boolean isProducts_checked() {
        return products_checked;
    }

    public void setProducts_checked(boolean products_checked) {
        this.products_checked = products_checked;
    }


    public int getProducts_type_view() {
        return products_type_view;
    }

    public void setProducts_type_view(int products_type_view) {
        this.products_type_view = products_type_view;
    }


    public String getProducts_vat() {
        return products_vat;
    }
    /**
     * The rate is stored as given; no value is parsed or range-checked.
     */
    public void setProducts_vat(String products_vat) {
        this.products_vat = products_vat;
    }
}
