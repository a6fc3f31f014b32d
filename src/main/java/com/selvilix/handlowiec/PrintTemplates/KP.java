/*
 * Builds a payment receipt for one order and sends it to a Bluetooth printer, using the same
 * printer, currency and Bluetooth preferences as the invoice template. printKp reads the company
 * row, the client and the order's payment header. It then appends a heading, the issuer and
 * recipient blocks, a single row with the invoice number and paid amount, and a summary with the
 * amount in words and signature captions. The buffer is sent only when the stored Bluetooth status
 * is true.
 */
package com.selvilix.handlowiec.PrintTemplates;

import android.content.Context;
import android.database.Cursor;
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

public class KP {
	private String TAG = "*BluetoothPrint*";
	private Context context;
	private boolean verbose = true;
	private Dbase dbase;
	private Slownie slownie;
	private BluetoothPrinter printer;
	private NumberFormat numberFormatDutch;
	private boolean statsusBT;
	/**
	 * Amount shown as the receipt total; reset to 0 on each call and set from the payment row.
	 */
	private double kwota_kp;
	private int lp;
	/**
	 * Receipt number read from the payment header and printed in the heading.
	 */
	private int numer_kp;

	public KP(Context context)
	{
		this.context = context;
		dbase = new Dbase(context);

		String model_printer = BaseUtils.loadPreferncje(context, "model_printer", "0");
		// As in the invoice template, only "VLine" or "Mefa" creates a printer; any other value
		// leaves it null and printKp stops early.
		if(model_printer.equals("VLine"))
		printer = new BluetoothPrinter(context, BluetoothPrinter.MODEL_VLINE_112_v2, PrinterCodes.CHARSET_WINDOWS_1250);
		else if (model_printer.equals("Mefa"))
		printer = new BluetoothPrinter(context, BluetoothPrinter.MODEL_MEFA_12, PrinterCodes.CHARSET_WINDOWS_1250);

		slownie = new Slownie();
		numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(context, "pl_PL"));
		statsusBT = BaseUtils.loadPreferncBtStatus(context, "com.selvilix.handlowiec.bt_status", false);
	}
	/**
	 * Prints the receipt for the order header id number_order_doc; client_id selects the recipient
	 * block.
	 */
	public void printKp(int number_order_doc, int client_id)
	{
		// A model other than VLine or Mefa, such as the default "0", gives no printer.
		if (printer == null)
		{
			Toast.makeText(context, "Brak podłączonej drukarki", Toast.LENGTH_SHORT).show();
			return;
		}
		lp = 0;
		kwota_kp = 0;
		dbase.open();
		// The current date is used both as the issue date and, through its first four characters,
		// as the suffix of the receipt number.
		String data_teraz = BaseUtils.dataNow();

		try
		{
			Cursor cursor;
			cursor = dbase.rawQuery("SELECT company_adress1 FROM tabela_firma");
			String miejsce_wystawienia = null;
			if (cursor.moveToFirst())
			{
				miejsce_wystawienia = cursor.getString(0);
			}
			cursor.close();

			// resetPrintContents runs only when a payment row exists for the order, so the heading
			// is printed only in that case.
			cursor = dbase.rawQuery("SELECT order_pay_numer_kp ,order_pay_header_data_zaplaty_gotowka FROM tabela_order_header_pay WHERE order_pay_header_numer_zamowienia = " + number_order_doc);
			if (cursor.moveToFirst())
			{
				numer_kp = cursor.getInt(0);
				printer.resetPrintContents();
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
				printer.appendLineString(context.getString(R.string.kp) + numer_kp + "/" + data_teraz.substring(0, 4), BluetoothPrinter.TEXT_ALIGN_RIGHT);
				printer.appendLineString("Miejsce wystawienia : " + miejsce_wystawienia, BluetoothPrinter.TEXT_ALIGN_RIGHT);
				printer.appendLineString("Data wystawienia : " + data_teraz, BluetoothPrinter.TEXT_ALIGN_RIGHT);
			}
			cursor.close();

			cursor = dbase.rawQuery("SELECT company_name ,company_vat , company_adress1 , company_adress2 , company_adress3 , company_phone , company_mobile , company_fax , company_email , company_web , company_bank FROM tabela_firma");
			if (cursor.moveToFirst())
			{
				printer.appendLineString("Wystawiający : ", BluetoothPrinter.TEXT_ALIGN_LEFT);
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
				printer.appendLineString(cursor.getString(0), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(context.getString(R.string.nip) + cursor.getString(1), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(cursor.getString(3) + " " + cursor.getString(2), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(cursor.getString(4), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(cursor.getString(10), BluetoothPrinter.TEXT_ALIGN_CENTER);
			}
			cursor.close();



			cursor = dbase.rawQuery("SELECT t1.klient_name "//0
					+ ",t1.klient_nip ,"//1
					+ "t1.klient_city ,"//2
					+ "t1.klient_zip ,"//3
					+ "t1.klient_street , "//4
					+ "t1.klient_nip ,"//5
					+ "t1.klient_phone_mobile ,"//6
					+ "t1.klient_phone_fax ,"//7
					+ "t1.klient_mail ,"//8
					+ "t1.klient_www "//9
					+ "FROM tabela_klient AS t1 WHERE klient_id = " + client_id);

			if (cursor.moveToFirst())
			{
				printer.textDoubleLine();
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
				printer.appendLineString("Odbiorca : ", BluetoothPrinter.TEXT_ALIGN_LEFT);
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
				printer.appendLineString(cursor.getString(0), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(context.getString(R.string.nip) +  cursor.getString(1), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(cursor.getString(3) + " " + cursor.getString(2) + " " + cursor.getString(4), BluetoothPrinter.TEXT_ALIGN_CENTER);
			}
			cursor.close();
			printer.appendCode(PrinterCodes.CODE_CARRIAGE_RETURN);
			printer.appendCode(PrinterCodes.CODE_LINE_FEED);

			// Only the first four headings are filled and the discount flag is false, so no
			// discount columns appear.
			printer.naglowekPozycjiNaDokumencieHeaderKp("LP", "Numer faktury", "Winien Kasa", "Ma konto", "", "", "", "", false, "", "");

			this.dbase.open();

			cursor = dbase.rawQuery("SELECT t1.order_data_time_header "//0
					+ " ,t2.order_pay_header_kwota_gotowka"//1
					+ " ,t1.order_db_klient_dostawa_header"//2
					+ " ,t1.order_numer_prefix_faktury_header"//3
					+ " ,t1.order_numer_faktury_header"//4
					+ " ,t2.order_pay_header_kwota_zaplaty"//5
					+ " ,t2.order_pay_header_kwota_pozostalo" //6
					+ " ,t2.order_pay_header_kwota_bazowa "//7
					+ " FROM tabela_order_header AS t1, tabela_order_header_pay AS t2"
					+ " WHERE t1._idOrderHeader =  t2.order_pay_header_numer_zamowienia AND _idOrderHeader = " + number_order_doc);
			// If the order header and payment row do not both exist, no line prints and kwota_kp
			// stays 0.
			if (cursor.moveToFirst())
			{
				lp = lp + 1;

				// Column 5 is the paid amount, which becomes the receipt total unless the
				// remainder is negative.
				kwota_kp = Double.parseDouble(cursor.getString(5));

				double kwota_pozostala = Double.parseDouble(cursor.getString(6));
				String kwota_pozotsala_txt = numberFormatDutch.format(kwota_pozostala);

				String kwota_pozycja_zaplty;
				double kwota_bazowa = Double.parseDouble(cursor.getString(7));
				// A negative remainder switches both the row and the total to the base amount, for
				// example paid 120, remaining -20 and base 100 print 100.
				if(kwota_pozostala >= 0)
				kwota_pozycja_zaplty = String.valueOf(BaseUtils.price_show(kwota_kp));
				else
				{
					kwota_pozycja_zaplty = String.valueOf(BaseUtils.price_show(kwota_bazowa));
					kwota_kp = kwota_bazowa;
				}

				printer.pozycjaNaDokumencieDaneKp(String.valueOf(lp)//lp
						, cursor.getString(3)  +  cursor.getString(4)+"/"+cursor.getString(0).substring(0, 4)
						, kwota_pozycja_zaplty +" zł", kwota_pozotsala_txt);
			}
			cursor.close();
			dbase.close();
			printer.podsumowaniePozycjiNaDokumencie();
			printer.podsumowanieDokumentu();

			String kwota_kp_txt = numberFormatDutch.format(kwota_kp);
			// The total is printed both as currency and in words, followed by the issuer, checker,
			// approver and cashier captions.
			printer.podsumowanieDokumentu("NALEŻNOŚĆ"
					, kwota_kp_txt
					, Slownie.procKwotaSlownie(kwota_kp)
					, ""
					, ""
					, ""
					, "Wystawił"
					, "Sprawdził"
					, "Zatwierdził /"
					, context.getString(R.string.kwote_powysza_otrzymalem)
					, context.getString(R.string.podpis_kasjera)
					, ""
					, "");

			dbase.close();
			printer.appendCode(PrinterCodes.CODE_FORM_FEED);
			// Without the stored Bluetooth status the prepared buffer is not sent and a toast
			// reports that no printer is connected.
			if (statsusBT)
			{
				BluetoothPrinterService.wyslijDaneDruku(context, printer.printContents());
			}
			else
			{
				Toast.makeText(context, "Brak podłączonej drukarki", Toast.LENGTH_SHORT).show();
			}
		}
		catch (UnsupportedOperationException e) {
			if (verbose) {
				Log.e(TAG, "Błąd preparowania wydruku");
				e.printStackTrace();
			}
			Toast.makeText(context, "Błąd preparowania wydruku", Toast.LENGTH_SHORT).show();
		}
	}
}
