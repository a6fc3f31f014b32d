/*
 * Carries one int fixed at construction; the private final field makes each instance immutable.
 */
package com.selvilix.handlowiec.InvoiceNew;

public class BusTrigerSaveInvoice {
    private final int message;
    public BusTrigerSaveInvoice(int message){
        this.message = message;
    }
    public int getMessage(){return message;}
}
