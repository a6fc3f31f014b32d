/*
 * Holds one string message, set at construction and returned by getMessage.
 */
package com.selvilix.handlowiec.Products;

public class BusProductID {
    public String mMessage;

    public BusProductID(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getMessage() {
        return mMessage;
    }
}
