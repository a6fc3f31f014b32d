/*
 * Gson model of one entry in the "clients" array. Each JSON key maps to a String field reached
 * through a plain getter and setter pair, and a key missing from the reply leaves its field null.
 * When the download code rebuilds the local client table, it reads only the two ids and the name,
 * nip, city, zip and street values.
 */
package com.selvilix.handlowiec.ApiHandlowiec.ClientsGetList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FieldClients {

    /**
     * Written to klient_id_api through sqlValueOrNull, so a missing id becomes SQL NULL. The
     * relink step later reads that column back with getInt and matches it against client
     * references in the order, WZ and delivery-address tables, so the value only links rows when
     * it holds an integer.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    /**
     * Stored in klient_id_android, also through sqlValueOrNull, so a null value is written as the
     * NULL keyword rather than as a quoted string.
     */
    @SerializedName("_id_klient_mobile")
    @Expose
    private String idKlientMobile;
    @SerializedName("_id_login")
    @Expose
    private String idLogin;
    @SerializedName("_id_urzadzenie")
    @Expose
    private String idUrzadzenie;
    @SerializedName("_klient_blokada")
    @Expose
    private String klientBlokada;
    @SerializedName("_klient_cennik")
    @Expose
    private String klientCennik;
    /**
     * Copied into klient_city; it is escaped directly, like the name.
     */
    @SerializedName("_klient_city")
    @Expose
    private String klientCity;
    @SerializedName("_klient_dostawca")
    @Expose
    private String klientDostawca;
    @SerializedName("_klient_forma_platnosci")
    @Expose
    private String klientFormaPlatnosci;
    @SerializedName("_klient_grupa_numer")
    @Expose
    private String klientGrupaNumer;
    @SerializedName("_klient_grupa_rabatowa")
    @Expose
    private String klientGrupaRabatowa;
    @SerializedName("_klient_handlowiec")
    @Expose
    private String klientHandlowiec;
    @SerializedName("_klient_kontakt")
    @Expose
    private String klientKontakt;
    @SerializedName("_klient_limit_kredytowy")
    @Expose
    private String klientLimitKredytowy;
    @SerializedName("_klient_mail")
    @Expose
    private String klientMail;
    /**
     * Copied into klient_name after DatabaseUtils.sqlEscapeString, which wraps it in single quotes
     * and doubles any quote inside it. Unlike the two ids, it gets no null check before escaping.
     */
    @SerializedName("_klient_name")
    @Expose
    private String klientName;
    /**
     * Copied into klient_nip the same way as the name: escaped directly, with no null check first.
     */
    @SerializedName("_klient_nip")
    @Expose
    private String klientNip;
    @SerializedName("_klient_odbiorca")
    @Expose
    private String klientOdbiorca;
    @SerializedName("_klient_phone_fax")
    @Expose
    private String klientPhoneFax;
    @SerializedName("_klient_phone_mobile")
    @Expose
    private String klientPhoneMobile;
    /**
     * Copied into klient_street; it is escaped directly, like the name.
     */
    @SerializedName("_klient_street")
    @Expose
    private String klientStreet;
    @SerializedName("_klient_termin_platnosci")
    @Expose
    private String klientTerminPlatnosci;
    @SerializedName("_klient_www")
    @Expose
    private String klientWww;
    /**
     * Copied into klient_zip; it is escaped directly, like the name. It is stored as text, so
     * leading zeros in the value are kept.
     */
    @SerializedName("_klient_zip")
    @Expose
    private String klientZip;

    /**
     * The download code calls this once per client while building each INSERT, and it passes the
     * result through sqlValueOrNull.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * This value lands in klient_id_android, the last column of each INSERT.
     */
    public String getIdKlientMobile() {
        return idKlientMobile;
    }

    public void setIdKlientMobile(String idKlientMobile) {
        this.idKlientMobile = idKlientMobile;
    }

    public String getIdLogin() {
        return idLogin;
    }

    public void setIdLogin(String idLogin) {
        this.idLogin = idLogin;
    }

    public String getIdUrzadzenie() {
        return idUrzadzenie;
    }

    public void setIdUrzadzenie(String idUrzadzenie) {
        this.idUrzadzenie = idUrzadzenie;
    }

    public String getKlientName() {
        return klientName;
    }

    public void setKlientName(String klientName) {
        this.klientName = klientName;
    }

    public String getKlientGrupaNumer() {
        return klientGrupaNumer;
    }

    public void setKlientGrupaNumer(String klientGrupaNumer) {
        this.klientGrupaNumer = klientGrupaNumer;
    }

    public String getKlientDostawca() {
        return klientDostawca;
    }

    public void setKlientDostawca(String klientDostawca) {
        this.klientDostawca = klientDostawca;
    }

    public String getKlientOdbiorca() {
        return klientOdbiorca;
    }

    public void setKlientOdbiorca(String klientOdbiorca) {
        this.klientOdbiorca = klientOdbiorca;
    }

    public String getKlientCennik() {
        return klientCennik;
    }

    public void setKlientCennik(String klientCennik) {
        this.klientCennik = klientCennik;
    }

    public String getKlientNip() {
        return klientNip;
    }

    public void setKlientNip(String klientNip) {
        this.klientNip = klientNip;
    }

    public String getKlientStreet() {
        return klientStreet;
    }

    public void setKlientStreet(String klientStreet) {
        this.klientStreet = klientStreet;
    }

    public String getKlientCity() {
        return klientCity;
    }

    public void setKlientCity(String klientCity) {
        this.klientCity = klientCity;
    }

    public String getKlientZip() {
        return klientZip;
    }

    public void setKlientZip(String klientZip) {
        this.klientZip = klientZip;
    }

    public String getKlientPhoneFax() {
        return klientPhoneFax;
    }

    public void setKlientPhoneFax(String klientPhoneFax) {
        this.klientPhoneFax = klientPhoneFax;
    }

    public String getKlientPhoneMobile() {
        return klientPhoneMobile;
    }

    public void setKlientPhoneMobile(String klientPhoneMobile) {
        this.klientPhoneMobile = klientPhoneMobile;
    }

    public String getKlientMail() {
        return klientMail;
    }

    public void setKlientMail(String klientMail) {
        this.klientMail = klientMail;
    }

    public String getKlientWww() {
        return klientWww;
    }

    public void setKlientWww(String klientWww) {
        this.klientWww = klientWww;
    }

    public String getKlientKontakt() {
        return klientKontakt;
    }

    public void setKlientKontakt(String klientKontakt) {
        this.klientKontakt = klientKontakt;
    }

    public String getKlientLimitKredytowy() {
        return klientLimitKredytowy;
    }

    public void setKlientLimitKredytowy(String klientLimitKredytowy) {
        this.klientLimitKredytowy = klientLimitKredytowy;
    }

    public String getKlientFormaPlatnosci() {
        return klientFormaPlatnosci;
    }

    public void setKlientFormaPlatnosci(String klientFormaPlatnosci) {
        this.klientFormaPlatnosci = klientFormaPlatnosci;
    }

    public String getKlientTerminPlatnosci() {
        return klientTerminPlatnosci;
    }

    public void setKlientTerminPlatnosci(String klientTerminPlatnosci) {
        this.klientTerminPlatnosci = klientTerminPlatnosci;
    }

    public String getKlientGrupaRabatowa() {
        return klientGrupaRabatowa;
    }

    public void setKlientGrupaRabatowa(String klientGrupaRabatowa) {
        this.klientGrupaRabatowa = klientGrupaRabatowa;
    }

    public String getKlientHandlowiec() {
        return klientHandlowiec;
    }

    public void setKlientHandlowiec(String klientHandlowiec) {
        this.klientHandlowiec = klientHandlowiec;
    }

    public String getKlientBlokada() {
        return klientBlokada;
    }

    public void setKlientBlokada(String klientBlokada) {
        this.klientBlokada = klientBlokada;
    }
}
