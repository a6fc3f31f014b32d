/*
 * Gson-mapped reply to a client upload: a status code and the server-side client id.
 */
package com.selvilix.handlowiec.ApiHandlowiec.Client;

import com.google.gson.annotations.SerializedName;

public class ClientStatus {
    @SerializedName("code_status")
    public Integer code_status;

    @SerializedName("id_last_client")
    public Integer id_last_client;
}
