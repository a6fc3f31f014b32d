/*
 * Gson mapping of the JSON key "_key" to the public field key.
 */
package com.selvilix.handlowiec.Fajka.POJO;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("_key")
    public String key;
}
