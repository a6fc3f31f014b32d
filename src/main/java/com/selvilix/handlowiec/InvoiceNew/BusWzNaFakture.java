/*
 * Wraps a ModelWzFaktura list, storing and returning the same reference. Its package-private
 * constructor limits creation to this package.
 */
package com.selvilix.handlowiec.InvoiceNew;

import java.util.ArrayList;

public class BusWzNaFakture {
    private ArrayList<ModelWzFaktura> modelWzFaktura;
    BusWzNaFakture(ArrayList<ModelWzFaktura> modelWzFaktura){
        this.modelWzFaktura = modelWzFaktura;
    }
    public ArrayList<ModelWzFaktura> getModelWzFaktura(){
        return modelWzFaktura;
    }

}
