/*
 * Renders a WZ delivery note as a PDF in the app's wz folder on external storage, built from iText
 * tables and paragraphs. createWZPDF drives the whole build: it reads the seller from
 * tabela_firma, then the header date and delivery address id from either the order tables (skad 0)
 * or the WZ tables (any other skad), then the client and optional delivery address, the item rows
 * and the totals, and finally draws the signature footer through onEndPage. Two preferences read
 * in the constructor decide whether real prices are printed and whether the two discount columns
 * exist. getCell and getCompanyAddress build the cells createWZPDF uses, while getTotalsTable,
 * getPartyAddressClient, getPartyTax and convertDate are not called from it. Document, I/O and
 * null errors are reported by posting a BusInvoiceAction on the EventBus.
 */
package com.selvilix.handlowiec.PDF;

import android.content.Context;
import android.database.Cursor;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Calls on one instance share the font, formatter, counter and place fields below, so two
 * createWZPDF calls on the same instance must not run at the same time.
 */
public class PDF_WZ {

    BaseFont font;
    Font myFont;
    /**
     * Static fonts built from an int family code rather than from the TTF asset. Of these, f1 and
     * f2 are used by the footer and by the helper table and cell builders, not by the main item
     * table.
     */
    private static Font f1 = new Font(8, 8, Font.NORMAL);
    private static Font f2 = new Font(8, 12, Font.NORMAL);
    private static Font f2_bold = new Font(8, 20, Font.BOLD);

    /**
     * Each base font loads the same RobotoCondensed asset with IDENTITY_H encoding, which lets
     * characters outside Latin-1 render. The Fonts built on them differ only in size and style.
     */
    BaseFont font2_bold, font3, font4, font5, font6;
    Font myFont2_bold, myFont3, myFont4, myFont5, myFont6;
    /**
     * Recreated on each createWZPDF call from the invoice currency locale. It formats only the
     * totals lines; item cells go through BaseUtils.price_show instead.
     */
    private NumberFormat numberFormatDutch;

    private static Font f3 = new Font(8, 10, Font.BOLD);

    private Context context;

    private Dbase dbase;

    /**
     * Set from company_adress1 of the first tabela_firma row. If that table has no row or the
     * query fails, it keeps the value from an earlier call, or null on the first call, and a null
     * prints as the text "null".
     */
    private String miejsce_wystawienia;

    private Slownie slownie;

    /**
     * Read once in the constructor with a default of true, so a later preference change needs a
     * new instance. drukowanie_cen chooses real prices or placeholders in each row, and
     * rabat_wz_show chooses an 11-column or a 9-column item table.
     */
    private boolean drukowanie_cen, rabat_wz_show;

    private int lp;

    /**
     * No database connection is held here; Dbase is opened and closed around each query in
     * createWZPDF.
     */
    public PDF_WZ(Context context) {
        this.context = context;
        dbase = new Dbase(context);
        slownie = new Slownie();
        drukowanie_cen = BaseUtils.loadPreferncjeWzBezCen(context, "wz_price", true);
        rabat_wz_show = BaseUtils.loadPreferncjeRabat(context, "rabat_faktura", true);
    }

    /**
     * Builds WZ_<idWZ>.pdf with the seller and document header, the client, the item table, the
     * totals and a signature footer. idWzHedaer is a header id in the order or WZ tables,
     * depending on skad. idKlient is the client, idFaktura is the linked invoice or -1, and
     * naleznosc is the amount due, printed in figures and in words.
     */
    public void createWZPDF(int idWzHedaer, int idKlient, int idFaktura, double naleznosc, int idWZ, int skad) {
        lp = 0;

        // The locale is resolved by BaseUtils.localeWalutaFaktura and affects only the currency
        // symbol and separators of the totals lines.
        numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(context, "pl_PL"));

        Document document = new Document();

        // The target is the external storage root, then the app name string, then wz. The file
        // name adds idWZ, so a second note with the same idWZ replaces the earlier file.
        String dest = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/wz";

        try {

            // With embedded set to true the font is embedded in the PDF, so the note renders the
            // same on a viewer that lacks RobotoCondensed.
            font = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont = new Font(font, 8.0f, Font.NORMAL);

            font2_bold = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont2_bold = new Font(font2_bold, 14.0f, Font.BOLD);

            font3 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont3 = new Font(font3, 12.0f, Font.NORMAL);

            font4 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont4 = new Font(font4, 10.0f, Font.NORMAL);

            font5 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont5 = new Font(font4, 10.0f, Font.BOLD);

            font6 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont6 = new Font(font6, 14.0f, Font.NORMAL);

            // The wz folder is not created here. If it is absent, FileOutputStream throws, the
            // IOException catch below reports it as event 2, and no PDF is written.
            File file = new File(dest, "WZ_" + idWZ + ".pdf");

            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // The document must be open before anything is added to it. The finally block closes
            // it on every path.
            document.open();

            // Two-column header row: the left cell holds the seller block and the right cell the
            // title, the invoice link, the date and the place.
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);

            try {
                dbase.open();
                // Only the first row is read, and the indexes follow the SELECT order. Indexes 6,
                // 7 and 9 (mobile, fax, web) are fetched but not printed.
                Cursor c = dbase.rawQuery("SELECT company_name ,company_vat , company_adress1 , company_adress2 , company_adress3 , company_phone , company_mobile , company_fax , company_email , company_web , company_bank FROM tabela_firma");
                if (c.moveToFirst()) {

                    miejsce_wystawienia = c.getString(2);

                    // The street line is adress2, adress1 and adress3 in that order, with two
                    // spaces before the third part. The empty third argument gives a blank line in
                    // the cell.
                    table.addCell(getCompanyAddress
                            (c.getString(0),
                                    c.getString(3) + " " + c.getString(2) + "  " + c.getString(4),
                                    "",
                                    context.getString(R.string.nip) + " " + c.getString(1),
                                    "tel." + " " + c.getString(5),
                                    "e-mail:" + " " + c.getString(8),
                                    c.getString(10)
                            ));
                } else {
                    // With no company row, placeholder labels are printed so the header keeps its
                    // layout.
                    table.addCell(getCompanyAddress
                            (
                                    "Brak danych",
                                    "Adres",
                                    "",
                                    "NIP",
                                    "Telefon",
                                    "E-mail",
                                    ""
                            ));
                }
                c.close();
                dbase.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            PdfPCell cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);

            // These stay null and -1 when the header row is missing. The -1 then selects the
            // client's own address further down.
            String data_header_order = null;
            int dostawa_id = -1;


            // Any non-zero skad reads the WZ header, and only skad 0 reads the order tables. The
            // item rows follow the same split, while totals are printed only for skad 0 and 1.
            if (skad != 0) {

                dbase.open();

                Cursor cursor_wz = dbase.rawQuery("SELECT wz_data_time_header" + " "
                        + ",wz_klient_id_dostawa"
                        + " FROM tabela_wz_header WHERE _idWZHeader = " + idWzHedaer);

                if (cursor_wz.moveToFirst()) {
                    data_header_order = cursor_wz.getString(0);
                    dostawa_id = cursor_wz.getInt(1);

                }
                cursor_wz.close();

                dbase.close();

            } else {

                dbase.open();

                // The join with the payment table means an order without a matching payment row
                // returns no row at all, which leaves the date null. Of the seven columns
                // selected, only 0 and 6 are used.
                Cursor cursor_order = dbase.rawQuery("SELECT t1.order_data_time_header" + " "
                        + ",t2.order_pay_header_data_zaplaty_gotowka" + " "
                        + ",t2.order_pay_header_data_zaplaty_przelew" + " "
                        + ",t2.order_pay_header_data_zaplaty_karta" + " "
                        + ",t2.order_pay_header_forma_platnosci" + " "
                        + ",t1.order_faktura_uwagi" + " "
                        + ",t1.order_db_klient_dostawa_header"
                        + " FROM tabela_order_header AS t1, tabela_order_header_pay AS t2 WHERE"
                        + " t1._idOrderHeader"
                        + " = "
                        + " t2.order_pay_header_numer_zamowienia"
                        + " AND _idOrderHeader = " + idWzHedaer);

                if (cursor_order.moveToFirst()) {

                    data_header_order = cursor_order.getString(0);
                    dostawa_id = cursor_order.getInt(6);
                }

                cursor_order.close();

                dbase.close();
            }


            // The title year comes from BaseUtils.invoiceYear, while the invoice reference below
            // takes its year from the header timestamp, so the two years can differ.
            Paragraph p_i_wz = new Paragraph(context.getString(R.string.wz) + " " + idWZ + "/" + BaseUtils.invoiceYear(), myFont2_bold);
            cell.addElement(p_i_wz);
            p_i_wz.setAlignment(Element.ALIGN_RIGHT);

            // -1 means no linked invoice. The year is the first four characters of
            // data_header_order. If that is null, substring throws NullPointerException, which is
            // caught below as event 1, and the rest of the note is not built.
            if (idFaktura != -1) {

                // The prefix comes from preferences with FA as the default and is joined to the
                // number without a space, so prefix FA and idFaktura 12 give FA12 followed by a
                // slash and the year.
                String prefix = BaseUtils.loadPreferncje(context, "invoice_prefix", "FA");

                Paragraph p_fatura = new Paragraph(context.getString(R.string.wz_to_invoice) + " " + prefix + idFaktura + "/" + data_header_order.substring(0, 4), myFont5);
                cell.addElement(p_fatura);
                p_fatura.setAlignment(Element.ALIGN_RIGHT);
            }


            // The issue date is the stored header timestamp, printed as it is without
            // reformatting.
            Paragraph p_d = new Paragraph(context.getString(R.string.date_invoice_wystawienia) + " " + data_header_order, myFont5);
            cell.addElement(p_d);
            p_d.setAlignment(Element.ALIGN_RIGHT);

            Paragraph p_miejsce = new Paragraph(context.getString(R.string.miejscie_wystawienia) + " " + miejsce_wystawienia, myFont5);
            cell.addElement(p_miejsce);
            p_miejsce.setAlignment(Element.ALIGN_RIGHT);


            table.addCell(cell);

            document.add(table);

            Paragraph pp = new Paragraph();
            DottedLineSeparator dottedLine = new DottedLineSeparator();
            // A negative offset moves the dotted rule two points below the baseline, and the gap
            // spaces its dots two points apart.
            dottedLine.setOffset(-2);
            dottedLine.setGap(2f);
            pp.add(dottedLine);
            document.add(pp);

            document.add(new Paragraph("\n"));

            //DANE KLIENTA
            try {
                dbase.open();

                Cursor c;

                // With a delivery id, the client row is joined to its delivery address. Both
                // conditions must match, so a delivery id that belongs to another client returns
                // no row and no client block is printed.
                if (dostawa_id != -1) {
                    //jest dostawa do innego miejsca niz wpisane na karcie klienta
                    c = dbase.rawQuery("SELECT klient_name ,klient_nip , klient_city , klient_zip , klient_street"
                            + " , klient_nip"
                            + " ,klient_phone_mobile , klient_phone_fax , klient_www"
                            + " ,t2.klient_nazwa_adres_dostawa"
                            + " ,t2.klient_kod_adres_dostaw"
                            + " , t2.klient_miasto_adres_dostaw"
                            + ", t2.klient_ulica_adres_dostaw"

                            + " FROM tabela_klient AS t1"
                            + ", tabela_klient_adres_dostaw AS t2"
                            + " WHERE "
                            + " t1.klient_id = " + idKlient
                            + " AND t2.klient_id_adres_dostaw" + " = " + dostawa_id
                            + " AND t1.klient_id = t2.klient_id_klinet");

                } else {
                    //nie ma pobierz normalnie dane z karty kluienta
                    c = dbase.rawQuery("SELECT klient_name ,klient_nip , klient_city , klient_zip , klient_street"
                            + " , klient_nip"
                            + " ,klient_phone_mobile , klient_phone_fax , klient_www"
                            + " FROM tabela_klient AS t1"
                            + " WHERE "
                            + " t1.klient_id = " + idKlient);
                }


                if (c.moveToFirst()) {

                    // Client block: the name in the large bold font, then zip, city and street,
                    // then the tax number from index 5. klient_nip is selected twice, at indexes 1
                    // and 5.
                    Paragraph p1 = new Paragraph(new Phrase(c.getString(0), myFont2_bold));
                    p1.setAlignment(Paragraph.ALIGN_LEFT);
                    document.add(p1);

                    Paragraph p2 = new Paragraph(c.getString(3) + " " + c.getString(2) + " " + c.getString(4), myFont5);
                    p2.setAlignment(Paragraph.ALIGN_LEFT);
                    document.add(p2);

                    Paragraph p3 = new Paragraph("NIP: " + c.getString(5), myFont5);
                    p3.setAlignment(Paragraph.ALIGN_LEFT);
                    document.add(p3);

                    if (dostawa_id != -1) {
                        //jest wyslana grupa z list wybierz w innym miejscu niz zarejestrowany
                        Paragraph p4 = new Paragraph(context.getString(R.string.miejsce_dostawy), myFont5);
                        p4.setAlignment(Paragraph.ALIGN_LEFT);
                        document.add(p4);

                        // Indexes 9 to 12 are the delivery name, code, city and street. They exist
                        // only in the joined query, which is why this block is guarded by the same
                        // dostawa_id test.
                        Paragraph p5 = new Paragraph(c.getString(9) + " " + c.getString(10) + " " + c.getString(11) + " " + c.getString(12), myFont5);
                        p5.setAlignment(Paragraph.ALIGN_LEFT);
                        document.add(p5);

                    }
                }

                c.close();

                dbase.close();

            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            document.add(new Paragraph("\n"));

            PdfPTable pT;
            // The column count and every row must agree. Each row below adds 4 fixed cells, 1 unit
            // price cell, 2 discount cells when rabat_wz_show is set, and 4 value cells, for 11 or
            // 9 in total. One extra or missing cell shifts every later row.
            if (rabat_wz_show) {
                pT = new PdfPTable(11);
            } else {
                pT = new PdfPTable(9);
            }
            pT.setWidthPercentage(100);
            pT.setSpacingBefore(10f);
            pT.setSpacingAfter(10f);

            if (rabat_wz_show) {

                // These are relative widths. This set sums to 30, giving the description 6/30 of
                // the width; the set without discount sums to 26, giving it 7/26.
                int[] columnWidths = new int[]{1, 6, 2, 2, 3, 2, 3, 3, 2, 3, 3};
                pT.setWidths(columnWidths);

            } else {

                int[] columnWidths = new int[]{1, 7, 2, 2, 3, 3, 2, 3, 3};
                pT.setWidths(columnWidths);
            }

            // The header row adds the same 11 or 9 cells in the same order as the data rows.
            pT.addCell(getCell("LP", Paragraph.ALIGN_CENTER, myFont5));
            pT.addCell(getCell(context.getString(R.string.description), Paragraph.ALIGN_CENTER, myFont5));
            pT.addCell(getCell(context.getString(R.string.jm), Paragraph.ALIGN_CENTER, myFont5));
            pT.addCell(getCell(context.getString(R.string.quantity_pdf), Paragraph.ALIGN_CENTER, myFont5));
            pT.addCell(getCell(context.getString(R.string.unit_price), Paragraph.ALIGN_CENTER, myFont5));

            if (rabat_wz_show) {
                pT.addCell(getCell(context.getString(R.string.rabat), Paragraph.ALIGN_CENTER, myFont5));
                pT.addCell(getCell(context.getString(R.string.cenaPoRabcie), Paragraph.ALIGN_CENTER, myFont5));
            }
            pT.addCell(getCell(context.getString(R.string.wartosc_netto), Paragraph.ALIGN_CENTER, myFont5));
            pT.addCell(getCell(context.getString(R.string.vat_rate), Paragraph.ALIGN_CENTER, myFont5));
            pT.addCell(getCell(context.getString(R.string.vat_sum), Paragraph.ALIGN_CENTER, myFont5));
            pT.addCell(getCell(context.getString(R.string.amount), Paragraph.ALIGN_CENTER, myFont5));

            if (skad == 0) {
                dbase.open();

                // Order rows come from tabela_order for this header, newest _idOrder first, yet
                // they are still numbered from 1.
                Cursor cursor_order = dbase.rawQuery("SELECT order_nazwa_id"
                        + " , order_nazwa" +
                        " ,order_opis" +
                        " , order_foto" +
                        " , order_cena_pozycja_nowa" +
                        " ,order_ilosc" +
                        " , order_stawka_vat" + " " +
                        ",_idOrder" +
                        " ,order_cena_pozycja_nowa_mnoznik" +
                        " ,order_kwota_vat" +
                        " ,order_jm" +
                        " ,order_procent_rabat" +
                        " ,order_netto_po_rabacie" +
                        " FROM tabela_order WHERE order_numer_header =" + " "
                        + idWzHedaer + " ORDER BY _idOrder DESC");

                if (cursor_order.moveToFirst()) {

                    do {

                        // Row numbers continue from lp, which each call sets back to zero, so
                        // every WZ numbers its rows from 1.
                        lp = lp + 1;

                        // Net value is order_cena_pozycja_nowa_mnoznik at index 8 and VAT is
                        // order_kwota_vat at index 9. The gross cell is their sum: 100.0 and 23.0
                        // give 123.0 before price_show formats it. A null column makes parseDouble
                        // throw NullPointerException (event 1). A non-numeric column throws
                        // NumberFormatException, which leaves createWZPDF after the finally block
                        // closes the document.
                        double netto = Double.parseDouble(cursor_order.getString(8));
                        String n_r = String.valueOf(BaseUtils.price_show(netto));

                        double vat_p = Double.parseDouble(cursor_order.getString(9));
                        String vat = String.valueOf(BaseUtils.price_show(vat_p));
                        String brutto = String.valueOf(BaseUtils.price_show(netto + vat_p));

                        pT.addCell(getCell(String.valueOf(lp), Element.ALIGN_CENTER, myFont4));
                        pT.addCell(getCell(cursor_order.getString(1), Paragraph.ALIGN_LEFT, myFont4));
                        pT.addCell(getCell(cursor_order.getString(10), Element.ALIGN_CENTER, myFont4));
                        pT.addCell(getCell(cursor_order.getString(5), Element.ALIGN_CENTER, myFont4));

                        if (drukowanie_cen) {

                            // The unit price comes from order_cena_pozycja_nowa at index 4. In the
                            // discount cells, the percent at index 11 is printed as stored with %
                            // appended.
                            String cena = String.valueOf(BaseUtils.price_show(Double.parseDouble(cursor_order.getString(4))));
                            pT.addCell(getCell(cena, Paragraph.ALIGN_RIGHT, myFont4));

                            if (rabat_wz_show) {
                                // without a discounted price the unit price is shown again
                                if (!TextUtils.isEmpty(cursor_order.getString(12))) {
                                    cena = String.valueOf(BaseUtils.price_show(Double.parseDouble(cursor_order.getString(12))));
                                }
                                pT.addCell(getCell(cursor_order.getString(11) + "%", Element.ALIGN_CENTER, myFont4));
                                pT.addCell(getCell(cena, Paragraph.ALIGN_RIGHT, myFont4));
                            }

                            pT.addCell(getCell(n_r, Paragraph.ALIGN_RIGHT, myFont4));
                            pT.addCell(getCell(cursor_order.getString(6) + "%", Element.ALIGN_CENTER, myFont4));
                            pT.addCell(getCell(vat, Paragraph.ALIGN_RIGHT, myFont4));
                            pT.addCell(getCell(brutto, Paragraph.ALIGN_RIGHT, myFont4));

                        } else {

                            // With prices hidden, the same number of cells is added with
                            // placeholders, so the row still fills 9 or 11 columns.
                            pT.addCell(getCell("0.00", Paragraph.ALIGN_RIGHT, myFont4));

                            if (rabat_wz_show) {
                                pT.addCell(getCell("--%", Element.ALIGN_CENTER, myFont4));
                                pT.addCell(getCell("0.00", Element.ALIGN_RIGHT, myFont4));
                            }

                            pT.addCell(getCell("0.00", Paragraph.ALIGN_RIGHT, myFont4));
                            pT.addCell(getCell("--%", Element.ALIGN_CENTER, myFont4));
                            pT.addCell(getCell("0.00", Paragraph.ALIGN_RIGHT, myFont4));
                            pT.addCell(getCell("0.00", Paragraph.ALIGN_RIGHT, myFont4));

                        }
                    } while (cursor_order.moveToNext());

                }

                cursor_order.close();

                dbase.close();


            } else {


                dbase.open();

                // The WZ item query has no discount columns, so with rabat_wz_show set, those two
                // cells are always placeholders.
                Cursor cursor_wz = dbase.rawQuery("SELECT wz_nazwa_id"
                        + " , wz_nazwa" +
                        " ,wz_cena_pozycja_nowa" +
                        " ,wz_ilosc" +
                        " , wz_stawka_vat" +
                        " ,wz_cena_pozycja_nowa_mnoznik" +
                        " ,wz_jm" +
                        " ,wz_kwota_vat" +
                        " FROM tabela_wz WHERE wz_numer_header =" + " "
                        + idWzHedaer + " ORDER BY _idWZ DESC");

                if (cursor_wz.moveToFirst()) {

                    do {

                        lp = lp + 1;

                        // Here net is wz_cena_pozycja_nowa_mnoznik at index 5 and VAT is
                        // wz_kwota_vat at index 7, summed the same way for the gross cell.
                        double netto = Double.parseDouble(cursor_wz.getString(5));
                        String n_r = String.valueOf(BaseUtils.price_show(netto));

                        double vat_p = Double.parseDouble(cursor_wz.getString(7));
                        String vat = String.valueOf(BaseUtils.price_show(vat_p));
                        String brutto = String.valueOf(BaseUtils.price_show(netto + vat_p));

                        pT.addCell(getCell(String.valueOf(lp), Element.ALIGN_CENTER, myFont4));
                        pT.addCell(getCell(cursor_wz.getString(1), Paragraph.ALIGN_LEFT, myFont4));
                        pT.addCell(getCell(cursor_wz.getString(6), Element.ALIGN_CENTER, myFont4));
                        pT.addCell(getCell(cursor_wz.getString(3), Element.ALIGN_CENTER, myFont4));

                        if (drukowanie_cen) {

                            // The WZ unit price is printed as stored, without going through
                            // price_show as the order price does.
                            pT.addCell(getCell(cursor_wz.getString(2), Paragraph.ALIGN_RIGHT, myFont4));

                            if (rabat_wz_show) {
                                pT.addCell(getCell("--%", Element.ALIGN_CENTER, myFont4));
                                pT.addCell(getCell("0.00", Element.ALIGN_CENTER, myFont4));
                            }

                            pT.addCell(getCell(n_r, Paragraph.ALIGN_RIGHT, myFont4));
                            pT.addCell(getCell(cursor_wz.getString(4) + "%", Element.ALIGN_CENTER, myFont4));
                            pT.addCell(getCell(vat, Paragraph.ALIGN_RIGHT, myFont4));
                            pT.addCell(getCell(brutto, Paragraph.ALIGN_RIGHT, myFont4));

                        } else {

                            pT.addCell(getCell("0.00", Paragraph.ALIGN_RIGHT, myFont4));

                            if (rabat_wz_show) {
                                pT.addCell(getCell("--%", Element.ALIGN_CENTER, myFont4));
                                pT.addCell(getCell("0.00", Element.ALIGN_RIGHT, myFont4));
                            }

                            pT.addCell(getCell("0.00", Paragraph.ALIGN_RIGHT, myFont4));
                            pT.addCell(getCell("--%", Element.ALIGN_CENTER, myFont4));
                            pT.addCell(getCell("0.00", Paragraph.ALIGN_RIGHT, myFont4));
                            pT.addCell(getCell("0.00", Paragraph.ALIGN_RIGHT, myFont4));

                        }
                    } while (cursor_wz.moveToNext());

                }

                cursor_wz.close();

                dbase.close();
            }


            document.add(pT);

            // Totals depend on skad: 0 prints the net total, the amount due and the amount in
            // words; 1 prints only the amount due and the words; any other value prints nothing.
            // Every totals line is skipped when prices are hidden.
            if (skad == 0) {

                dbase.open();

                // The net total comes from the payment header. The amount due and its spelled-out
                // form come from the argument naleznosc.
                Cursor cursor_order = dbase.rawQuery("SELECT order_pay_header_kwota_bazowa_netto" + " " + "FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia" + " = " +
                        idWzHedaer);

                if (cursor_order.moveToFirst()) {

                    // A null column here throws NullPointerException, reported as event 1, and the
                    // footer is then not drawn.
                    double sum = Double.parseDouble(cursor_order.getString(0));

                    String netto = numberFormatDutch.format(sum);

                    if (drukowanie_cen) {

                        // The net total is right-aligned, while the amount due and the words below
                        // it are left-aligned.
                        Paragraph razem = new Paragraph(context.getString(R.string.razem_netto) + " " + netto, myFont5);
                        razem.setExtraParagraphSpace(2f);
                        razem.setAlignment(Paragraph.ALIGN_RIGHT);
                        document.add(razem);

                        Paragraph suma_nal = new Paragraph(context.getString(R.string.total_naleznosc) + " " + numberFormatDutch.format(naleznosc), myFont5);
                        suma_nal.setExtraParagraphSpace(2f);
                        suma_nal.setAlignment(Paragraph.ALIGN_LEFT);
                        document.add(suma_nal);

                        // The words are produced by Slownie.procKwotaSlownie from the same
                        // naleznosc that is printed in figures above.
                        Paragraph kwota_slownie = new Paragraph(Slownie.procKwotaSlownie(naleznosc), myFont5);
                        kwota_slownie.setExtraParagraphSpace(2f);
                        kwota_slownie.setAlignment(Paragraph.ALIGN_LEFT);
                        document.add(kwota_slownie);
                    }


                }

                cursor_order.close();

                dbase.close();


            } else if (skad == 1) {

                dbase.open();

                // This row only decides whether totals are printed. The amount shown is the
                // argument naleznosc, not wz_suma_rachunek_header.
                Cursor cursor_wz = dbase.rawQuery("SELECT wz_suma_rachunek_header FROM tabela_wz_header WHERE _idWZHeader = " + idWzHedaer + " ORDER BY _idWZHeader DESC");

                if (cursor_wz.moveToFirst()) {

                    if (drukowanie_cen) {

                        Paragraph suma_nal = new Paragraph(context.getString(R.string.total_naleznosc) + " " + numberFormatDutch.format(naleznosc), myFont5);
                        suma_nal.setExtraParagraphSpace(2f);
                        suma_nal.setAlignment(Paragraph.ALIGN_LEFT);
                        document.add(suma_nal);

                        Paragraph kwota_slownie = new Paragraph(Slownie.procKwotaSlownie(naleznosc), myFont5);
                        kwota_slownie.setExtraParagraphSpace(2f);
                        kwota_slownie.setAlignment(Paragraph.ALIGN_LEFT);
                        document.add(kwota_slownie);
                    }

                }

                cursor_wz.close();

                dbase.close();
            }

            // The footer is drawn once, after all content, so it lands on the current page, which
            // is the last page of a note that spans several pages.
            onEndPage(writer, document);


        } catch (DocumentException e) {
            // Reported as PDF_VAT reports them: event 1 for a document or data error, 2 for I/O.
            EventBus.getDefault().post(new BusInvoiceAction(1));
        } catch (IOException e) {
            EventBus.getDefault().post(new BusInvoiceAction(2));
        } catch (NullPointerException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new BusInvoiceAction(1));
        } finally {
            document.close();
        }
    }


    /**
     * Draws signature lines and labels directly onto the writer's content layer at fixed heights
     * measured from the bottom margin. The dotted lines sit at 75 points and the labels at 60, so
     * each label sits under its line. Left items align to the left margin and right items to the
     * right margin, with the labels indented by 20 and 11 points. The app name with its version
     * and the web text sit 5 points below the margin.
     */
    public void onEndPage(PdfWriter writer, Document document) {

        FontFactory.getFont(String.valueOf(f1), BaseFont.IDENTITY_H, true);

        PdfContentByte cb = writer.getDirectContent();

        Phrase footer = new Phrase(".....................................................", f2);
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT
                , footer
                , document.left(), document.bottom() + 75, 0);

        Phrase footer2 = new Phrase(context.getString(R.string.popdis_odbierajacy2), f2);
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT
                , footer2
                , document.left() + 20, document.bottom() + 60, 0);


        Phrase footer3 = new Phrase(".....................................................", f2);
        ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT
                , footer3
                , document.right(), document.bottom() + 75, 0);

        Phrase footer4 = new Phrase(context.getString(R.string.podpis_wystawil), f2);
        ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT
                , footer4
                , document.right() - 11, document.bottom() + 60, 0);

        // BaseUtils.getApplicationVersionNumber supplies the version shown after the app name.
        Phrase footer5 = new Phrase(context.getString(R.string.app_name) + " " + BaseUtils.getApplicationVersionNumber(context), f1);
        ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT
                , footer5
                , document.right() - 11, document.bottom() - 5, 0);

        Phrase footer6 = new Phrase(context.getString(R.string.app_name_www), f1);
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT
                , footer6
                , document.left() + 7, document.bottom() - 5, 0);

    }

    /**
     * Uses a new SimpleDateFormat on each call, so no formatter is shared between threads. The
     * default locale applies, and an invalid pattern throws IllegalArgumentException.
     */
    public String convertDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }


    /**
     * Builds a six-column tax summary at half the page width: a header row, one row for each entry
     * of taxCode, then a totals row. percent, base, tax and taxCurrCodes must each have at least
     * taxCode.length entries, or indexing throws ArrayIndexOutOfBoundsException.
     */
    public PdfPTable getTotalsTable(String base_amount_total,
                                    String tax_amount_total,
                                    String total,
                                    String currencyCode,
                                    String[] taxCode,
                                    String[] percent,
                                    String[] base,
                                    String[] tax,
                                    String[] taxCurrCodes)
            throws DocumentException {

        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(50);
        table.setWidths(new int[]{1, 1, 3, 3, 3, 1});

        table.addCell(getCell("TAX", Paragraph.ALIGN_LEFT, f1));
        table.addCell(getCell("%", Element.ALIGN_RIGHT, f1));
        table.addCell(getCell("Base amount:", Paragraph.ALIGN_LEFT, f1));
        table.addCell(getCell("Tax amount:", Paragraph.ALIGN_LEFT, f1));
        table.addCell(getCell("Total:", Paragraph.ALIGN_LEFT, f1));
        table.addCell(getCell("", Paragraph.ALIGN_LEFT, f1));

        for (int i = 0; i < taxCode.length; ++i) {
            table.addCell(getCell(taxCode[i], Element.ALIGN_RIGHT, f1));
            table.addCell(getCell(percent[i], Element.ALIGN_RIGHT, f1));
            table.addCell(getCell(base[i], Element.ALIGN_RIGHT, f1));
            table.addCell(getCell(tax[i], Element.ALIGN_RIGHT, f1));
            table.addCell(getCell("000", Element.ALIGN_RIGHT, f1));
            table.addCell(getCell(taxCurrCodes[i], Paragraph.ALIGN_LEFT, f1));
        }

        // One borderless blank cell spans the TAX and % columns, so the three totals line up under
        // the base, tax and total columns.
        PdfPCell cell = getCell("", Paragraph.ALIGN_LEFT, f1);
        cell.setColspan(2);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        table.addCell(getCell(base_amount_total, Element.ALIGN_RIGHT, f1));
        table.addCell(getCell(tax_amount_total, Element.ALIGN_RIGHT, f1));
        table.addCell(getCell(total, Element.ALIGN_RIGHT, f1));
        table.addCell(getCell(currencyCode, Paragraph.ALIGN_LEFT, f1));

        return table;

    }


    /**
     * Stacks seven paragraphs in a borderless cell in argument order, the name in the large bold
     * font and the rest in the 10-point bold font. myFont2_bold and myFont5 must already be set,
     * which createWZPDF does before it calls this method.
     */
    public PdfPCell getCompanyAddress(String nazwa, String ulica, String ulica2, String nip, String tel, String mail, String bank) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);

        Paragraph p1 = new Paragraph(nazwa, myFont2_bold);
        cell.addElement(p1);

        Paragraph p2 = new Paragraph(ulica, myFont5);
        cell.addElement(p2);

        Paragraph p3 = new Paragraph(ulica2, myFont5);
        cell.addElement(p3);

        Paragraph p4 = new Paragraph(nip, myFont5);
        cell.addElement(p4);

        Paragraph p5 = new Paragraph(tel, myFont5);
        cell.addElement(p5);

        Paragraph p7 = new Paragraph(mail, myFont5);
        cell.addElement(p7);

        Paragraph p6 = new Paragraph(bank, myFont5);
        cell.addElement(p6);
        return cell;
    }

    /**
     * The name goes in f2, followed by two street lines and a line built as country-zip city:
     * "AB", "123" and "Town" give "AB-123 Town".
     */
    public PdfPCell getPartyAddressClient(String nazwa, String ulica, String ulica2, String countryCode, String zipCode, String cityName) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);

        Paragraph p1 = new Paragraph(nazwa, f2);
        cell.addElement(p1);

        Paragraph p2 = new Paragraph(ulica, f1);
        cell.addElement(p2);

        Paragraph p3 = new Paragraph(ulica2, f1);
        cell.addElement(p3);

        Paragraph p4 = new Paragraph(String.format("%s-%s %s", countryCode, zipCode, cityName), f1);
        cell.addElement(p4);

        return cell;
    }

    /**
     * taxTypeCodes needs at least taxCode.length entries. An empty taxCode prints "Not applicable".
     */
    public PdfPCell getPartyTax(String[] taxCode, String[] taxTypeCodes) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        Paragraph p1 = new Paragraph("Tax ID(s):", f1);
        cell.addElement(p1);

        if (taxCode.length == 0) {
            p1 = new Paragraph("Not applicable", f1);
            cell.addElement(p1);
        } else {
            for (int i = 0; i < taxCode.length; ++i) {
                // Each line is type then code: taxTypeCodes[0] "VAT" and taxCode[0] "123" give
                // "VAT: 123".
                p1 = new Paragraph(String.format("%s: %s", taxTypeCodes[i], taxCode[i]), f1);
                cell.addElement(p1);
            }
        }

        return cell;
    }


    /**
     * Returns a cell with the default border, unlike the borderless header cells. Adding the
     * paragraph as an element puts the cell in composite mode, where the paragraph's own alignment
     * decides its placement. Ascender and descender use fit the cell height to the font's real
     * glyph extents.
     */
    public PdfPCell getCell(String text, int align, Font font) {
        PdfPCell cell = new PdfPCell();
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        Paragraph p = new Paragraph(text, font);
        p.setAlignment(align);
        cell.addElement(p);
        return cell;
    }


}
