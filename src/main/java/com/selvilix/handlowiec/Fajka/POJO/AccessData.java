/*
 * Gson target for the "/api" reply, mapping info, code, msg, company, note and panel_access to
 * public fields; a key absent from the JSON leaves its field null.
 */
package com.selvilix.handlowiec.Fajka.POJO;

import com.google.gson.annotations.SerializedName;

public class AccessData {

    @SerializedName("info")
    public Integer info;

    @SerializedName("code")
    public Integer code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("company")
    public String company;

    @SerializedName("note")
    public String note;

    @SerializedName("panel_access")
    public Integer panel_access;
}
