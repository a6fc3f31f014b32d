/*
 * Holds one product entry from the products reply, with every value kept as a String, including
 * the id, VAT rate and price. GetProducts reads these through the getters and parses the numeric
 * ones itself. It does this one entry at a time after the product table has been emptied, so a
 * parse failure stops the import partway. Rows inserted before the failing entry stay, and the
 * rest are never written. Gson maps each field from a key starting with an underscore, and @Expose
 * matters only for a Gson instance built to require it.
 */
package com.selvilix.handlowiec.ApiHandlowiec.Products;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NameProduct {

    /**
     * GetProducts passes this value to Integer.parseInt and inserts the result unquoted as
     * towar_id_towar_api. A missing or non-numeric id, such as "12a", throws
     * NumberFormatException, which ends the import at this entry.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("_id_product_mobile")
    @Expose
    private String idProductMobile;
    @SerializedName("_id_login")
    @Expose
    private String idLogin;
    /**
     * GetProducts inserts this value, together with kod, skrot, jm and opis, as quoted SQL text
     * after passing each through DatabaseUtils.sqlEscapeString.
     */
    @SerializedName("_towar_nazwa")
    @Expose
    private String towarNazwa;
    @SerializedName("_towar_kod")
    @Expose
    private String towarKod;
    @SerializedName("_towar_skrot")
    @Expose
    private String towarSkrot;
    @SerializedName("_towar_kod_ean")
    @Expose
    private String towarKodEan;
    /**
     * GetProducts parses this value as a whole number, so "23" stores 23. Values such as "23.0",
     * "23%" or a missing value throw NumberFormatException.
     */
    @SerializedName("_towar_stawka_vat")
    @Expose
    private String towarStawkaVat;
    @SerializedName("_towar_pkwiu")
    @Expose
    private String towarPkwiu;
    @SerializedName("_towar_jm")
    @Expose
    private String towarJm;
    @SerializedName("_towar_grupa")
    @Expose
    private String towarGrupa;
    @SerializedName("_towar_opis")
    @Expose
    private String towarOpis;
    @SerializedName("_towar_foto")
    @Expose
    private String towarFoto;
    /**
     * Read with Double.parseDouble after a decimal comma is made a dot: "12.50" and "12,50" parse.
     */
    @SerializedName("_towar_cena_detal")
    @Expose
    private String towarCenaDetal;
    @SerializedName("_towar_posiada_opcje")
    @Expose
    private String towarPosiadaOpcje;
    @SerializedName("_towar_blokada")
    @Expose
    private String towarBlokada;
    @SerializedName("_towar_specjalny")
    @Expose
    private String towarSpecjalny;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdProductMobile() {
        return idProductMobile;
    }

    public void setIdProductMobile(String idProductMobile) {
        this.idProductMobile = idProductMobile;
    }

    public String getIdLogin() {
        return idLogin;
    }

    public void setIdLogin(String idLogin) {
        this.idLogin = idLogin;
    }

    public String getTowarNazwa() {
        return towarNazwa;
    }

    public void setTowarNazwa(String towarNazwa) {
        this.towarNazwa = towarNazwa;
    }

    public String getTowarKod() {
        return towarKod;
    }

    public void setTowarKod(String towarKod) {
        this.towarKod = towarKod;
    }

    public String getTowarSkrot() {
        return towarSkrot;
    }

    public void setTowarSkrot(String towarSkrot) {
        this.towarSkrot = towarSkrot;
    }

    public String getTowarKodEan() {
        return towarKodEan;
    }

    public void setTowarKodEan(String towarKodEan) {
        this.towarKodEan = towarKodEan;
    }

    public String getTowarStawkaVat() {
        return towarStawkaVat;
    }

    public void setTowarStawkaVat(String towarStawkaVat) {
        this.towarStawkaVat = towarStawkaVat;
    }

    public String getTowarPkwiu() {
        return towarPkwiu;
    }

    public void setTowarPkwiu(String towarPkwiu) {
        this.towarPkwiu = towarPkwiu;
    }

    public String getTowarJm() {
        return towarJm;
    }

    public void setTowarJm(String towarJm) {
        this.towarJm = towarJm;
    }

    public String getTowarGrupa() {
        return towarGrupa;
    }

    public void setTowarGrupa(String towarGrupa) {
        this.towarGrupa = towarGrupa;
    }

    public String getTowarOpis() {
        return towarOpis;
    }

    public void setTowarOpis(String towarOpis) {
        this.towarOpis = towarOpis;
    }

    public String getTowarFoto() {
        return towarFoto;
    }

    public void setTowarFoto(String towarFoto) {
        this.towarFoto = towarFoto;
    }

    /**
     * A null price makes replace throw NullPointerException in GetProducts, which the same catch
     * reports as an empty product list.
     */
    public String getTowarCenaDetal() {
        return towarCenaDetal;
    }

    public void setTowarCenaDetal(String towarCenaDetal) {
        this.towarCenaDetal = towarCenaDetal;
    }

    public String getTowarPosiadaOpcje() {
        return towarPosiadaOpcje;
    }

    public void setTowarPosiadaOpcje(String towarPosiadaOpcje) {
        this.towarPosiadaOpcje = towarPosiadaOpcje;
    }

    public String getTowarBlokada() {
        return towarBlokada;
    }

    public void setTowarBlokada(String towarBlokada) {
        this.towarBlokada = towarBlokada;
    }

    public String getTowarSpecjalny() {
        return towarSpecjalny;
    }

    public void setTowarSpecjalny(String towarSpecjalny) {
        this.towarSpecjalny = towarSpecjalny;
    }

}
