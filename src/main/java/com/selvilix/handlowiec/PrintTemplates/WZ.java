/*
 * Builds a WZ document for a Bluetooth receipt printer from the local database and sends it to the
 * print service. The constructor reads the printer model and the price, discount and
 * Bluetooth-status preferences once, so later preference changes take effect only in a new
 * instance. printWZ fills the printer buffer in a fixed order: document header, seller, customer
 * with an optional delivery address, item table, totals and a form feed. The header query must run
 * before the customer query because it sets numer_id_customer_delivery, which picks the customer
 * query and decides whether the delivery lines print.
 */
package com.selvilix.handlowiec.PrintTemplates;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selvilix.handlowiec.BT.driver.BluetoothPrinter;
import com.selvilix.handlowiec.BT.driver.PrinterCodes;
import com.selvilix.handlowiec.BT.service.BluetoothPrinterService;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.InvoiceNew.Slownie;
import com.selvilix.handlowiec.R;

import java.text.NumberFormat;

public class WZ {

    private Context context;
    private Dbase dbase;
    private Slownie slownie;
    private NumberFormat numberFormatDutch;
    private BluetoothPrinter printer;

    /**
     * Bluetooth status read from preferences at construction; the finished buffer is sent only
     * when this is true.
     */
    private boolean statsusBT;
    /**
     * When false, every monetary column and the total print as "0.00" and the discount columns are
     * turned off.
     */
    private boolean drukowanie_cen;
    /**
     * Adds the discount columns to the item table and lets the discounted net value replace the
     * base value for order items.
     */
    private boolean rabatFaktura;

    private String TAG = "*BluetoothPrint*";
    private boolean verbose = true;
    /**
     * Overwritten with the seller's bank column whenever the seller row is found, so it keeps this
     * text only if that row is absent.
     */
    private String company_bank = "Brak danych";
    private int numer_id_customer_delivery = -1; // id adresu dostawy odbiorcy, -1 gdy brak
    /**
     * Running item number printed in the first column; reset to 0 at the start of each printWZ
     * call.
     */
    private int lp;


    public WZ(Context context) {

        this.context = context;
        dbase = new Dbase(context);

        // Only the stored values "VLine" and "Mefa" create a printer; the default "0" leaves
        // printer null.
        String model_printera = BaseUtils.loadPreferncje(context, "model_printer", "0");

        // Both supported models are opened with the Windows-1250 character set, the Central
        // European code page.
        if (model_printera.equals("VLine")) printer = new BluetoothPrinter(context, BluetoothPrinter.MODEL_VLINE_112_v2, PrinterCodes.CHARSET_WINDOWS_1250);
        else if (model_printera.equals("Mefa")) printer = new BluetoothPrinter(context, BluetoothPrinter.MODEL_MEFA_12, PrinterCodes.CHARSET_WINDOWS_1250);

        slownie = new Slownie();
        // Currency formatter used for every monetary value on the document, built from the locale
        // that BaseUtils.localeWalutaFaktura returns for this context with "pl_PL" passed in.
        numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(context, "pl_PL"));
        statsusBT = BaseUtils.loadPreferncBtStatus(context, "com.selvilix.handlowiec.bt_status", false);
        drukowanie_cen = BaseUtils.loadPreferncjeWzBezCen(context, "wz_price", true);
        rabatFaktura = BaseUtils.loadPreferncjeRabat(context, "rabat_faktura", true);

    }

    /**
     * Prints the WZ whose header id is numer_header for customer Klient_id; netto_razem is printed
     * as the total, and id_format_header with data_time are used only for the linked-invoice line.
     */
    public void printWZ(final int numer_header, final int Klient_id, double netto_razem, String id_format_header, String data_time) {

        // A model other than VLine or Mefa, such as the default "0", gives no printer.
        if (printer == null) {
            Toast.makeText(context, "Brak podłączonej drukarki", Toast.LENGTH_SHORT).show();
            return;
        }
        // Restarts numbering so the first item of each document prints as 1.
        lp = 0;
        dbase.open();
        try {

            String miejsce_wystawienia = "";
            // The seller's first address line is printed as the place of issue; it stays empty
            // when the seller table has no row.
            Cursor tabela_firma_adres = dbase.rawQuery("SELECT company_adress1 FROM tabela_firma");
            if (tabela_firma_adres.moveToFirst()) {
                miejsce_wystawienia = tabela_firma_adres.getString(0);
            }
            tabela_firma_adres.close();

            Cursor tabela_headerData = dbase.rawQuery("SELECT wz_numer_faktury_header ,wz_data_time_header ,wz_numer ,wz_klient_id_dostawa FROM tabela_wz_header WHERE _idWZHeader = " + numer_header);

            if (tabela_headerData.moveToFirst()) {

                String data = tabela_headerData.getString(1);

                // A delivery-address id of -1 means none; any other value switches the customer
                // query below to the join with the delivery-address table.
                numer_id_customer_delivery = tabela_headerData.getInt(3);

                printer.resetPrintContents();
                // nagłówek

                printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
                // The number is the WZ label, wz_numer, a slash and the first four characters of
                // the header date, so wz_numer 15 with a date beginning with its year prints 15/
                // followed by that year; a date shorter than four characters throws
                // StringIndexOutOfBoundsException, which the catch below does not handle.
                printer.appendLineString(context.getString(R.string.wz) + tabela_headerData.getInt(2) + "/" + data.substring(0, 4), BluetoothPrinter.TEXT_ALIGN_RIGHT);
                printer.appendLineString("Miejsce wystawienia : " + miejsce_wystawienia, BluetoothPrinter.TEXT_ALIGN_RIGHT);
                printer.appendLineString("Data wystawienia : " + tabela_headerData.getString(1), BluetoothPrinter.TEXT_ALIGN_RIGHT);

                // The value "-1" in the invoice-number column means no invoice is linked, so the
                // reference line is skipped.
                if (!tabela_headerData.getString(0).equals("-1")) {
                    printer.appendLineString(context.getString(R.string.wz_to_invoice) + id_format_header + tabela_headerData.getString(0) + "/" + data_time.substring(0, 4), BluetoothPrinter.TEXT_ALIGN_RIGHT);
                }

            }
            tabela_headerData.close();


            // Column 10 is the bank; it is both stored in company_bank and printed as the last
            // seller line.
            Cursor tabela_firma = dbase.rawQuery("SELECT company_name ,company_vat , company_adress1 , company_adress2 , company_adress3 , company_phone , company_mobile , company_fax , company_email , company_web , company_bank FROM tabela_firma");
            if (tabela_firma.moveToFirst()) {

                company_bank = tabela_firma.getString(10);

                printer.appendLineString("Sprzedawca : ", BluetoothPrinter.TEXT_ALIGN_LEFT);
                printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
                printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);

                printer.appendLineString(tabela_firma.getString(0), BluetoothPrinter.TEXT_ALIGN_CENTER);
                printer.appendLineString(context.getString(R.string.nip) + tabela_firma.getString(1), BluetoothPrinter.TEXT_ALIGN_CENTER);
                printer.appendLineString(tabela_firma.getString(3) + " " + tabela_firma.getString(2), BluetoothPrinter.TEXT_ALIGN_CENTER);
                printer.appendLineString(tabela_firma.getString(4), BluetoothPrinter.TEXT_ALIGN_CENTER);
                printer.appendLineString(tabela_firma.getString(10), BluetoothPrinter.TEXT_ALIGN_CENTER);
            }
            tabela_firma.close();
            // The database is closed after each section and reopened before the next, so every
            // query block runs between its own open and close.
            dbase.close();



            dbase.open();
            Cursor tabela_klient;
            if (numer_id_customer_delivery != -1) {
                 // Columns 9 to 12 exist only in this joined query, which is why the delivery
                 // lines below are guarded by the same -1 check.
                 tabela_klient = dbase.rawQuery("SELECT klient_name ,klient_nip , klient_city , klient_zip , klient_street , klient_nip ,klient_phone_mobile , klient_phone_fax , klient_www ,t2.klient_nazwa_adres_dostawa ,t2.klient_kod_adres_dostaw , t2.klient_miasto_adres_dostaw, t2.klient_ulica_adres_dostaw FROM tabela_klient AS t1, tabela_klient_adres_dostaw AS t2 WHERE  t1.klient_id = " + Klient_id + " AND t2.klient_id_adres_dostaw = " + numer_id_customer_delivery + " AND t1.klient_id = t2.klient_id_klinet");
            } else {
                tabela_klient = dbase.rawQuery("SELECT klient_name ,klient_nip , klient_city , klient_zip , klient_street , klient_nip ,klient_phone_mobile , klient_phone_fax , klient_www FROM tabela_klient WHERE klient_id = " + Klient_id);
            }

            if (tabela_klient.moveToFirst()) {

                printer.textDoubleLine();

                printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
                printer.appendLineString(context.getString(R.string.odbiorca), BluetoothPrinter.TEXT_ALIGN_LEFT);
                printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
                printer.appendLineString(tabela_klient.getString(0), BluetoothPrinter.TEXT_ALIGN_CENTER);
                printer.appendLineString(context.getString(R.string.nip) + tabela_klient.getString(1), BluetoothPrinter.TEXT_ALIGN_CENTER);
                // The address prints as postcode, city and street, in that order.
                printer.appendLineString(tabela_klient.getString(3) + " " + tabela_klient.getString(2) + " " + tabela_klient.getString(4), BluetoothPrinter.TEXT_ALIGN_CENTER);

                if (numer_id_customer_delivery != -1) {
                    printer.appendLineString("Miejsce dostawy: ", BluetoothPrinter.TEXT_ALIGN_LEFT);
                    printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
                    printer.appendLineString(tabela_klient.getString(9) + " " + tabela_klient.getString(10) + " " + tabela_klient.getString(11) + " " + tabela_klient.getString(12), BluetoothPrinter.TEXT_ALIGN_CENTER);

                }

            }
            tabela_klient.close();
            dbase.close();


            printer.appendCode(PrinterCodes.CODE_CARRIAGE_RETURN);
            printer.appendCode(PrinterCodes.CODE_LINE_FEED);
            // With rabatFaktura true, the header also gets the net-after-discount and discount
            // columns that the item rows fill.
            printer.naglowekPozycjiNaDokumencieHeader("LP", "NAZWA", "ILOŚĆ + JM", "CENA NETTO", "WARTOŚĆ NETTO", "% VAT", "KWOTA VAT", "WARTOŚĆ BRUTTO", rabatFaktura, "NETTO-RABAT", "RABAT");

            dbase.open();
            // Order items are listed newest first by their row id.
            Cursor tabela_order = dbase.rawQuery("SELECT order_nazwa_id , order_nazwa ,order_opis , order_foto , order_cena_pozycja_nowa ,order_ilosc , order_stawka_vat ,_idOrder ,order_cena_pozycja_nowa_mnoznik ,order_kwota_vat ,order_jm ,order_procent_rabat ,order_netto_po_rabacie FROM tabela_order WHERE order_numer_header = " + numer_header + " ORDER BY _idOrder DESC");
            if (!tabela_order.moveToFirst()) {
                // brak pozycji zamówienia - pozycje brane z tabeli WZ
                Cursor cursor = dbase.rawQuery("SELECT DISTINCT wz_nazwa_id , wz_nazwa ,wz_cena_pozycja_nowa ,wz_ilosc , wz_stawka_vat ,wz_cena_pozycja_nowa_mnoznik ,wz_jm ,wz_kwota_vat FROM tabela_wz  WHERE wz_numer_header  =  " + numer_header + " ORDER BY _idWZ DESC");
                // DISTINCT over the selected columns prints identical WZ lines only once; rows
                // come newest first.
                if (cursor.moveToFirst()) {

                    do {
                        lp++;

                        // Amounts are stored as text; a null or non-numeric value throws from
                        // Double.parseDouble, and that exception is not caught by the handler
                        // below.
                        double kwota_vat = Double.parseDouble(cursor.getString(7));
                        // The multiplied price column is used as the line net value, and gross is
                        // net plus VAT, so 100.00 net with 23.00 VAT prints 123.00.
                        double wartosc_netto = Double.parseDouble(cursor.getString(5));
                        double wartosc_brutto = wartosc_netto + kwota_vat;
                        double cenaJednostkowa = Double.parseDouble(cursor.getString(2));
                        // WZ lines carry no discount, so the base value equals the unit price and
                        // the discount column prints "0%".
                        double wartoscBazowa = Double.parseDouble(cursor.getString(2));


                        // With price printing off, only number, name, unit and quantity are real;
                        // every amount is "0.00" and discount columns are disabled.
                        if (drukowanie_cen) {

                            printer.pozycjaNaDokumencieDane(String.valueOf(lp), cursor.getString(1), cursor.getString(6), "", cursor.getString(3), numberFormatDutch.format(cenaJednostkowa), numberFormatDutch.format(wartosc_netto), cursor.getString(4) + "%",
                                    numberFormatDutch.format(kwota_vat), numberFormatDutch.format(wartosc_brutto), rabatFaktura, "0%", numberFormatDutch.format(wartoscBazowa));

                        } else
                            printer.pozycjaNaDokumencieDane(String.valueOf(lp), cursor.getString(1), cursor.getString(6), "", cursor.getString(3), "0.00", "0.00", "0.00", "0.00", "0.00", false, "0%", "0.00");

                    } while (cursor.moveToNext());
                }
            cursor.close();
            } else {

                do {

                    lp++;

                    double kwota_vat = Double.parseDouble(tabela_order.getString(9));
                    // As in the WZ branch, the multiplied price column serves as the line net
                    // value.
                    double wartosc_netto = Double.parseDouble(tabela_order.getString(8));
                    double wartosc_brutto = wartosc_netto + kwota_vat;
                    double cenaJednostkowa = Double.parseDouble(tabela_order.getString(4));
                    double wartoscBazowa = Double.parseDouble(tabela_order.getString(4));

                    // With discounts on and a stored net-after-discount, that value replaces the
                    // base value: a unit price of 10.00 with a stored discounted net of 9.00
                    // prints 9.00 in that column.
                    if (rabatFaktura && !TextUtils.isEmpty(tabela_order.getString(12))) wartoscBazowa = Double.parseDouble(tabela_order.getString(12));

                    if (drukowanie_cen) {

                        printer.pozycjaNaDokumencieDane(String.valueOf(lp), tabela_order.getString(1), tabela_order.getString(10), "", tabela_order.getString(5), numberFormatDutch.format(cenaJednostkowa), numberFormatDutch.format(wartosc_netto), tabela_order.getString(6) + "%",
                                numberFormatDutch.format(kwota_vat), numberFormatDutch.format(wartosc_brutto), rabatFaktura, tabela_order.getString(11) + "%", numberFormatDutch.format(wartoscBazowa));

                    } else printer.pozycjaNaDokumencieDane(String.valueOf(lp), tabela_order.getString(1), tabela_order.getString(10), "", tabela_order.getString(5), "0.00", "0.00", "0.00", "0.00", "0.00", false, "0%", "0.00");

                } while (tabela_order.moveToNext());
            }
            tabela_order.close();
            dbase.close();


            // Closes the item table before the document summary is appended.
            printer.podsumowaniePozycjiNaDokumencie();


            printer.podsumowanieDokumentu();
            // The formatted total and the text Slownie.procKwotaSlownie returns for the same total
            // go into the summary; with prices off, "0.00" and an empty string are printed
            // instead.
            String wartosc = numberFormatDutch.format(netto_razem);
            if (drukowanie_cen) {
                printer.podsumowanieDokumentu("NALEŻNOŚĆ", wartosc, Slownie.procKwotaSlownie(netto_razem), "", "", "odbierający", "Nazwisko", "wystawiający", "Nazwisko", "", "", "", "");

            } else
                printer.podsumowanieDokumentu("NALEŻNOŚĆ", "0.00", "", "", "", "odbierający", "Nazwisko", "wystawiający", "Nazwisko", "", "", "", "");


            // The form feed ends the page after the signature fields.
            printer.appendCode(PrinterCodes.CODE_FORM_FEED);


            //wydruk
            if (statsusBT) {
                // The whole buffer is handed to the print service in one call; when the stored
                // status is false the document is built but only a toast is shown.
                BluetoothPrinterService.wyslijDaneDruku(context, printer.printContents());
            }else {
                Toast.makeText(context,"Brak podłączonej drukarki",Toast.LENGTH_SHORT).show();
            }

        } catch (UnsupportedOperationException e) {
            // Only UnsupportedOperationException is handled here: it is logged when verbose is
            // true and reported with a toast.
            if (verbose) {
                Log.e(TAG, "Błąd preparowania wydruku");
                e.printStackTrace();
            }
            Toast.makeText(context, "Błąd preparowania wydruku", Toast.LENGTH_SHORT).show();

        }
    }
}
