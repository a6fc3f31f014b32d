/*
 * Holds a company's details as public fields that Gson fills from JSON keys spelled the same as
 * the field names: name, street, postal code, city, tax number, bank, phone, e-mail, website, and
 * the invoice prefix and number.
 */
package com.selvilix.handlowiec.ApiHandlowiec.POJO;

import com.google.gson.annotations.SerializedName;

public class CompanySendKey {
	/**
	 * This is the only numeric field, and it is a boxed Integer, so a reply without this key
	 * leaves it null rather than zero.
	 */
	@SerializedName("code_company")
    public Integer code_company;
	@SerializedName("company_name")
    public String company_name;
	@SerializedName("company_street")
    public String company_street;
	@SerializedName("company_kod")
    public String company_kod;
	@SerializedName("company_city")
    public String company_city;
	@SerializedName("company_nip")
    public String company_nip;
	@SerializedName("company_bank")
    public String company_bank;
	@SerializedName("company_phone")
    public String company_phone;
	@SerializedName("company_email")
    public String company_email;
	@SerializedName("prefix_invoice")
    public String prefix_invoice;
	@SerializedName("number_invoice")
    public String number_invoice;
	@SerializedName("company_www")
    public String company_www;
	
}
