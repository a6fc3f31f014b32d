/*
 * Carries one int, stored at construction in a public, non-final field that callers can overwrite.
 */
package com.selvilix.handlowiec.InvoiceNew;

public class BusCustomerID {

    public int mMessage;
    public BusCustomerID(int message) {
        mMessage = message;
    }
    public int getMessage() {
        return mMessage;
    }

}
