/*
 * Holds one saved line as a mutable bean. It has four int fields, _idTowaru, grupa,
 * numer_towaru_id_ap and procentRabat, and seventeen string fields, including the quantity, the
 * prices and the VAT amounts. The constructor takes twenty-one arguments in field order and copies
 * each into its field. Getters and setters then read or replace single fields with no conversion
 * or checks. Because the amounts stay text, nothing here keeps cena_bazowa, cena_bazowa_nowa,
 * nettoPoRabacie and kwotaVat consistent with one another.
 */
package com.selvilix.handlowiec.InvoiceNew;

public class ModelSaveInvoice {

    /**
     * Filled from the constructor argument idTowaru. It is separate from numer_towaru_id_ap, which
     * comes from the fifteenth argument.
     */
    private int _idTowaru;
    /**
     * ilosc is text, so multiplying it by a price requires parsing first; no number format is
     * enforced here.
     */
    private String ilosc;
    private String towar_nazwa;
    private String towar_opis;
    private String kod;
    private String skrot;
    private String ean;
    private String stawka_vat;
    private String pkwiu;
    private String jm;
    private int  grupa;
    private String foto;
    private String cena_bazowa; // cena bazowa przed upustem
    private String cena_bazowa_nowa; // cena pozycji po upuscie
    private int numer_towaru_id_ap;

    /**
     * A plain string; no date format is parsed or validated.
     */
    private String data_sprzedazy;
    private String cenaPozycjaMnoznik;
    /**
     * The only int among the amount fields; the neighbouring amounts are strings, so combining
     * them needs a conversion.
     */
    private int procentRabat;
    private String nettoPoRabacie;
    private String kwotaVat;
    private String number_header;


    /**
     * Parameters follow field order, but most are Strings. ilosc through jm are nine Strings in a
     * row, and cena_bazowa and cena_bazowa_nowa sit side by side. A swapped pair compiles and
     * stores values in the wrong fields.
     */
    public ModelSaveInvoice(int idTowaru,
                            String ilosc,
                            String towar_nazwa,
                            String towar_opis,
                            String kod,
                            String skrot,
                            String ean,
                            String stawka_vat,
                            String pkwiu,
                            String jm,
                            int grupa,
                            String foto,
                            String cena_bazowa,
                            String cena_bazowa_nowa,
                            int numer_towaru_id_ap,
                            String data_sprzedazy,
                            String cenaPozycjaMnoznik,
                            int procentRabat,
                            String nettoPoRabacie,
                            String kwotaVat,
                            String number_header

    ) {
        this._idTowaru = idTowaru;
        this.ilosc = ilosc;
        this.towar_nazwa = towar_nazwa;
        this.towar_opis = towar_opis;
        this.kod = kod;
        this.skrot = skrot;
        this.ean = ean;
        this.stawka_vat = stawka_vat;
        this.pkwiu = pkwiu;
        this.jm = jm;
        this.grupa = grupa;
        this.foto = foto;
        this.cena_bazowa = cena_bazowa;
        this.cena_bazowa_nowa = cena_bazowa_nowa;
        this.numer_towaru_id_ap = numer_towaru_id_ap;

        this.data_sprzedazy = data_sprzedazy;
        this.cenaPozycjaMnoznik = cenaPozycjaMnoznik;
        this.procentRabat = procentRabat;
        this.nettoPoRabacie = nettoPoRabacie;
        this.kwotaVat = kwotaVat;
        this.number_header = number_header;

    }


    /**
     * The accessors below return or replace one field each. Setters accept null and any text, and
     * no setter updates a related field.
     */
    public int get_idTowaru() {
        return _idTowaru;
    }

    public void set_idTowaru(int _idTowaru) {
        this._idTowaru = _idTowaru;
    }

    public String getIlosc() {
        return ilosc;
    }

    public void setIlosc(String ilosc) {
        this.ilosc = ilosc;
    }

    public String getTowar_nazwa() {
        return towar_nazwa;
    }

    public void setTowar_nazwa(String towar_nazwa) {
        this.towar_nazwa = towar_nazwa;
    }

    public String getTowar_opis() {
        return towar_opis;
    }

    public void setTowar_opis(String towar_opis) {
        this.towar_opis = towar_opis;
    }

    public String getKod() {
        return kod;
    }

    public void setKod(String kod) {
        this.kod = kod;
    }

    public String getSkrot() {
        return skrot;
    }

    public void setSkrot(String skrot) {
        this.skrot = skrot;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getStawka_vat() {
        return stawka_vat;
    }

    public void setStawka_vat(String stawka_vat) {
        this.stawka_vat = stawka_vat;
    }

    public String getPkwiu() {
        return pkwiu;
    }

    public void setPkwiu(String pkwiu) {
        this.pkwiu = pkwiu;
    }

    public String getJm() {
        return jm;
    }

    public void setJm(String jm) {
        this.jm = jm;
    }

    public int getGrupa() {
        return grupa;
    }

    public void setGrupa(int grupa) {
        this.grupa = grupa;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getCena_bazowa() {
        return cena_bazowa;
    }

    public void setCena_bazowa(String cena_bazowa) {
        this.cena_bazowa = cena_bazowa;
    }

    public String getCena_bazowa_nowa() {
        return cena_bazowa_nowa;
    }

    /**
     * Replacing this price leaves nettoPoRabacie and kwotaVat unchanged; set them together to keep
     * the line consistent.
     */
    public void setCena_bazowa_nowa(String cena_bazowa_nowa) {
        this.cena_bazowa_nowa = cena_bazowa_nowa;
    }

    public int getNumer_towaru_id_ap() {
        return numer_towaru_id_ap;
    }

    public void setNumer_towaru_id_ap(int numer_towaru_id_ap) {
        this.numer_towaru_id_ap = numer_towaru_id_ap;
    }

    public String getData_sprzedazy() {
        return data_sprzedazy;
    }

    public void setData_sprzedazy(String data_sprzedazy) {
        this.data_sprzedazy = data_sprzedazy;
    }

    public String getCenaPozycjaMnoznik() {
        return cenaPozycjaMnoznik;
    }

    public void setCenaPozycjaMnoznik(String cenaPozycjaMnoznik) {
        this.cenaPozycjaMnoznik = cenaPozycjaMnoznik;
    }

    public int getProcentRabat() {
        return procentRabat;
    }

    /**
     * Any int is accepted, including negative values or values above 100.
     */
    public void setProcentRabat(int procentRabat) {
        this.procentRabat = procentRabat;
    }

    public String getNettoPoRabacie() {
        return nettoPoRabacie;
    }

    public void setNettoPoRabacie(String nettoPoRabacie) {
        this.nettoPoRabacie = nettoPoRabacie;
    }

    public String getKwotaVat() {
        return kwotaVat;
    }

    public void setKwotaVat(String kwotaVat) {
        this.kwotaVat = kwotaVat;
    }

    public String getNumber_header() {
        return number_header;
    }

    /**
     * The value is stored per line; nothing here links lines that share the same number_header.
     */
    public void setNumber_header(String number_header) {
        this.number_header = number_header;
    }
}
