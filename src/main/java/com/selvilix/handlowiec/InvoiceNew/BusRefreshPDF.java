/*
 * Carries one int, stored at construction in a public, non-final field that callers can overwrite.
 */
package com.selvilix.handlowiec.InvoiceNew;

public class BusRefreshPDF {

    public int mMessage;

    public BusRefreshPDF(int message){
        mMessage = message;
    }
    public int getMessage(){
        return mMessage;
    }
}
