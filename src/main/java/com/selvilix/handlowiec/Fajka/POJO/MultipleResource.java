/*
 * Gson target that maps the JSON keys "_id" and "_company" to public fields.
 */
package com.selvilix.handlowiec.Fajka.POJO;

import com.google.gson.annotations.SerializedName;

public class MultipleResource {

    @SerializedName("_id")
    public Integer _id;

    @SerializedName("_company")
    public String _company;
}
