/*
 * Builds a PDF for one order's payment from data in the app database: the seller, the order
 * header, the client and the newest payment row. createKP drives the whole flow. It sets up the
 * instance fonts, writes a two-cell header table, the client lines and a four-column payment table
 * with the amount and signature lines, then draws fixed footer labels through onEndPage.
 * getCompanyAddress and getCell read the instance fonts, so they rely on createKP having set them;
 * the other cell builders use only the static fonts. Document, I/O and null-pointer errors are
 * posted as a BusInvoiceAction on the default EventBus, and any other exception leaves createKP
 * after the document is closed.
 */
package com.selvilix.handlowiec.PDF;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.lowagie.text.Chunk;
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

public class PDF_KP {

    /**
     * Static fonts shared by every instance, used only by the footer text in onEndPage and by the
     * helper builders, never by the main receipt body.
     */
    private static Font f1 = new Font(8, 8, Font.NORMAL);
    private static Font f2 = new Font(8, 12, Font.NORMAL);
    private static Font f2_bold = new Font(8, 20, Font.BOLD);
    private static Font f3 = new Font(8, 10, Font.BOLD);

    /**
     * Each BaseFont is loaded from the same bundled TTF with IDENTITY_H encoding and embedding on,
     * so non-ASCII glyphs in names and addresses print correctly.
     */
    BaseFont font;
    BaseFont font2_bold;
    BaseFont font3;
    BaseFont font4;
    BaseFont font5;
    BaseFont font6;

    /**
     * These are set at the start of each createKP call and stay null until the first call, so
     * getCompanyAddress and getCell must not run before then.
     */
    Font myFont;
    Font myFont2_bold;
    Font myFont3;
    Font myFont4;
    Font myFont5;
    Font myFont6;

    private Context context;
    private Dbase dbase;
    private Slownie slownie;
    private NumberFormat numberFormatDutch;
    /**
     * Set from the seller row and not reset between calls, so without a seller row it keeps the
     * previous call's value, or prints as "null" on the first call.
     */
    private String issuePlace;
    /**
     * Row counter for the payment table; createKP resets it to zero so the single row it writes is
     * numbered 1.
     */
    private int lp;

    /**
     * Creates the Dbase helper without opening it; each query block in createKP opens and closes
     * it around its own cursor.
     */
    public PDF_KP(Context context) {
        this.context = context;
        dbase = new Dbase(context);
        slownie = new Slownie();
    }

    /**
     * Writes KP_<mNrKP>.pdf into the app's kp folder on external storage. _idOrderHeader selects
     * the header and payment rows, _idClient the buyer, and order_numer_faktury is printed inside
     * the invoice number. Content is added top to bottom in call order, because the Document lays
     * elements out sequentially.
     */
    public void createKP(
            int _idOrderHeader,
            int _idClient,
            int order_numer_faktury,
            int mNrKP
    ) {
        lp = 0;
        numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(context, "pl_PL"));
        Document document = new Document();
        String sciezkaPDF, folder;

        folder = "kp";
        // Path is the external storage root, then the app name string, then "kp"; the file itself
        // is resolved against it below.
        sciezkaPDF = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/" + folder;

        try {
            font = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont = new Font(font, 8, Font.NORMAL);
            font2_bold = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont2_bold = new Font(font2_bold, 14, Font.BOLD);
            font3 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont3 = new Font(font3, 12, Font.NORMAL);
            font4 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont4 = new Font(font4, 10, Font.NORMAL);
            font5 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont5 = new Font(font4, 10, Font.BOLD);
            font6 = BaseFont.createFont("assets/fonts/RobotoCondensed-Regular.ttf", BaseFont.IDENTITY_H, true);
            myFont6 = new Font(font6, 14, Font.NORMAL);

            // Nothing here creates the kp folder, so it must already exist. If it doesn't,
            // FileOutputStream throws, the IOException is reported below, and no file is written.
            // The same mNrKP always gives the same name, so an existing file is replaced.
            File pdfFile = new File(sciezkaPDF, "KP" + "_" + mNrKP + ".pdf");

            // The writer must be bound to the document before open(), or the content added
            // afterwards has no output stream.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            document.open();

            // Two-column header: the seller cell goes left and the title cell (company_data1)
            // right, because cells fill the row in the order they are added.
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);

            try {
                dbase.open();
                // Only the first row of tabela_firma is read. Columns by index are 0 name, 1 VAT,
                // 2–4 address parts, 5 phone and 8 e-mail; index 10 fills the last (bank) line.
                Cursor cursor_left_zlecenie_zak = dbase.rawQuery(
                        "SELECT "
                                + "company_name ,"
                                + "company_vat , "
                                + "company_adress1 , "
                                + "company_adress2 , "
                                + "company_adress3 , "
                                + "company_phone , "
                                + "company_mobile , "
                                + "company_fax , "
                                + "company_email , "
                                + "company_web , "
                                + "company_bank "
                                + "FROM tabela_firma"
                );
                if (cursor_left_zlecenie_zak.moveToFirst()) {

                    // The first address part also becomes the place of issue printed in the title
                    // cell.
                    issuePlace = cursor_left_zlecenie_zak.getString(2);
                    table.addCell(
                            getCompanyAddress(
                                    cursor_left_zlecenie_zak.getString(0),
                                    cursor_left_zlecenie_zak.getString(3)
                                            + " " + cursor_left_zlecenie_zak.getString(2) + "  "
                                            + cursor_left_zlecenie_zak.getString(4),
                                    "",
                                    context.getString(R.string.nip) + " " + cursor_left_zlecenie_zak.getString(1),
                                    "tel. " + cursor_left_zlecenie_zak.getString(5),
                                    "e-mail: " + cursor_left_zlecenie_zak.getString(8),
                                    cursor_left_zlecenie_zak.getString(10)
                            )
                    );

                } else {
                    // Placeholders are passed in getCompanyAddress's parameter order, so each one
                    // lands on the line for that position.
                    table.addCell(
                            getCompanyAddress(
                                    "Brak danych",
                                    "Adres",
                                    "",
                                    "Telefon",
                                    "E-mail",
                                    "",
                                    "NIP"

                            )
                    );
                }
                cursor_left_zlecenie_zak.close();

                dbase.close();

            } catch (SQLiteException exception) {
                exception.printStackTrace();
            }

            String data_zamowienia = null;
            String numer_faktury_prefix = null;

            Cursor cursor_top_prawo = null;
            // Unlike the blocks around it, this open and query are not inside an SQLiteException
            // catch, so a database error here ends createKP.
            dbase.open();
            // The join can match several payment rows, and moveToFirst takes whichever comes
            // first. Only the timestamp (index 0) and the invoice prefix (index 7) are kept.
            cursor_top_prawo = dbase.rawQuery(
                    "SELECT "
                            + "t1.order_data_time_header ,"
                            + "t2.order_pay_header_data_zaplaty_gotowka ,"
                            + "t2.order_pay_header_data_zaplaty_przelew ,"
                            + "t2.order_pay_header_data_zaplaty_karta ,"
                            + "t2.order_pay_header_forma_platnosci ,"
                            + "t1.order_faktura_uwagi ,"
                            + "t1.order_db_klient_dostawa_header ,"
                            + "t1.order_numer_prefix_faktury_header "
                            + "FROM tabela_order_header AS t1, tabela_order_header_pay AS t2 "
                            + "WHERE t1._idOrderHeader =  t2.order_pay_header_numer_zamowienia "
                            + "AND _idOrderHeader = " + _idOrderHeader
            );
            // With no matching row, both values stay null. The invoice number cell later calls
            // substring on the null date and throws a NullPointerException, which the catch below
            // reports with code 1.
            if (cursor_top_prawo.moveToFirst()) {
                data_zamowienia = cursor_top_prawo.getString(0);
                numer_faktury_prefix = cursor_top_prawo.getString(7);
            }
            cursor_top_prawo.close();

            dbase.close();

            PdfPCell company_data1 = new PdfPCell();
            company_data1.setBorder(Rectangle.NO_BORDER);

            // Title is the R.string.kp text, the receipt number and the year from
            // BaseUtils.invoiceYear, e.g. number 7 gives "<kp text> 7/<year>".
            Paragraph p5 = new Paragraph(context.getString(R.string.kp) + " " + mNrKP + "/" + BaseUtils.invoiceYear(), myFont2_bold);
            company_data1.addElement(p5);
            p5.setAlignment(Element.ALIGN_RIGHT);

            p5 = new Paragraph(
                    context.getString(R.string.date_invoice_wystawienia) + " " + BaseUtils.dataNow(),
                    myFont5
            );
            company_data1.addElement(p5);
            p5.setAlignment(Element.ALIGN_RIGHT);

            p5 = new Paragraph(
                    context.getString(R.string.miejscie_wystawienia) + " " + issuePlace,
                    myFont5
            );
            company_data1.addElement(p5);
            p5.setAlignment(Element.ALIGN_RIGHT);


            table.addCell(company_data1);


            document.add(table);

            Paragraph paragraph = new Paragraph();
            DottedLineSeparator dottedLineSeparator = new DottedLineSeparator();
            dottedLineSeparator.setOffset(-2);
            dottedLineSeparator.setGap(2f);
            paragraph.add(dottedLineSeparator);
            document.add(paragraph);
            document.add(new Paragraph("\n"));

            Cursor cursor_left_faktura = null;
            try {
                dbase.open();
                // Indices used are 0 name, 2 city, 3 zip, 4 street and 5 for the NIP line; with no
                // matching client, no buyer lines are written.
                cursor_left_faktura = dbase.rawQuery(
                        "SELECT "
                                + "klient_name ,"
                                + "klient_nip , "
                                + "klient_city , "
                                + "klient_zip , "
                                + "klient_street , "
                                + "klient_nip ,"
                                + "klient_phone_mobile , "
                                + "klient_phone_fax , "
                                + "klient_www "
                                + "FROM tabela_klient AS t1 "
                                + "WHERE  t1.klient_id = " + _idClient
                );

                if (cursor_left_faktura.moveToFirst()) {

                    Paragraph nabywca = new Paragraph(new Phrase(cursor_left_faktura.getString(0),
                            myFont2_bold)
                    );
                    nabywca.setAlignment(Element.ALIGN_LEFT);
                    document.add(nabywca);

                    // Address line is zip, city, street separated by spaces.
                    nabywca = new Paragraph(cursor_left_faktura.getString(3) + " " + cursor_left_faktura.getString(2) + " " + cursor_left_faktura.getString(4),
                            myFont5);
                    nabywca.setAlignment(Element.ALIGN_LEFT);
                    document.add(nabywca);

                    nabywca = new Paragraph("NIP: " + cursor_left_faktura.getString(5),
                            myFont5);
                    nabywca.setAlignment(Element.ALIGN_LEFT);
                    document.add(nabywca);
                }
                cursor_left_faktura.close();

                dbase.close();
            } catch (SQLiteException exception) {
                exception.printStackTrace();
            }

            document.add(new Paragraph("\n"));


            PdfPTable table_kp = new PdfPTable(4);

            table_kp.setWidthPercentage(100);

            table_kp.setSpacingBefore(10f);
            table_kp.setSpacingAfter(10f);
            // Relative widths summing to 14: LP takes 1/14 of the width, the invoice number half,
            // and each amount column 3/14.
            int[] width_kp_prawa = {1, 7, 3, 3};
            table_kp.setWidths(width_kp_prawa);

            PdfPCell col1 = getCell("LP", Element.ALIGN_CENTER, myFont5);
            table_kp.addCell(col1);
            col1 = getCell(context.getString(R.string.invoice_number), Element.ALIGN_CENTER, myFont5);
            table_kp.addCell(col1);
            col1 = getCell(context.getString(R.string.winien_kasa), Element.ALIGN_CENTER, myFont5);
            table_kp.addCell(col1);
            col1 = getCell(context.getString(R.string.ma_konto), Element.ALIGN_CENTER, myFont5);
            table_kp.addCell(col1);

            Cursor mCursor = null;
            String kwotaZaplatyText = null;

            dbase.open();
            // Descending id order makes moveToFirst pick the most recently inserted payment for
            // the order.
            mCursor = dbase.rawQuery(
                    "SELECT "
                            + "order_pay_header_kwota_bazowa , "
                            + "order_pay_header_kwota_zaplaty ,"
                            + "order_pay_header_kwota_pozostalo "
                            + "FROM tabela_order_header_pay "
                            + "WHERE order_pay_header_numer_zamowienia = " + _idOrderHeader
                            + " ORDER BY _idOrderHeaderPay DESC"
            );
            // With no payment row, the four header cells are created but the table and all amount
            // and signature lines are skipped, leaving only the footer.
            if (mCursor.moveToFirst()) {
                lp = lp + 1;

                // Amounts are stored as text. A null column makes parseDouble throw a
                // NullPointerException, which is caught below; non-numeric text throws a
                // NumberFormatException, which none of these catch clauses handle.
                double kwotaZaplaty = Double.parseDouble(mCursor.getString(1));
                double kwotaBazowa = Double.parseDouble(mCursor.getString(0));
                double kwotaPozostalo = Double.parseDouble(mCursor.getString(2));

                // A zero or negative paid amount falls back to the base amount; e.g. paid 0 and
                // base 150.00 prints the base figure in both the table and the total.
                if (kwotaZaplaty > 0) {
                    kwotaZaplatyText = String.valueOf(BaseUtils.price_show(kwotaZaplaty));
                } else {
                    kwotaZaplatyText = String.valueOf(BaseUtils.price_show(kwotaBazowa));
                }

                col1 = getCell(String.valueOf(lp), Element.ALIGN_CENTER, myFont4);
                table_kp.addCell(col1);
                // Invoice number is the prefix, order_numer_faktury, "/" and the first four
                // characters of the header timestamp; e.g. prefix "FV/" and number 12 give
                // "FV/12/" plus those four characters. A timestamp shorter than four characters
                // throws.
                col1 = getCell(numer_faktury_prefix
                        + order_numer_faktury + "/"
                        + data_zamowienia.substring(0, 4), Element.ALIGN_LEFT, myFont4);
                table_kp.addCell(col1);
                col1 = getCell(kwotaZaplatyText, Element.ALIGN_CENTER, myFont4);
                table_kp.addCell(col1);
                // The second amount column shows the remaining balance from the same payment row.
                col1 = getCell(String.valueOf(BaseUtils.price_show(kwotaPozostalo)), Element.ALIGN_CENTER, myFont4);
                table_kp.addCell(col1);

                document.add(table_kp);

                numberFormatDutch.format(kwotaZaplaty);

                Paragraph nabywca = new Paragraph(context.getString(R.string.razem) + " " + kwotaZaplatyText,
                        myFont5);
                nabywca.setExtraParagraphSpace(2f);
                nabywca.setAlignment(Element.ALIGN_LEFT);
                document.add(nabywca);

                // Parses kwotaZaplatyText back to a number, so this works only if price_show
                // yields text that Double.parseDouble accepts.
                nabywca = new Paragraph(Slownie.procKwotaSlownie(Double.parseDouble(kwotaZaplatyText)),
                        myFont5);
                nabywca.setExtraParagraphSpace(2f);
                nabywca.setAlignment(Element.ALIGN_LEFT);

                document.add(nabywca);

                nabywca = new Paragraph(context.getString(R.string.kwote_powysza_otrzymalem),
                        myFont5);
                nabywca.setExtraParagraphSpace(2f);
                nabywca.setAlignment(Element.ALIGN_RIGHT);
                document.add(nabywca);

                // Two blank lines leave space above the dotted signature line.
                document.add(Chunk.NEWLINE);
                document.add(Chunk.NEWLINE);

                nabywca = new Paragraph("...............................................",
                        myFont5);
                nabywca.setExtraParagraphSpace(2f);
                nabywca.setAlignment(Element.ALIGN_RIGHT);
                document.add(nabywca);

                nabywca = new Paragraph(context.getString(R.string.podpis_kasjera),
                        myFont5);
                nabywca.setExtraParagraphSpace(2f);
                nabywca.setAlignment(Element.ALIGN_RIGHT);
                document.add(nabywca);
            }

            mCursor.close();
            dbase.close();

            // Called once directly, not as a page event, so the footer is drawn in absolute
            // positions on whichever page is current when content ends.
            onEndPage(writer, document);
        } catch (DocumentException | IOException e) {
            // reported as PDF_VAT reports them, 2 for I/O and 1 otherwise; the document is still
            // closed below
            EventBus.getDefault().post(new BusInvoiceAction(e instanceof IOException ? 2 : 1));
        } catch (NullPointerException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new BusInvoiceAction(1));
        } finally {
            // Runs on every path, so the file is flushed and closed even after a reported error;
            // closing a document that never opened is allowed.
            document.close();
        }
    }

    /**
     * Draws with absolute coordinates on the direct content, ignoring the flow layout, so it can
     * overlap body text if that reaches the bottom area. With the default Document margins,
     * bottom() is 36 points.
     */
    public void onEndPage(PdfWriter writer, Document document) {
        FontFactory.getFont(String.valueOf(f1), BaseFont.IDENTITY_H, true);
        PdfContentByte cb = writer.getDirectContent();
        // Three dotted lines sit 75 points above the bottom margin, with their labels 15 points
        // lower at 60. The label x offsets (40, 240, 60) are chosen to sit under their lines.
        Phrase footer = new Phrase("....................................");
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, footer, document.left(), document.bottom() + 75, 0);
        Phrase footer_name = new Phrase(context.getString(R.string.wystawil), myFont5);
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, footer_name, document.left() + 40, document.bottom() + 60, 0);

        Phrase footer_stamp = new Phrase("....................................");
        // Right alignment anchors the line's right end 200 points inside the right margin, placing
        // it mid-page.
        ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, footer_stamp, document.right() - 200, document.bottom() + 75, 0);
        Phrase footer_stamp_name = new Phrase(context.getString(R.string.sprawdzil), myFont5);
        ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, footer_stamp_name, document.right() - 240, document.bottom() + 60, 0);

        Phrase footer_accountant = new Phrase("....................................");
        ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, footer_accountant, document.right(), document.bottom() + 75, 0);
        Phrase footer_accountant_name = new Phrase(context.getString(R.string.zatwierdzil), myFont5);
        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, footer_accountant_name, document.right() - 60, document.bottom() + 60, 0);

        // App name and version go just inside the bottom margin at bottom() − 5, right-aligned,
        // with the web string at the left edge.
        Phrase footer_www = new Phrase(context.getString(R.string.app_name) + " " + BaseUtils.getApplicationVersionNumber(context), f1);
        ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, footer_www, document.right() - 11, document.bottom() - 5, 0);
        footer_www = new Phrase(context.getString(R.string.app_name_www), f1);
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, footer_www, document.left() + 7, document.bottom() - 5, 0);

    }

    /**
     * Builds a new formatter on each call using the default locale; format must be a valid
     * SimpleDateFormat pattern, or the constructor throws IllegalArgumentException.
     */
    public String convertDate(Date date, String format) {
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(format);
        return simpleDateFormatter.format(date);
    }

    /**
     * Six-column table at half page width with relative widths 1:1:3:3:3:1. Each array must be at
     * least as long as taxIds, which sets the row count; a shorter one throws
     * ArrayIndexOutOfBoundsException.
     */
    public PdfPTable getTotalsTable(String totalTaxBase, String totalTax, String totalAmount, String totalAmountCurrencyText, String[] taxIds, String[] percents, String[] taxableAmounts, String[] taxAmounts, String[] currencyTexts) throws DocumentException {
        PdfPTable table = new PdfPTable(6);
        int tableWidth = 50;
        table.setWidthPercentage(tableWidth);
        int[] widthsColumn = {1, 1, 3, 3, 3, 1};
        table.setWidths(widthsColumn);

        table.addCell(getCell("TAX", Element.ALIGN_LEFT, f1));
        table.addCell(getCell("%", Element.ALIGN_RIGHT, f1));
        table.addCell(getCell("Base amount:", Element.ALIGN_LEFT, f1));
        table.addCell(getCell("Tax amount:", Element.ALIGN_LEFT, f1));
        table.addCell(getCell("Total:", Element.ALIGN_LEFT, f1));
        table.addCell(getCell("", Element.ALIGN_LEFT, f1));

        for (int i = 0, max = taxIds.length; i < max; i++) {
            table.addCell(getCell(taxIds[i], Element.ALIGN_RIGHT, f1));
            table.addCell(getCell(percents[i], Element.ALIGN_RIGHT, f1));
            table.addCell(getCell(taxableAmounts[i], Element.ALIGN_RIGHT, f1));
            table.addCell(getCell(taxAmounts[i], Element.ALIGN_RIGHT, f1));
            // The total column of each tax row is the fixed text "000" rather than a value from
            // the arguments.
            table.addCell(getCell("000", Element.ALIGN_RIGHT, f1));
            table.addCell(getCell(currencyTexts[i], Element.ALIGN_LEFT, f1));
        }

        // A borderless cell spanning two columns fills the TAX and % slots, so the totals line up
        // under the amount columns.
        PdfPCell cell = getCell("", Element.ALIGN_LEFT, f1);
        cell.setColspan(2);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        table.addCell(getCell(totalTaxBase, Element.ALIGN_RIGHT, f1));
        table.addCell(getCell(totalTax, Element.ALIGN_RIGHT, f1));
        table.addCell(getCell(totalAmount, Element.ALIGN_RIGHT, f1));
        table.addCell(getCell(totalAmountCurrencyText, Element.ALIGN_LEFT, f1));

        return table;
    }

    /**
     * Seven paragraphs in a borderless cell, the name in the 14-point bold instance font and the
     * rest in myFont5; an empty string still produces a line.
     */
    public PdfPCell getCompanyAddress(String name, String street, String town_zip, String nip, String telefon, String mail, String bank) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);

        cell.addElement(new Paragraph(name, myFont2_bold));
        cell.addElement(new Paragraph(street, myFont5));
        cell.addElement(new Paragraph(town_zip, myFont5));
        cell.addElement(new Paragraph(nip, myFont5));
        cell.addElement(new Paragraph(telefon, myFont5));
        cell.addElement(new Paragraph(mail, myFont5));
        cell.addElement(new Paragraph(bank, myFont5));
        return cell;
    }

    public PdfPCell getPartyAddressClient(String name, String street, String town_zip, String postcode1, String postcode2, String city) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);

        cell.addElement(new Paragraph(name, f2));
        cell.addElement(new Paragraph(street, f1));
        cell.addElement(new Paragraph(town_zip, f1));
        // Joins the two postcode parts with a hyphen before the city, e.g. "00", "950", "City"
        // gives "00-950 City".
        cell.addElement(new Paragraph(String.format("%s-%s %s",
                postcode1,
                postcode2,
                city
        ), f1));

        return cell;
    }

    /**
     * Empty taxIds gives the single placeholder line. Otherwise each entry reads "<label>: <id>",
     * so taxLines must be at least as long as taxIds.
     */
    public PdfPCell getPartyTax(String[] taxIds, String[] taxLines) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.addElement(new Paragraph("Tax ID(s):", f1));
        if (taxIds.length == 0) {
            cell.addElement(new Paragraph("Not applicable", f1));
        } else {
            for (int i = 0, max = taxIds.length; i < max; i++) {
                cell.addElement(new Paragraph(String.format("%s: %s", taxLines[i], taxIds[i]), f1));
            }
        }

        return cell;
    }

    /**
     * Ascender and descender make the cell padding follow the font's real glyph extents, so text
     * in bordered cells does not touch the top or bottom lines.
     */
    public PdfPCell getCell(String text, int alignment, Font myFont) {
        PdfPCell cell = new PdfPCell();
        cell.setUseAscender(true);
        cell.setUseDescender(true);

        Paragraph p = new Paragraph(text, myFont);
        p.setAlignment(alignment);
        cell.addElement(p);
        return cell;
    }
}
