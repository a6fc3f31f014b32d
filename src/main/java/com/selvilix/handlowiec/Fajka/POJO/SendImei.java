/*
 * Gson target for the "/imei" reply, holding its code and msg.
 */
package com.selvilix.handlowiec.Fajka.POJO;

import com.google.gson.annotations.SerializedName;

public class SendImei {

    @SerializedName("code")
    public Integer code;

    @SerializedName("msg")
    public String msg;
}
