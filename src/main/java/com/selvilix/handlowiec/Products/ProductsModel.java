/*
 * Plain, mutable holder for one product entry in a list: database id, name, description, image
 * value, price, VAT text, a checked flag, a view-type number, unit and quantity. The constructor
 * and setters store values exactly as given with no checks or conversion, and the getters return
 * them unchanged, so any formatting or validation has to happen before data reaches this object.
 */
package com.selvilix.handlowiec.Products;

public class ProductsModel {

    private int produts_db;
    private String products_name;
    private String products_description;
    private int products_image;
    /**
     * Price is held as text rather than a number, so whatever formatting the caller applied, such
     * as a comma or dot separator, is kept as is.
     */
    private String products_price;

    /**
     * VAT is also text, so a caller can store a display form such as "23%" rather than a bare
     * rate.
     */
    private String products_vat;
    private boolean products_checked;
    private int products_type_view;
    private String product_jm;
    private int product_quantity;


    /**
     * The parameter order differs from the field order: products_vat comes eighth, after
     * products_type_view and before product_jm. Both are String, so swapping those two arguments
     * still compiles but puts the unit into the VAT field.
     */
    public ProductsModel(int produts_db, String products_name, String products_description,
                         int products_image, String products_price, boolean products_checked,
                         int products_type_view, String products_vat, String product_jm, int product_quantity) {
        this.produts_db = produts_db;
        this.products_name = products_name;
        this.products_description = products_description;
        this.products_image = products_image;
        this.products_price = products_price;
        this.products_checked = products_checked;
        this.products_type_view = products_type_view;
        this.product_jm = product_jm;
        this.product_quantity = product_quantity;
        this.products_vat = products_vat;






    }

    public String getProducts_vat(){
        return products_vat;
    }

    public void setProducts_vat(String products_vat) {
        this.products_vat = products_vat;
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


    public String getProduct_jm() {
        return product_jm;
    }

    public void setProduct_jm(String product_jm) {
        this.product_jm = product_jm;
    }

    public int getProduct_quantity() {
        return product_quantity;
    }

    public void setProduct_quantity(int product_quantity) {
        this.product_quantity = product_quantity;
    }

}
