/*
 * Carries one string, stored at construction in a public, non-final field that callers can
 * overwrite.
 */
package com.selvilix.handlowiec.InvoiceNew;

public class BusBottomNetto {
    public String mMessage;
    public BusBottomNetto(String message) {
        mMessage = message;
    }
    public String getMessage() {
        return mMessage;
    }
}
