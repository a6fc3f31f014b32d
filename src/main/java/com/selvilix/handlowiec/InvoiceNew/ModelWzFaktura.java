/*
 * Wraps a list of strings, keeping the caller's reference. Its package-private constructor limits
 * creation to this package.
 */
package com.selvilix.handlowiec.InvoiceNew;

import java.util.ArrayList;

public class ModelWzFaktura {
    private ArrayList<String> id_wz_header;
    ModelWzFaktura(ArrayList<String> id_wz_header){
        this.id_wz_header = id_wz_header;
    }

    public ArrayList<String> getId_wz_header() {
        return id_wz_header;
    }


}
