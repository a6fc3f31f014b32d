/*
 * Top-level products reply. When product_list is absent, getProductList returns null, and the
 * first call on that result in GetProducts throws into its catch.
 */
package com.selvilix.handlowiec.ApiHandlowiec.Products;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductsList {

    @SerializedName("product_list")
    @Expose
    private ProductListGet productList;

    public ProductListGet getProductList() {
        return productList;
    }

    public void setProductList(ProductListGet productList) {
        this.productList = productList;
    }

}
