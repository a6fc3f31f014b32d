/*
 * Carries the status code and the product entries of a reply. GetProducts treats 200 as success
 * and 400 as a wrong key; any other code does nothing.
 */
package com.selvilix.handlowiec.ApiHandlowiec.Products;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductListGet {

    /**
     * This value is compared with int literals and unboxed, so a missing code_status throws
     * NullPointerException.
     */
    @SerializedName("code_status")
    @Expose
    private Integer codeStatus;
    @SerializedName("name_product")
    @Expose
    private List<NameProduct> nameProduct = null;

    public Integer getCodeStatus() {
        return codeStatus;
    }

    public void setCodeStatus(Integer codeStatus) {
        this.codeStatus = codeStatus;
    }

    public List<NameProduct> getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(List<NameProduct> nameProduct) {
        this.nameProduct = nameProduct;
    }

}
