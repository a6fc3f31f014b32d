/*
 * Top-level Gson model of the client-list reply; its only content is the "clients_list" object,
 * which stays null when that key is absent.
 */
package com.selvilix.handlowiec.ApiHandlowiec.ClientsGetList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientsList {

    @SerializedName("clients_list")
    @Expose
    private AllClientsStatus clientsList;

    public AllClientsStatus getClientsList() {
        return clientsList;
    }

    public void setClientsList(AllClientsStatus clientsList) {
        this.clientsList = clientsList;
    }

}
