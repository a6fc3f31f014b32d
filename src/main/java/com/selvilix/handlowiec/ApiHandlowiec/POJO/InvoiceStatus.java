/*
 * Gson reads the JSON key code_number_invoice into the field code_invoice.
 */
package com.selvilix.handlowiec.ApiHandlowiec.POJO;

import com.google.gson.annotations.SerializedName;

public class InvoiceStatus {
 	@SerializedName("code_number_invoice")
    public Integer code_invoice;
}
