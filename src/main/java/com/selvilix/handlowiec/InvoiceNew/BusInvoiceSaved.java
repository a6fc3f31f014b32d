/*
 * Wraps a ModelSaveInvoice list, storing and returning the same reference. Its package-private
 * constructor limits creation to this package.
 */
package com.selvilix.handlowiec.InvoiceNew;

import java.util.ArrayList;

public class BusInvoiceSaved {
    private ArrayList<ModelSaveInvoice> modelSaveInvoices;
    BusInvoiceSaved(ArrayList<ModelSaveInvoice> modelSaveInvoices){
        this.modelSaveInvoices = modelSaveInvoices;
    }
    public ArrayList<ModelSaveInvoice> getMessage(){
        return modelSaveInvoices;
    }

}
