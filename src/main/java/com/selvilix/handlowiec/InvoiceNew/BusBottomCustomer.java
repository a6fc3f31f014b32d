/*
 * Carries one string, stored at construction in a public, non-final field that callers can
 * overwrite.
 */
package com.selvilix.handlowiec.InvoiceNew;

public class BusBottomCustomer {
    public String mMessage;
    public BusBottomCustomer(String message) {
        mMessage = message;
    }
    public String getMessage() {
        return mMessage;
    }
}
