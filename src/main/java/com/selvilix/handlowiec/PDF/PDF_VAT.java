/*
 * Builds a VAT invoice PDF for one order from the app's SQLite tables, saves it as
 * Invoice_<number>.pdf in the app's invoice folder on external storage, and writes the computed
 * gross total back into the order tables. createInvoicePDF runs the whole job in one fixed
 * sequence: seller block and invoice details, buyer and optional delivery address, the item table,
 * a per-rate VAT summary, totals with the amount in words, the database write-back, and finally
 * the footer drawn by onEndPage. The cell helpers only format content, but getCompanyAddress reads
 * the instance fonts that createInvoicePDF loads first. Results go out as BusInvoiceAction events
 * on the default EventBus.
 */
package com.selvilix.handlowiec.PDF;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.text.TextUtils;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.DottedLineSeparator;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.InvoiceNew.BusInvoiceAction;
import com.selvilix.handlowiec.InvoiceNew.Slownie;
import com.selvilix.handlowiec.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;

public class PDF_VAT {

    /**
     * Static fonts shared by all instances; the second argument is the point size, so f1 prints at
     * 8 and f2 at 12 in the footer and the English helper cells, which work without the embedded
     * font.
     */
    private static Font f1 = new Font(8, 8, Font.NORMAL);
    private static Font f2 = new Font(8, 12, Font.NORMAL);
    private static Font f2_bold = new Font(8, 20, Font.BOLD);
    private static Font f3 = new Font(8, 10, Font.BOLD);

    /**
     * Each BaseFont/Font pair is filled at the start of createInvoicePDF from the same bundled TTF
     * with IDENTITY_H encoding and embedding; only the size and style differ, and all of them stay
     * null until that method has run.
     */
    BaseFont font;
    Font myFont;

    BaseFont font2_bold;
    Font myFont2_bold;

    BaseFont font3;
    Font myFont3;

    BaseFont font4;
    Font myFont4;

    BaseFont font5;
    Font myFont5;

    BaseFont font6;
    Font myFont6;

    /**
     * Per-instance state; lp and for_pay_description are reset at the top of each createInvoicePDF
     * call, while miejsce_wystawienia is not, so it keeps the last value read if a later seller
     * query finds no row.
     */
    private Context context;
    private Dbase dbase;
    private NumberFormat numberFormatDutch;
    /**
     * Running item number printed in the LP column, incremented once per item row.
     */
    private int lp;
    /**
     * Place of issue printed in the header; it starts as "Brak" and is replaced from the seller
     * row.
     */
    private String miejsce_wystawienia = "Brak";
    /**
     * Payment label chosen from the payment method; it also decides which payment column receives
     * the gross total in the write-back.
     */
    private String for_pay_description = null;
    private Slownie slownie;
    /**
     * When true, the item table gets two extra columns for discount percent and discounted price
     * (11 columns instead of 9).
     */
    private boolean rabatFaktura;

    /**
     * The discount preference is read once here with a default of true, so a changed preference
     * only takes effect for a new PDF_VAT instance.
     */
    public PDF_VAT(Context context) {

        this.context = context;
        dbase = new Dbase(context);
        slownie = new Slownie();
        rabatFaktura = BaseUtils.loadPreferncjeRabat(context, "rabat_faktura", true);
    }

    //==============================================================================================
    public void createInvoicePDF(int zamOwienieId, int klientZamowienia_id, int data_NumberOfInvoice, String inwoiceAdditional) {
        // Reset per-call state so that numbering and the payment label do not carry over from a
        // previous invoice built by this instance.
        lp = 0;
        for_pay_description = null;

        // Currency formatter for the summary lines, using the locale returned by
        // BaseUtils.localeWalutaFaktura; item cells use BaseUtils.price_show instead.
        numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(context,"pl_PL"));

        // The Document is created outside the try so that the finally block can close it whatever
        // fails.
        Document document = new Document();
        PdfWriter writer = null;
        // The folder is not created here; if it does not exist, the FileOutputStream below throws
        // FileNotFoundException, an IOException, which is reported as event 2.
        String dir = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/invoice";

        try {

            // The same TTF file is loaded six times; any IOException or DocumentException from
            // loading aborts the whole PDF before the file is opened.
            font = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H,
                    BaseFont.EMBEDDED);
            myFont = new Font(font, 8, Font.NORMAL);

            font2_bold = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf",
                    BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            myFont2_bold = new Font(font2_bold, 14, Font.BOLD);

            font3 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf",
                    BaseFont.IDENTITY_H, BaseFont.EMBEDDED);

            myFont3 = new Font(font3, 12, Font.NORMAL);

            font4 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf",
                    BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            myFont4 = new Font(font4, 10, Font.NORMAL);

            font5 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf",
                    BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            // myFont5, 9 pt bold, is the label font for the header, the table captions and the
            // totals.
            myFont5 = new Font(font4, 9, Font.BOLD);

            font6 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf",
                    BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            myFont6 = new Font(font6, 11, Font.NORMAL);

            File pdfFile;
            // The file name uses only the number, e.g. invoice 17 becomes Invoice_17.pdf, and an
            // existing file with that name is overwritten.
            pdfFile = new File(dir, "Invoice_" + data_NumberOfInvoice + ".pdf");

            // The writer must be bound before document.open, and it is kept so that onEndPage can
            // draw on its direct content at the end.
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();

            //============== PART ONE ===================================================================
            PdfPTable table_invoice = new PdfPTable(2);
            table_invoice.setWidthPercentage(100f);
            try {
                dbase.open();
                // Column order matters for the getString indexes below: 0 name, 1 tax id, 2 to 4
                // address lines, 5 phone, 8 e-mail and 10 bank; only the first row of tabela_firma
                // is used.
                Cursor cursor = dbase.rawQuery("SELECT company_name ,company_vat , company_adress1 , company_adress2 , company_adress3 , company_phone , company_mobile , company_fax , company_email , company_web , company_bank FROM tabela_firma");
                if (cursor.moveToFirst()) {

                    // The place of issue is company_adress1, while the printed address line joins
                    // adress2, adress1 and adress3 in that order.
                    miejsce_wystawienia = cursor.getString(2);
                    String companyName = cursor.getString(0);
                    String addressLine = cursor.getString(3) + " " + cursor.getString(2) + "  " + cursor.getString(4);
                    String companyTax = context.getString(R.string.nip) + " " + cursor.getString(1);
                    String companyPhone = "tel. " + cursor.getString(5);
                    String companyMail = "e-mail: " + cursor.getString(8);
                    // company_bank (column 10) prints as the cell's last line.
                    String companyBank = cursor.getString(10);


                    // The city argument is passed as an empty string, so that line of the seller
                    // cell stays blank.
                    table_invoice.addCell(getCompanyAddress(companyName, addressLine, "", companyTax, companyPhone, companyMail, companyBank));
                }else {
                    // With no seller row, placeholder labels are printed so the header still has
                    // two cells and the table keeps its layout.
                    table_invoice.addCell(getCompanyAddress("Brak danych", "Adres", "", "NIP", "Telefon", "E-mail", ""));
                }
                cursor.close();
                dbase.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            PdfPCell cell_invoice = new PdfPCell();
            cell_invoice.setBorder(Rectangle.NO_BORDER);
            String date_invoice = null;
            // Today's date is kept as the payment date if no order row is found or the payment
            // method is not 0, 1 or 2.
            String date_for_pay = BaseUtils.dataNow();

            dbase.open();
            // Joins the order header with its pay row by order id. The columns used are 1 to 3 for
            // the cash, transfer and card payment dates, 4 for the method, 6 for the delivery
            // address id and 7 for the order date.
            Cursor cursorDate = dbase.rawQuery("SELECT t1.order_data_time_header ,t2.order_pay_header_data_zaplaty_gotowka ,t2.order_pay_header_data_zaplaty_przelew ,t2.order_pay_header_data_zaplaty_karta ,t2.order_pay_header_forma_platnosci ,t1.order_faktura_uwagi ,t1.order_db_klient_dostawa_header ,t1.order_data_order_header FROM tabela_order_header AS t1, tabela_order_header_pay AS t2 WHERE t1._idOrderHeader =  t2.order_pay_header_numer_zamowienia AND _idOrderHeader = " + zamOwienieId);
            // -1 means there is no delivery address; it selects the simpler buyer query and skips
            // the delivery block.
            int idAdressDostawy = -1;

            if (cursorDate.moveToFirst()) {

                int payMetode = cursorDate.getInt(4);
                idAdressDostawy = cursorDate.getInt(6);
                // The order date is used for both the sale date and the issue date lines below.
                date_invoice = cursorDate.getString(7);

                // The method code picks both the label and the matching date column: 0 is cash
                // with column 1, 1 is transfer with column 2, and 2 is card with column 3.
                switch (payMetode) {
                    case 0:
                        for_pay_description = context.getString(R.string.gotowka);
                        date_for_pay = cursorDate.getString(1);
                        break;
                    case 1:
                        for_pay_description = context.getString(R.string.przelew);
                        date_for_pay = cursorDate.getString(2);
                        break;
                    case 2:
                        for_pay_description = context.getString(R.string.karta);
                        date_for_pay = cursorDate.getString(3);
                        break;
                }
            }

            cursorDate.close();
            dbase.close();

            // A stored date of "0" means not set and is replaced with today, e.g. a transfer with
            // date "0" prints today's date. A null here would throw NullPointerException, which
            // the outer catch reports as event 1.
            date_for_pay = date_for_pay.equals("0") ? BaseUtils.dataNow() : date_for_pay;

            Paragraph dateForPay;

            // The prefix sits directly before the number, so prefix "A" and number 17 print as
            // A17/ followed by BaseUtils.invoiceYear().
            Paragraph p_invoice = new Paragraph(context.getString(R.string.invoice) + " " + inwoiceAdditional + data_NumberOfInvoice + "/" + BaseUtils.invoiceYear() , myFont2_bold);

            cell_invoice.addElement(p_invoice);
            p_invoice.setAlignment(Element.ALIGN_RIGHT);

            Paragraph miejsce_wystawienia_faktury = new Paragraph(context.getString(R.string.miejscie_wystawienia) + " " + miejsce_wystawienia, myFont5);
            cell_invoice.addElement(miejsce_wystawienia_faktury);
            miejsce_wystawienia_faktury.setAlignment(Element.ALIGN_RIGHT);

            Paragraph date_invoice_now = new Paragraph(context.getString(R.string.date_invoice) + " " + date_invoice, myFont5);
            cell_invoice.addElement(date_invoice_now);
            date_invoice_now.setAlignment(Element.ALIGN_RIGHT);

            Paragraph date_invoice_wystawienia_now = new Paragraph(context.getString(R.string.date_invoice_wystawienia) + " " + date_invoice, myFont5);
            cell_invoice.addElement(date_invoice_wystawienia_now);
            date_invoice_wystawienia_now.setAlignment(Element.ALIGN_RIGHT);

            Paragraph forma_platnosci = new Paragraph(context.getString(R.string.forma_platnosci) + " " + for_pay_description, myFont5);
            cell_invoice.addElement(forma_platnosci);
            forma_platnosci.setAlignment(Element.ALIGN_RIGHT);

            dateForPay = new Paragraph(context.getString(R.string.data_platnosci) + " " + date_for_pay, myFont5);
            cell_invoice.addElement(dateForPay);
            dateForPay.setAlignment(Element.ALIGN_RIGHT);

            table_invoice.addCell(cell_invoice);
            // The header table is added only after both cells exist; a PdfPTable row with a
            // missing cell is not rendered.
            document.add(table_invoice);

            // A paragraph holding only a dotted separator draws a rule across the page between the
            // header and the buyer block.
            Paragraph p = new Paragraph();
            DottedLineSeparator dottedline = new DottedLineSeparator();
            dottedline.setOffset(-2);
            dottedline.setGap(2f);
            p.add(dottedline);
            document.add(p);

            document.add(new Paragraph("\n"));

            //================== START PART TWO =====================
            String nazwaFirmy = null;
            String miasto = null;
            String kod_pocztowy = null;
            String adres = null;
            String nip = null;
            String nazwaFirmyAdresDostawy = null;
            String miastoAdresDostawy = null;
            String kod_pocztowyAdresDostawy = null;
            String adresAdresDostawy = null;

            try {
                dbase.open();
                Cursor cursor_kontrahent;
                // With a delivery address, the query also requires that the address row belongs to
                // this client (t1.klient_id = t2.klient_id_klinet). If it does not, no row comes
                // back and no buyer block is printed at all.
                if (idAdressDostawy != -1){
                    cursor_kontrahent = dbase.rawQuery("SELECT t1.klient_name ,t1.klient_nip , t1.klient_city , t1.klient_zip , t1.klient_street , t1.klient_nip ,t1.klient_phone_mobile , t1.klient_phone_fax , t1.klient_mail , t1.klient_www ,t2.klient_nazwa_adres_dostawa ,t2.klient_kod_adres_dostaw , t2.klient_miasto_adres_dostaw, t2.klient_ulica_adres_dostaw FROM tabela_klient AS t1, tabela_klient_adres_dostaw AS t2 WHERE  t1.klient_id = " + klientZamowienia_id + " AND t2." + "klient_id_adres_dostaw" + " = " + idAdressDostawy + " AND t1." + "klient_id" + " = t2." + "klient_id_klinet");
                } else {
                    cursor_kontrahent = dbase.rawQuery("SELECT t1.klient_name ,t1.klient_nip , t1.klient_city , t1.klient_zip , t1.klient_street , t1.klient_nip ,t1.klient_phone_mobile , t1.klient_phone_fax , t1.klient_mail , t1.klient_www FROM tabela_klient AS t1 WHERE  t1.klient_id = " + klientZamowienia_id);
                }

                if (cursor_kontrahent.moveToFirst()) {

                    nazwaFirmy = cursor_kontrahent.getString(0);
                    miasto = cursor_kontrahent.getString(2);
                    kod_pocztowy = cursor_kontrahent.getString(3);
                    adres = cursor_kontrahent.getString(4);
                    // Column 5 selects klient_nip again, so the tax id is read from that duplicate
                    // column.
                    nip = cursor_kontrahent.getString(5);

                    Paragraph p2_kontrahent = new Paragraph(new Phrase(nazwaFirmy, myFont2_bold));
                    p2_kontrahent.setAlignment(Element.ALIGN_LEFT);
                    document.add(p2_kontrahent);

                    Paragraph p4_kontrahent = new Paragraph(kod_pocztowy + " " + miasto + " " + adres, myFont5);
                    p4_kontrahent.setAlignment(Element.ALIGN_LEFT);
                    document.add(p4_kontrahent);

                    Paragraph p5_kontrahent = new Paragraph(context.getString(R.string.nip) + " " + nip, myFont5);
                    p5_kontrahent.setAlignment(Element.ALIGN_LEFT);
                    document.add(p5_kontrahent);

                    // Columns 10 to 13 exist only in the joined query, so they are read under the
                    // same condition that chose that query.
                    if (idAdressDostawy != -1){
                        Paragraph header_adres = new Paragraph(context.getString(R.string.miejsce_dostawy), myFont5);
                        header_adres.setAlignment(Element.ALIGN_LEFT);
                        document.add(header_adres);

                        nazwaFirmyAdresDostawy = cursor_kontrahent.getString(10);
                        kod_pocztowyAdresDostawy = cursor_kontrahent.getString(11);
                        miastoAdresDostawy = cursor_kontrahent.getString(12);
                        adresAdresDostawy = cursor_kontrahent.getString(13);

                        Paragraph p1_adres_dostawy = new Paragraph(nazwaFirmyAdresDostawy + " " + kod_pocztowyAdresDostawy + " " + miastoAdresDostawy + " " + adresAdresDostawy, myFont5);
                        p1_adres_dostawy.setAlignment(Element.ALIGN_LEFT);
                        document.add(p1_adres_dostawy);
                    }
                }
                cursor_kontrahent.close();
                dbase.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            document.add(new Paragraph("\n"));




            //================== END PART TWO =====================


            PdfPTable table = null;

            // The column count must match both the widths array and the number of cells added per
            // row. PdfPTable fills cells row by row, so one extra or missing cell shifts every
            // cell after it.
            if (rabatFaktura){
                table = new PdfPTable(11);
            }
            else {
                table = new PdfPTable(9);
            }

            table.setWidthPercentage(100);
            table.setSpacingBefore(10f);
            table.setSpacingAfter(10f);
            if (rabatFaktura){

                // Relative widths: in the discount layout they sum to 30, so the description gets
                // 6/30 = 20% of the width; in the plain layout they sum to 26, giving it 7/26,
                // about 27%. setWidths throws DocumentException if the array length differs from
                // the column count.
                int[] columnWidths = new int[] {1, 6, 2, 2, 3, 2, 3, 3, 2, 3, 3};
                table.setWidths(columnWidths);

            }
            else {
                int[] columnWidths = new int[] {1, 7, 2, 2, 3, 3, 2, 3, 3};
                table.setWidths(columnWidths);
            }



            // The header row has 5 fixed cells, then 2 discount cells when rabatFaktura is set,
            // then 4 more, which gives 11 or 9 cells and matches the table.
            table.addCell(getCell("LP", Element.ALIGN_CENTER, myFont5));
            table.addCell(getCell(context.getString(R.string.description), Element.ALIGN_CENTER, myFont5));
            table.addCell(getCell(context.getString(R.string.jm), Element.ALIGN_CENTER, myFont5));
            table.addCell(getCell(context.getString(R.string.quantity_pdf), Element.ALIGN_CENTER, myFont5));
            table.addCell(getCell(context.getString(R.string.unit_price), Element.ALIGN_CENTER, myFont5));

            if (rabatFaktura){
                table.addCell(getCell(context.getString(R.string.rabat), Element.ALIGN_CENTER, myFont5));
                table.addCell(getCell(context.getString(R.string.cenaPoRabcie), Element.ALIGN_CENTER, myFont5));

            }

            table.addCell(getCell(context.getString(R.string.wartosc_netto), Element.ALIGN_CENTER, myFont5));
            table.addCell(getCell(context.getString(R.string.vat_rate), Element.ALIGN_CENTER, myFont5));
            table.addCell(getCell(context.getString(R.string.vat_sum), Element.ALIGN_CENTER, myFont5));
            table.addCell(getCell(context.getString(R.string.amount), Element.ALIGN_CENTER, myFont5));

            //===================== ================================================================================

            dbase.open();
            // Items come newest first (ORDER BY _idOrder DESC), so LP numbering follows that
            // order. Columns used: 1 name, 4 unit price, 5 quantity, 6 VAT rate, 8 net line value,
            // 9 VAT amount, 10 unit, 11 discount percent and 12 discounted net.
            Cursor cursor_gridview = dbase.rawQuery("SELECT order_nazwa_id , order_nazwa ,order_opis , order_foto , order_cena_pozycja_nowa ,order_ilosc , order_stawka_vat ,_idOrder ,order_cena_pozycja_nowa_mnoznik ,order_kwota_vat ,order_jm ,order_procent_rabat ,order_netto_po_rabacie FROM tabela_order WHERE order_numer_header = " + zamOwienieId + " ORDER BY _idOrder DESC");

            String netto_string="0";
            String suma_vat_string="0";
            String brutto_string="0";
            String cena= "0";
            String cenaPoRabcie= "0";

            if (cursor_gridview.moveToFirst()) {

                do {

                    // Each row has its own try. lp is raised before any parsing, so a row whose
                    // columns 8, 9 or 4 fail to parse adds no cells and leaves a gap in the
                    // numbering.
                    try {
                        lp++;

                        double netto = 0;
                        double suma_vat = 0;
                        double brutto = 0;


                        // The line values come from stored columns rather than being recomputed,
                        // e.g. net 100.00 and VAT 23.00 give a gross of 123.00.
                        netto = Double.parseDouble(cursor_gridview.getString(8));
                        netto_string = String.valueOf(BaseUtils.price_show(netto));

                        suma_vat = Double.parseDouble(cursor_gridview.getString(9));
                        suma_vat_string = String.valueOf(BaseUtils.price_show(suma_vat));

                        brutto = netto + suma_vat;
                        brutto_string = String.valueOf(BaseUtils.price_show(brutto));

                        cena = String.valueOf(BaseUtils.price_show(Double.parseDouble(cursor_gridview.getString(4))));

                        table.addCell(getCell(String.valueOf(lp), Element.ALIGN_CENTER, myFont4));

                        table.addCell(getCell(cursor_gridview.getString(1), Element.ALIGN_LEFT, myFont4));

                        table.addCell(getCell(cursor_gridview.getString(10), Element.ALIGN_CENTER, myFont4));

                        table.addCell(getCell(cursor_gridview.getString(5), Element.ALIGN_CENTER, myFont4));

                        table.addCell(getCell(cena, Element.ALIGN_RIGHT, myFont4));

                        if (rabatFaktura){

                            // without a discounted price the unit price is shown
                            cenaPoRabcie = cena;
                            // The discounted price is parsed only when column 12 is non-empty;
                            // this parse runs after five cells of the row are already in the
                            // table.
                            if (!TextUtils.isEmpty(cursor_gridview.getString(12))){
                                cenaPoRabcie = String.valueOf(BaseUtils.price_show(Double.parseDouble((cursor_gridview.getString(12)))));
                            }

                            // The discount cell shows the stored percent text with "%" appended,
                            // e.g. 10 becomes 10%.
                            table.addCell(getCell(cursor_gridview.getString(11) + "%", Element.ALIGN_CENTER, myFont4));

                            table.addCell(getCell(cenaPoRabcie, Element.ALIGN_RIGHT, myFont4));
                        }

                        table.addCell(getCell(netto_string, Element.ALIGN_RIGHT, myFont4));

                        table.addCell(getCell(cursor_gridview.getString(6) + "%", Element.ALIGN_CENTER, myFont4));

                        table.addCell(getCell(suma_vat_string, Element.ALIGN_RIGHT, myFont4));

                        table.addCell(getCell(brutto_string, Element.ALIGN_RIGHT, myFont4));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (cursor_gridview.moveToNext());
            }

            cursor_gridview.close();
            // The table is added once, after all rows, so the whole item list is laid out as one
            // table.
            document.add(table);
            dbase.close();


            //======================================== navel vat ===================================================================
            double kwota23 = 0;
            double kwota8 = 0;
            double kwota5 = 0;
            double kwota0 = 0;

            dbase.open();

            // Each per-rate query reads only the second SUM (net). With no items at that rate, SUM
            // returns NULL, TextUtils.isEmpty treats it as empty, and the sum stays 0.
            Cursor cursor23 = dbase.rawQuery("SELECT SUM(order_kwota_vat), SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order where order_stawka_vat = 23 AND order_numer_header = " + zamOwienieId);
            if (cursor23.moveToFirst()) {
                if (!TextUtils.isEmpty(cursor23.getString(1))) {
                    kwota23 = Double.parseDouble(cursor23.getString(1));
                } else {
                    kwota23 = 0;
                }

            }
            cursor23.close();
            dbase.close();

            dbase.open();

            Cursor cursor8 = dbase.rawQuery("SELECT SUM(order_kwota_vat), SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order where order_stawka_vat = 8 AND order_numer_header = " + zamOwienieId);

            if (cursor8.moveToFirst()) {
                if (!TextUtils.isEmpty(cursor8.getString(1))) {
                    kwota8 = Double.parseDouble(cursor8.getString(1));
                } else {
                    kwota8 = 0;
                }
            }
            cursor8.close();
            dbase.close();

            dbase.open();

            Cursor cursor5 = dbase.rawQuery("SELECT SUM(order_kwota_vat), SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order where order_stawka_vat = 5 AND order_numer_header = " + zamOwienieId);

            if (cursor5.moveToFirst()) {
                if (!TextUtils.isEmpty(cursor5.getString(1))) {
                    kwota5 = Double.parseDouble(cursor5.getString(1));
                } else {
                    kwota5 = 0;
                }
            }
            cursor5.close();
            dbase.close();

            //! ================================================================================================

            dbase.open();

            Cursor cursor0 = dbase.rawQuery("SELECT SUM(order_kwota_vat), SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order where order_stawka_vat = 0 AND order_numer_header = " + zamOwienieId);

            if (cursor0.moveToFirst()) {
                if (!TextUtils.isEmpty(cursor0.getString(1))) {
                    kwota0 = Double.parseDouble(cursor0.getString(1));
                } else {
                    kwota0 = 0;
                }
            }
            cursor0.close();
            dbase.close();

            // The VAT summary is a right-aligned table at 40% of the page width with four equal
            // columns: rate, net, VAT and gross.
            PdfPTable table3 = new PdfPTable(4);
            table3.setWidthPercentage(40f);
            table3.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table3.setSpacingBefore(10f);
            table3.setSpacingAfter(10f);

            int[] columnWidths = new int[]{4, 4, 4, 4};
            table3.setWidths(columnWidths);

            table3.addCell(getCell(context.getString(R.string.stawka_vat_procent), Element.ALIGN_CENTER, myFont5));
            table3.addCell(getCell(context.getString(R.string.netto), Element.ALIGN_CENTER, myFont5));
            table3.addCell(getCell(context.getString(R.string.vat), Element.ALIGN_CENTER, myFont5));
            table3.addCell(getCell(context.getString(R.string.total_brutto), Element.ALIGN_CENTER, myFont5));

            dbase.open();
            // One summary row per distinct VAT rate used in this order.
            Cursor cursor3 = dbase.rawQuery("SELECT DISTINCT order_stawka_vat FROM tabela_order WHERE order_numer_header = " + zamOwienieId + " ORDER BY _idOrder DESC");

            double suma_vat23 = 0;
            double suma_vat8 = 0;
            double suma_vat5 = 0;
            double suma_vat0 = 0;

            if (cursor3.moveToFirst()) {

                do {

                    // The rate cell is always added, but only the rates 23, 8, 5 and 0 add their
                    // three value cells.
                    table3.addCell(getCell(cursor3.getString(0), Element.ALIGN_CENTER, myFont4)); // VAT %

                    if (cursor3.getString(0).equals("23")) {
                        table3.addCell(getCell(String.valueOf(BaseUtils.price_show(kwota23)), Element.ALIGN_RIGHT, myFont4)); // SUMA
                        // VAT is taken from BaseUtils.suma_vat with the rate as a percent, and
                        // gross from BaseUtils.kwota_brutto with the rate as a multiplier, e.g. 23
                        // becomes 1.23.
                        table3.addCell(getCell(String.valueOf(BaseUtils.suma_vat(kwota23, 23)), Element.ALIGN_CENTER, myFont4)); // VAT
                        table3.addCell(getCell(String.valueOf(BaseUtils.kwota_brutto(kwota23, 1.23)), Element.ALIGN_RIGHT, myFont4));// BRUTTO
                    } else if (cursor3.getString(0).equals("8")) {
                        table3.addCell(getCell(String.valueOf(BaseUtils.price_show(kwota8)), Element.ALIGN_RIGHT, myFont4)); // SUMA
                        table3.addCell(getCell(String.valueOf(BaseUtils.suma_vat(kwota8, 8)), Element.ALIGN_CENTER, myFont4)); // VAT
                        table3.addCell(getCell(String.valueOf(BaseUtils.kwota_brutto(kwota8, 1.08)), Element.ALIGN_RIGHT, myFont4));// BRUTTO
                    } else if (cursor3.getString(0).equals("5")) {
                        table3.addCell(getCell(String.valueOf(BaseUtils.price_show(kwota5)), Element.ALIGN_RIGHT, myFont4)); // SUMA
                        table3.addCell(getCell(String.valueOf(BaseUtils.suma_vat(kwota5, 5)), Element.ALIGN_CENTER, myFont4)); // VAT
                        table3.addCell(getCell(String.valueOf(BaseUtils.kwota_brutto(kwota5, 1.05)), Element.ALIGN_RIGHT, myFont4));// BRUTTO
                    } else if (cursor3.getString(0).equals("0")) {
                        table3.addCell(getCell(String.valueOf(BaseUtils.price_show(kwota0)), Element.ALIGN_RIGHT, myFont4)); // SUMA
                        table3.addCell(getCell(String.valueOf(BaseUtils.suma_vat(kwota0, 0)), Element.ALIGN_CENTER, myFont4)); // VAT
                        table3.addCell(getCell(String.valueOf(BaseUtils.kwota_brutto(kwota0, 1.0)), Element.ALIGN_RIGHT, myFont4));// BRUTTO
                    }
                    // All four per-rate VAT totals are recomputed on every pass from the four net
                    // sums, not just for the current row's rate; with no items the loop never runs
                    // and all four stay 0.
                    suma_vat23 = Double.parseDouble(String.valueOf(BaseUtils.suma_vat(kwota23, 23)));
                    suma_vat8 = Double.parseDouble(String.valueOf(BaseUtils.suma_vat(kwota8, 8)));
                    suma_vat5 = Double.parseDouble(String.valueOf(BaseUtils.suma_vat(kwota5, 5)));
                    suma_vat0 = Double.parseDouble(String.valueOf(BaseUtils.suma_vat(kwota0, 0)));

                } while (cursor3.moveToNext());

            }

            // The total VAT is the sum of the four per-rate values, e.g. 23.00 + 4.00 + 0 + 0 =
            // 27.00.
            double suma_vat_razem = suma_vat23 + suma_vat8 + suma_vat5 + suma_vat0;

            cursor3.close();
            dbase.close();

            document.add(table3);

            dbase.open();

            // The base net amount stored on the pay row drives the totals block; with no pay row
            // nothing is printed and brutto_value stays 0.
            Cursor cursor_calkowita = dbase.rawQuery("SELECT order_pay_header_kwota_bazowa_netto FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + zamOwienieId);

            double brutto_value = 0;

            if (cursor_calkowita.moveToFirst()) {
                String kwota_netto = cursor_calkowita.getString(0);

                // This is a string comparison, so only the exact text "0" takes the zero branch;
                // "0.0" would be parsed and printed as 0 in the first branch, and a null value
                // would throw NullPointerException.
                if (!kwota_netto.equals("0")){

                    double netto2 = Double.parseDouble(kwota_netto);
                    // The net total comes from the pay row, while the VAT total comes from the
                    // per-rate sums above, so the printed gross mixes these two sources.
                    String netto_string2 = numberFormatDutch.format(netto2);

                    Paragraph kwota_netto_pdf = new Paragraph(context.getString(R.string.razem_netto)  + " "  + netto_string2, myFont5);
                    kwota_netto_pdf.setExtraParagraphSpace(2f);
                    kwota_netto_pdf.setAlignment(Element.ALIGN_RIGHT);
                    document.add(kwota_netto_pdf);

                    String suma_vat_razem_string2 = numberFormatDutch.format(suma_vat_razem);

                    Paragraph kwota_vat_pdf = new Paragraph(context.getString(R.string.razem_vat) + " " + suma_vat_razem_string2, myFont5);
                    kwota_vat_pdf.setExtraParagraphSpace(2f);
                    kwota_vat_pdf.setAlignment(Element.ALIGN_RIGHT);
                    document.add(kwota_vat_pdf);

                    // brutto_value holds net plus VAT, e.g. 150.00 + 27.00 =
                    // 177.00. This gross figure is what gets printed as the amount due, spelled
                    // out in words and written back to the database.
                    brutto_value = netto2 + suma_vat_razem;
                    String brutto22_string2 = numberFormatDutch.format(brutto_value);

                    Paragraph kwota_brutto22_pdf = new Paragraph(context.getString(R.string.total_naleznosc) + " " + brutto22_string2, myFont5);
                    kwota_brutto22_pdf.setExtraParagraphSpace(2f);
                    kwota_brutto22_pdf.setAlignment(Element.ALIGN_LEFT);
                    document.add(kwota_brutto22_pdf);

                    // The gross is spelled out in words by the static Slownie.procKwotaSlownie.
                    Paragraph kwota_slownie = new Paragraph(Slownie.procKwotaSlownie(brutto_value) , myFont5);
                    kwota_slownie.setExtraParagraphSpace(2f);
                    kwota_slownie.setAlignment(Element.ALIGN_LEFT);
                    document.add(kwota_slownie);

                } else {

                    // The zero branch prints fixed zero amounts under different labels, plus a
                    // balance-due line and the words for 0.0.
                    Paragraph kwota_netto_pdf = new Paragraph(context.getString(R.string.netto_pdf)  + numberFormatDutch.format(0L), myFont5);
                    kwota_netto_pdf.setExtraParagraphSpace(2f);
                    kwota_netto_pdf.setAlignment(Element.ALIGN_RIGHT);
                    document.add(kwota_netto_pdf);

                    Paragraph kwota_vat_pdf = new Paragraph(context.getString(R.string.vat_pdf) + numberFormatDutch.format(0L), myFont5);
                    kwota_vat_pdf.setExtraParagraphSpace(2f);
                    kwota_vat_pdf.setAlignment(Element.ALIGN_RIGHT);
                    document.add(kwota_vat_pdf);

                    Paragraph kwota_brutto_pdf = new Paragraph(context.getString(R.string.total_pdf) + numberFormatDutch.format(0L), myFont5);
                    kwota_brutto_pdf.setExtraParagraphSpace(2f);
                    kwota_brutto_pdf.setAlignment(Element.ALIGN_RIGHT);
                    document.add(kwota_brutto_pdf);

                    Paragraph p_brutto = new Paragraph(context.getString(R.string.balance_due) + numberFormatDutch.format(0L), myFont4);
                    p_brutto.setAlignment(Element.ALIGN_RIGHT);
                    document.add(p_brutto);

                    Paragraph kwota_slownie = new Paragraph(Slownie.procKwotaSlownie(0.0) , myFont5);
                    kwota_slownie.setExtraParagraphSpace(2f);
                    kwota_slownie.setAlignment(Element.ALIGN_LEFT);
                    document.add(kwota_slownie);

                }
            }

            cursor_calkowita.close();
            dbase.close();


            String forPayAdditional;

            // The label is compared to the literals "Przelew" and "Karta", not to the string
            // resources it was set from. Any other label, including null, sends the total to the
            // cash column; e.g. a transfer with 177.0 sets kwota_przelew = 177.0 and kwota_gotowka
            // = 0.
            if ("Przelew".equals(for_pay_description)){
                forPayAdditional = "order_pay_header_kwota_przelew = " + brutto_value + " ,order_pay_header_kwota_gotowka = " + 0;
            } else{

                if ("Karta".equals(for_pay_description)){
                    forPayAdditional =  "order_pay_header_kwota_karta = " + brutto_value + " ,order_pay_header_kwota_gotowka = " + 0;
                } else {
                    forPayAdditional = "order_pay_header_kwota_gotowka = " + brutto_value;
                }
            }

            dbase.open();
            // The write-back runs after the PDF body is built and always happens. If there was no
            // pay row, or the stored base was "0", brutto_value is still 0 and both tables get
            // 0. sqlEscapeString writes the number as a quoted text literal.
            String update_baza_netto = "UPDATE tabela_order_header_pay SET order_pay_header_kwota_bazowa = "  + DatabaseUtils.sqlEscapeString(String.valueOf(brutto_value)) + " ," + forPayAdditional + " WHERE order_pay_header_numer_zamowienia = " + zamOwienieId;
            // The pay row receives the gross as its base amount together with the payment-column
            // assignment built above.
            dbase.execSQL(update_baza_netto);
            // The order header's bill total is set to the same gross, keeping the two tables in
            // step.
            String update_baza_rachunek = "UPDATE tabela_order_header SET order_suma_rachunek_header = "  + DatabaseUtils.sqlEscapeString(String.valueOf(brutto_value)) + " WHERE _idOrderHeader = " + zamOwienieId;
            dbase.execSQL(update_baza_rachunek);
            // The footer is drawn once, after this point, so it appears only on the page that is
            // current when the body ends.
            dbase.close();

            //========================== PAYMENT INFO ================
            onEndPage(writer, document);

        } catch (DocumentException ed) {
            // A DocumentException or NullPointerException is reported as event 1 and an
            // IOException as event 2.
            EventBus.getDefault().post(new BusInvoiceAction(1));

        } catch (IOException ei) {
            EventBus.getDefault().post(new BusInvoiceAction(2));

        } catch (NullPointerException et) {
            // A NullPointerException is reported as event 1, the same as a DocumentException; any
            // other runtime exception, such as an SQLiteException outside the inner tries, is not
            // caught here but still runs the finally block.
            et.printStackTrace();
            EventBus.getDefault().post(new BusInvoiceAction(1));

        } finally {

            // Closing the document flushes the PDF to the file; it runs on every path.
            document.close();
            // Event 0 is posted after any error event, so a subscriber sees 1 or 2 first and then
            // 0.
            EventBus.getDefault().post(new BusInvoiceAction(0));

        }

    }

    //==============================================================================================

    public void onEndPage(PdfWriter writer, Document document) {

        FontFactory.getFont(String.valueOf(f1), BaseFont.IDENTITY_H, true);

        // Text is drawn at absolute heights above document.bottom(): the remarks label at +150,
        // the remarks at +130, the signature dots at +75, the names at +60, and the app line at
        // -5, inside the bottom margin. It ignores the flowing content, so a body that reaches
        // that area overlaps it.
        PdfContentByte payment = writer.getDirectContent();
        Phrase payment_line_uwagi = new Phrase("Uwagi do faktury :", f2);
        ColumnText.showTextAligned(payment, Element.ALIGN_LEFT, payment_line_uwagi,
                document.left(), document.bottom() + 150, 0f);

        // The remarks come from the comments_invoice preference, with "" as the default.
        Phrase uwagi_do_faktury = new Phrase(BaseUtils.loadPreferncje(context, "comments_invoice",""), f2);
        ColumnText.showTextAligned(payment, Element.ALIGN_LEFT, uwagi_do_faktury,
                document.left(), document.bottom() + 130, 0f);

        Phrase payment_line_podpis = new Phrase("...................................................................", f2);
        ColumnText.showTextAligned(payment, Element.ALIGN_LEFT, payment_line_podpis,
                document.left(), document.bottom() + 75, 0f);

        // The authorised person's name comes from the osoba_upowazniona preference and sits under
        // the left signature line.
        Phrase confirmation_osoba = new Phrase(BaseUtils.loadPreferncje(context, "osoba_upowazniona",""), f2);
        ColumnText.showTextAligned(payment, Element.ALIGN_LEFT, confirmation_osoba,
                document.left(), document.bottom() + 60, 0f);

        // The recipient's signature line is right-aligned at the right margin at the same height
        // as the issuer's line.
        Phrase payment_line_recipient = new Phrase(".....................................................", f2);
        ColumnText.showTextAligned(payment, Element.ALIGN_RIGHT, payment_line_recipient,
                document.right(), document.bottom() + 75, 0f);

        Phrase confirmation_recipient = new Phrase(context.getString(R.string.popdis_odbierajacy2), f2);
        // The recipient label is moved 11 points in from the right edge so it sits under the
        // dotted line.
        ColumnText.showTextAligned(payment, Element.ALIGN_RIGHT, confirmation_recipient,
                document.right() - 11, document.bottom() + 60, 0f);

        // The app name and version number are right-aligned in the bottom margin, and the web text
        // is at the left margin plus 7.
        Phrase app_w = new Phrase(context.getString(R.string.app_name)  + " " + BaseUtils.getApplicationVersionNumber(context), f1);
        ColumnText.showTextAligned(payment, Element.ALIGN_RIGHT, app_w,
                document.right() - 11, document.bottom() - 5, 0f);

        Phrase app_w_ersion = new Phrase(context.getString(R.string.app_name_www), f1);
        ColumnText.showTextAligned(payment, Element.ALIGN_LEFT, app_w_ersion,
                document.left() + 7, document.bottom() - 5, 0f);

    } // fun


    public PdfPTable getTotalsTable(
            String totalBaseAmountStr,
            String totalTaxAmountStr,
            String totalAmountStr,
            String currencyCode,
            String[] taxPercents,
            String[] totalBaseAmountStrings,
            String[] totalTaxAmountStrings,
            String[] totalAmountStrings,
            String[] taxCurrCodes
    ) throws DocumentException {
        // The table is six columns at 50% width with relative widths 1, 1, 3, 3, 3, 1. Every row
        // adds exactly six cells, and the final row uses a colspan of 2 plus four cells to keep
        // that count.
        PdfPTable pdfPTable = new PdfPTable(6);
        pdfPTable.setWidthPercentage(50);
        pdfPTable.setWidths(new int[]{1, 1, 3, 3, 3, 1});
        pdfPTable.addCell(getCell("TAX", PdfPCell.ALIGN_LEFT, f1));
        pdfPTable.addCell(getCell("%", PdfPCell.ALIGN_RIGHT, f1));
        pdfPTable.addCell(getCell("Base amount:", PdfPCell.ALIGN_LEFT, f1));
        pdfPTable.addCell(getCell("Tax amount:", PdfPCell.ALIGN_LEFT, f1));
        pdfPTable.addCell(getCell("Total:", PdfPCell.ALIGN_LEFT, f1));
        pdfPTable.addCell(getCell("", PdfPCell.ALIGN_LEFT, f1));
        // The loop runs over taxPercents.length and indexes the other four arrays by the same i,
        // so each of them must be at least that long or an ArrayIndexOutOfBoundsException is
        // thrown.
        for (int i = 0, taxPercentsLength = taxPercents.length; i < taxPercentsLength; i++) {
            pdfPTable.addCell(getCell(taxPercents[i], PdfPCell.ALIGN_RIGHT, f1));
            pdfPTable.addCell(getCell(totalBaseAmountStrings[i], PdfPCell.ALIGN_RIGHT, f1));
            pdfPTable.addCell(getCell(totalTaxAmountStrings[i], PdfPCell.ALIGN_RIGHT, f1));
            pdfPTable.addCell(getCell(totalAmountStrings[i], PdfPCell.ALIGN_RIGHT, f1));
            pdfPTable.addCell(getCell("000", PdfPCell.ALIGN_RIGHT, f1));
            pdfPTable.addCell(getCell(taxCurrCodes[i], PdfPCell.ALIGN_LEFT, f1));
        }
        // A borderless blank cell spanning two columns shifts the grand totals under the amount
        // columns.
        PdfPCell cell = getCell("", PdfPCell.ALIGN_LEFT, f1);
        cell.setColspan(2);
        cell.setBorder(Rectangle.NO_BORDER);
        pdfPTable.addCell(cell);
        pdfPTable.addCell(getCell(totalBaseAmountStr, PdfPCell.ALIGN_RIGHT, f1));
        pdfPTable.addCell(getCell(totalTaxAmountStr, PdfPCell.ALIGN_RIGHT, f1));
        pdfPTable.addCell(getCell(totalAmountStr, PdfPCell.ALIGN_RIGHT, f1));
        pdfPTable.addCell(getCell(currencyCode, PdfPCell.ALIGN_LEFT, f1));
        return pdfPTable;
    }

    /**
     * Stacks seven paragraphs in one borderless cell: the name in the bold title font and each
     * other line in myFont5. These instance fonts are created in createInvoicePDF, so this must be
     * called after that setup, and an empty string still adds a paragraph.
     */
    public PdfPCell getCompanyAddress(String nazwaFirmy, String adres, String miasto, String nip, String firmaTelefon, String firmaMail, String bank) {

        PdfPCell companyPrimary = new PdfPCell();
        companyPrimary.setBorder(Rectangle.NO_BORDER);

        // nazwa firmy
        companyPrimary.addElement(new Paragraph(nazwaFirmy, myFont2_bold));

        companyPrimary.addElement(new Paragraph(adres, myFont5));

        companyPrimary.addElement(new Paragraph(miasto, myFont5));

        companyPrimary.addElement(new Paragraph(nip, myFont5));

        companyPrimary.addElement(new Paragraph(firmaTelefon, myFont5));

        companyPrimary.addElement(new Paragraph(firmaMail, myFont5));

        companyPrimary.addElement(new Paragraph(bank, myFont5));

        return companyPrimary;
    }

    /**
     * The last line joins three values with String.format, e.g. "XX", "12345" and "City" give
     * "XX-12345 City"; it uses only the static fonts.
     */
    public PdfPCell getPartyAddressClient(String customerName, String line1, String line2, String countryCode, String zipCode, String cityName) {
        PdfPCell pdfPCell = new PdfPCell();
        pdfPCell.setBorder(Rectangle.NO_BORDER);
        pdfPCell.addElement(new Paragraph(customerName, f2));
        pdfPCell.addElement(new Paragraph(line1, f1));
        pdfPCell.addElement(new Paragraph(line2, f1));
        pdfPCell.addElement(new Paragraph(String.format("%s-%s %s", countryCode, zipCode, cityName), f1));
        return pdfPCell;
    }

    /**
     * The ids are paired with taxTypeCodes by index, e.g. "VAT: 123", so taxTypeCodes must be at
     * least as long as taxIds; an empty taxIds prints "Not applicable".
     */
    public PdfPCell getPartyTax(String[] taxIds, String[] taxTypeCodes) {
        PdfPCell pdfPCell = new PdfPCell();
        pdfPCell.setBorder(Rectangle.NO_BORDER);
        pdfPCell.addElement(new Paragraph("Tax ID(s):", f1));
        if (taxIds.length == 0) {
            pdfPCell.addElement(new Paragraph("Not applicable", f1));
        } else {
            for (int i = 0, taxIdsLength = taxIds.length; i < taxIdsLength; i++) {
                pdfPCell.addElement(new Paragraph(String.format("%s: %s", taxTypeCodes[i], taxIds[i]), f1));
            }
        }
        return pdfPCell;
    }

    /**
     * The cell is in composite mode (addElement), where iText takes the alignment from the
     * paragraph, so it is set on the paragraph. The ascender and descender settings keep text from
     * touching the default cell borders.
     */
    public PdfPCell getCell(String text, int alignment, Font f) {
        PdfPCell pdfPCell = new PdfPCell();
        pdfPCell.setUseAscender(true);
        pdfPCell.setUseDescender(true);
        Paragraph p = new Paragraph(text, f);
        p.setAlignment(alignment);
        pdfPCell.addElement(p);
        return pdfPCell;
    }

    /**
     * The cell is in text mode: the Phrase uses the default font, alignment is set on the cell
     * itself, and it has no padding and no border.
     */
    public PdfPCell getCell(String text, int alignment) {
        PdfPCell cell = new PdfPCell(new Phrase(text));
        cell.setPadding(0);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }
    //===============================================================================


}
