/*
 * Gson model of the object nested under "clients_list". It holds the status code and the array of
 * client records that the download code reads.
 */
package com.selvilix.handlowiec.ApiHandlowiec.ClientsGetList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllClientsStatus {

    @SerializedName("clients")
    @Expose
    private List<FieldClients> clients = null;
    /**
     * This is a boxed Integer, so a missing code_status stays null, and unboxing it to int in the
     * download code throws.
     */
    @SerializedName("code_status")
    @Expose
    private Integer codeStatus;

    public Integer getCodeStatus() {
        return codeStatus;
    }

    public void setCodeStatus(Integer codeStatus) {
        this.codeStatus = codeStatus;
    }

    public List<FieldClients> getClients() {
        return clients;
    }

    public void setClients(List<FieldClients> clients) {
        this.clients = clients;
    }
}
