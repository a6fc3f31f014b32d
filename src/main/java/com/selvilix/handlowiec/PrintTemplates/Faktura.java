/*
 * Builds the text of a sales invoice for one order and sends it to a Bluetooth printer. The
 * constructor reads preferences once: printer model, currency locale, Bluetooth status and whether
 * to show discounts. printInvoice then reads the database and appends each part to the printer's
 * buffer in print order: header, seller, buyer, item rows, VAT summary per rate, and totals with
 * payment details. The buffer is sent only when the stored Bluetooth status is true.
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

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Faktura
{
	/**
	 * Tag used for the error log line written when preparing the print fails.
	 */
	private String TAG = "*BluetoothPrint*";
	private Context context;
	/**
	 * When true, a preparation failure is also logged with its stack trace, not only shown as a
	 * toast.
	 */
	private boolean verbose = true;
	private Dbase dbase;
	private Slownie slownie;
	private BluetoothPrinter printer;
	private NumberFormat numberFormatDutch;
	private boolean statsusBT;
	private boolean rabatFaktura;
	/**
	 * Row counter for the item lines; reset to 0 at the start of each printInvoice call and
	 * printed as the LP column.
	 */
	private int lp;
	/**
	 * Delivery address id from the order header; -1 means no delivery address, so the buyer block
	 * uses the plain client query.
	 */
	private int numer_id_customer_delivery = -1;

	public Faktura(Context context)
	{
		this.context = context;
		dbase = new Dbase(context);

		// Only the exact values "VLine" and "Mefa" create a printer, both using the Windows-1250
		// charset; any other value leaves printer null.
		String model_printer = BaseUtils.loadPreferncje(context, "model_printer", "0");
		if(model_printer.equals("VLine"))
		printer = new BluetoothPrinter(context, BluetoothPrinter.MODEL_VLINE_112_v2, PrinterCodes.CHARSET_WINDOWS_1250);
		else if (model_printer.equals("Mefa"))
		printer = new BluetoothPrinter(context, BluetoothPrinter.MODEL_MEFA_12, PrinterCodes.CHARSET_WINDOWS_1250);

		slownie = new Slownie();
		// Every amount on the invoice is formatted as currency in the locale stored in
		// preferences, with "pl_PL" as the default.
		numberFormatDutch = DecimalFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(context, "pl_PL"));
		// The Bluetooth status is read once here, so a change made after construction is not seen
		// by printInvoice.
		statsusBT = BaseUtils.loadPreferncBtStatus(context, "com.selvilix.handlowiec.bt_status", false);
		// Discount columns are shown unless the "rabat_faktura" preference turns them off; the
		// default is true.
		rabatFaktura = BaseUtils.loadPreferncjeRabat(context, "rabat_faktura", true);
	}

	/**
	 * Prints the order whose header id is number_order_doc for the client client_id; both ids are
	 * joined directly into the SQL text.
	 */
	public void printInvoice(int number_order_doc, int client_id)
	{
		// A model other than VLine or Mefa, such as the default "0", gives no printer.
		if (printer == null)
		{
			Toast.makeText(context, "Brak podłączonej drukarki", Toast.LENGTH_SHORT).show();
			return;
		}
		lp = 0;
		dbase.open();

		try
		{
			Cursor cursor;
			// The first address line of the company row is printed as the place of issue; it stays
			// null if tabela_firma is empty.
			cursor = dbase.rawQuery("SELECT company_adress1 FROM tabela_firma");
			String miejsce_wystawienia = null;
			if (cursor.moveToFirst())
			{
				miejsce_wystawienia = cursor.getString(0);
			}
			cursor.close();

			cursor = dbase.rawQuery("SELECT order_numer_prefix_faktury_header"//0
					+ " ,order_numer_faktury_header"//1
					+ " ,order_data_time_header"//2
					+ " ,order_db_klient_dostawa_header"//3
					+ " ,order_data_order_header"//4
					+ " FROM tabela_order_header WHERE _idOrderHeader = " + number_order_doc);
			// resetPrintContents runs inside this block, so the buffer is cleared only when the
			// order header exists.
			if (cursor.moveToFirst())
			{
				numer_id_customer_delivery = cursor.getInt(3);

				String dataFaktura = cursor.getString(2);
				printer.resetPrintContents();
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
				// The invoice number is the prefix, then the number, then "/" and the first four
				// characters of order_data_time_header, so that value must be at least four
				// characters long.
				printer.appendLineString(context.getString(R.string.invoice) + cursor.getString(0) + cursor.getInt(1) + "/" + dataFaktura.substring(0, 4), BluetoothPrinter.TEXT_ALIGN_RIGHT);
				printer.appendLineString("Miejsce wystawienia: " + miejsce_wystawienia, BluetoothPrinter.TEXT_ALIGN_RIGHT);
				printer.appendLineString(context.getString(R.string.date_invoice) + cursor.getString(4), BluetoothPrinter.TEXT_ALIGN_RIGHT);
				printer.appendLineString("Data wystawienia: " + cursor.getString(4), BluetoothPrinter.TEXT_ALIGN_RIGHT);
			}
			cursor.close();

			cursor = dbase.rawQuery("SELECT company_name ,company_vat , company_adress1 , company_adress2 , company_adress3 , company_phone , company_mobile , company_fax , company_email , company_web , company_bank FROM tabela_firma");
			if (cursor.moveToFirst())
			{
				printer.appendLineString("Sprzedawca : ", BluetoothPrinter.TEXT_ALIGN_LEFT);
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);

				printer.appendLineString(cursor.getString(0), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(context.getString(R.string.nip) + cursor.getString(1), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(context.getString(R.string.email) + ":" + cursor.getString(8) + " " + context.getString(R.string.tel) + ":" + cursor.getString(6), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(cursor.getString(3) + " " + cursor.getString(2), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(cursor.getString(4), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(cursor.getString(10), BluetoothPrinter.TEXT_ALIGN_CENTER);
			}
			cursor.close();


			// With a delivery address, client and address rows are joined so that columns 10 to 13
			// hold the delivery name, postcode, city and street.
			if (numer_id_customer_delivery != -1)
			{
				cursor = dbase.rawQuery("SELECT t1.klient_name "//0
						+ ",t1.klient_nip "//1
						+ ", t1.klient_city "//2
						+ ", t1.klient_zip "//3
						+ ", t1.klient_street "//4
						+ ", t1.klient_nip "//5
						+ ",t1.klient_phone_mobile "//6
						+ ", t1.klient_phone_fax "//7
						+ ", t1.klient_mail "//8
						+ ", t1.klient_www "//9
						+ ",t2.klient_nazwa_adres_dostawa "//10
						+ ",t2.klient_kod_adres_dostaw "//11
						+ ", t2.klient_miasto_adres_dostaw"//12
						+ ", t2.klient_ulica_adres_dostaw"//13
						+ " FROM tabela_klient AS t1, tabela_klient_adres_dostaw AS t2 WHERE klient_id = " + client_id + " AND t2.klient_id_adres_dostaw = " + numer_id_customer_delivery + " AND t1.klient_id = t2.klient_id_klinet");
			}
			else
			{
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
			}

			if (cursor.moveToFirst())
			{
				printer.textDoubleLine();
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
				printer.appendLineString(context.getString(R.string.odbiorca), BluetoothPrinter.TEXT_ALIGN_LEFT);
				printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
				printer.appendLineString(cursor.getString(0), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(context.getString(R.string.nip) + cursor.getString(1), BluetoothPrinter.TEXT_ALIGN_CENTER);
				printer.appendLineString(cursor.getString(3) + " " + cursor.getString(2) + " " + cursor.getString(4), BluetoothPrinter.TEXT_ALIGN_CENTER);

				// Columns 10 to 13 exist only in the joined query, so this check must match the
				// one that chose the query.
				if (numer_id_customer_delivery != -1)
				{
					printer.appendLineString("Miejsce dostawy: ", BluetoothPrinter.TEXT_ALIGN_LEFT);
					printer.appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
					printer.appendLineString(
							cursor.getString(10) + " "//nazwa
									+ cursor.getString(11) + " "// kod
									+ cursor.getString(12) + " "//miasto
									+ cursor.getString(13),		 //  ulica
							BluetoothPrinter.TEXT_ALIGN_CENTER);
				}
			}
			cursor.close();
			printer.appendCode(PrinterCodes.CODE_CARRIAGE_RETURN);
			printer.appendCode(PrinterCodes.CODE_LINE_FEED);

			// The flag rabatFaktura decides whether the NETTO-RABAT and RABAT headings are
			// printed, matching the flag passed with each row.
			printer.naglowekPozycjiNaDokumencieHeader("LP", "NAZWA", "ILOŚĆ + JM", "CENA NETTO", "WARTOŚĆ NETTO", "% VAT", "KWOTA VAT", "WARTOŚĆ BRUTTO", rabatFaktura, "NETTO-RABAT", "RABAT");

			// Rows come newest first (_idOrder descending), so LP 1 belongs to the item with the
			// highest id.
			cursor = dbase.rawQuery("SELECT order_nazwa_id "//0
					+ " , order_nazwa"//1
					+ " ,order_opis "//2
					+ ", order_foto "//3
					+ ", order_cena_pozycja_nowa "//4
					+ ",order_ilosc "//5
					+ ", order_stawka_vat "//6
					+ ",_idOrder "//7
					+ ",order_cena_pozycja_nowa_mnoznik"//8
					+ " ,order_kwota_vat"//9
					+ " ,order_jm"//10
					+ " ,order_procent_rabat"//11
					+ " ,order_netto_po_rabacie"//12
					+ " FROM tabela_order WHERE order_numer_header = " + number_order_doc + " ORDER BY _idOrder DESC ");
			if (cursor.moveToFirst())
			{
				do
				{
					lp = lp + 1;
					// Amounts are stored as text and parsed here; column 8 is the value printed
					// under WARTOŚĆ NETTO, column 9 the VAT amount and column 4 the unit net
					// price.
					double order_cena_pozycja_nowa_mnoznik = Double.parseDouble(cursor.getString(8));
					double kwota_vat = Double.parseDouble(cursor.getString(9));
					double pozycja_nastawka_cena = Double.parseDouble(cursor.getString(4));


					String kwotaNettoRabat = cursor.getString(8);
					// Gross is net value plus VAT, for example 100.00 + 23.00 = 123.00.
					double suma_brutto = order_cena_pozycja_nowa_mnoznik + kwota_vat;
					double kwotaNetto = Double.parseDouble(kwotaNettoRabat);

					// The net after discount falls back to the unit net price unless discounts are
					// shown and column 12 is non-empty.
					double nettoPoRabacie = pozycja_nastawka_cena;
					if( rabatFaktura && !TextUtils.isEmpty(cursor.getString(12)))
						nettoPoRabacie = Double.parseDouble(cursor.getString(12));

					printer.pozycjaNaDokumencieDane(String.valueOf(lp)//lp
							, cursor.getString(1)//nazwa
							, cursor.getString(10)//jm
							, null
							, cursor.getString(5)//ilosc
							, numberFormatDutch.format(pozycja_nastawka_cena)//cena netto
							, numberFormatDutch.format(kwotaNetto)//wartosc netto
							, cursor.getString(6) + "%"//stawka vat
							, numberFormatDutch.format(kwota_vat)//  wartosc vat
							, numberFormatDutch.format(suma_brutto)
							, rabatFaktura
							, cursor.getString(11) + "%"//rabat
							, numberFormatDutch.format(nettoPoRabacie)  //netto po rabacie
					);

				}
				while (cursor.moveToNext());
			}
			cursor.close();
			printer.podsumowaniePozycjiNaDokumencie();

			// --------------------------------------------------------------------------------------------------------------------------------

			//Podsumowanie dokumentu poczatek
			//----------------- Przygotowanie podsumowania dla kazdej stawki VAT ---------------

			printer.podsumowanieDokumentu();
			printer.podsumowanieDokumentu("VAT", "WARTOŚĆ NETTO", "KWOTA VAT", "WARTOŚĆ BRUTTO", true);

			// Net totals are summed separately for the 23, 8, 5 and 0 rates; SUM gives NULL when
			// no item has that rate, and TextUtils.isEmpty also catches null, so the total stays
			// 0.0.
			double total23 = 0.0;
			this.dbase.open();
			cursor = dbase.rawQuery("SELECT SUM(order_kwota_vat), SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order where order_stawka_vat = 23 AND order_numer_header = " + number_order_doc);
			if (cursor.moveToFirst())
			{
				if(!TextUtils.isEmpty(cursor.getString(1)))
				total23 = Double.parseDouble(cursor.getString(1));
			}
			cursor.close();

			// 8%
			double total8 = 0.0;
			cursor = dbase.rawQuery("SELECT SUM(order_kwota_vat), SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order where order_stawka_vat = 8 AND order_numer_header = " + number_order_doc);
			if (cursor.moveToFirst())
			{
				if(!TextUtils.isEmpty(cursor.getString(1)))
				total8 = Double.parseDouble(cursor.getString(1));
			}
			cursor.close();
			//// ---------------- 5% -------------------------
			double total5 = 0.0;
			cursor = dbase.rawQuery("SELECT SUM(order_kwota_vat), SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order where order_stawka_vat = 5 AND order_numer_header = " + number_order_doc);
			if (cursor.moveToFirst())
			{
				if(!TextUtils.isEmpty(cursor.getString(1)))
				total5 = Double.parseDouble(cursor.getString(1));
			}
			cursor.close();
			//// ----------------- 0% -------------------------
			double total0 = 0.0;
			cursor = dbase.rawQuery("SELECT SUM(order_kwota_vat), SUM(order_cena_pozycja_nowa_mnoznik) FROM tabela_order where order_stawka_vat = 0 AND order_numer_header = " + number_order_doc);
			if (cursor.moveToFirst())
			{
				if(!TextUtils.isEmpty(cursor.getString(1)))
				total0 = Double.parseDouble(cursor.getString(1));
			}
			cursor.close();
			//// ---- ------------- 0% End --------------

			//Suma vat dla kazdej stawki
			dbase.close();

			double total_vat_23 = 0.0;
			double total_vat_8 = 0.0;
			double total_vat_5 = 0.0;
			double total_vat_0 = 0.0;

			this.dbase.open();
			// One summary row is printed for each distinct rate on the order; a rate other than
			// 23, 8, 5 or 0 gets no row.
			cursor = dbase.rawQuery("SELECT DISTINCT order_stawka_vat FROM " + "tabela_order WHERE order_numer_header = " + number_order_doc + " ORDER BY _idOrder DESC");

			if (cursor.moveToFirst())
			{
				do
				{

					if ((cursor.getString(0).equals("23")))
					{
						// Each rate is passed to BaseUtils both as a percent and as a factor of 1
						// plus rate/100, for example 23 and 1.23.
						printer.podsumowanieDokumentu("23.00%"
								, String.valueOf(BaseUtils.price_show(total23))
								, String.valueOf(BaseUtils.suma_vat(total23, 23))
								, String.valueOf(BaseUtils.kwota_brutto(total23, 1.23)), false);

					}
					else if ((cursor.getString(0).equals("8")))
					{
						printer.podsumowanieDokumentu("8.00%"
								, String.valueOf(BaseUtils.price_show(total8))
								, String.valueOf(BaseUtils.suma_vat(total8, 8))
								, String.valueOf(BaseUtils.kwota_brutto(total8, 1.08)), false);
					}
					else if ((cursor.getString(0).equals("5")))
					{
						printer.podsumowanieDokumentu("5.00%",
								String.valueOf(BaseUtils.price_show(total5)),
								String.valueOf(BaseUtils.suma_vat(total5, 5)),
								String.valueOf(BaseUtils.kwota_brutto(total5, 1.05)), false);
					}
					else if ((cursor.getString(0).equals("0")))
					{
						printer.podsumowanieDokumentu("0.00%", String.valueOf(BaseUtils.price_show(total0)), String.valueOf(BaseUtils.suma_vat(total0, 0)), String.valueOf(BaseUtils.kwota_brutto(total0, 1.0)), false);
					}

					// These four sums are recomputed with the same inputs on every pass, so they
					// hold the per-rate VAT after the loop, or 0.0 if the order has no items.
					total_vat_23 = Double.parseDouble(String.valueOf(BaseUtils.suma_vat(total23, 23)));
					total_vat_8 = Double.parseDouble(String.valueOf(BaseUtils.suma_vat(total8, 8)));
					total_vat_5 = Double.parseDouble(String.valueOf(BaseUtils.suma_vat(total5, 5)));
					total_vat_0 = Double.parseDouble(String.valueOf(BaseUtils.suma_vat(total0, 0)));

				}
				while (cursor.moveToNext());
			}
			// The invoice VAT total is the sum of the per-rate VAT values, not the sum of the VAT
			// stored on each item.
			double total_kwota_vat = total_vat_23 + total_vat_8 + total_vat_5 + total_vat_0;
			cursor.close();
			//INfo do platnosci

			String info = BaseUtils.dataNow();
			//Suma total z oplat
			dbase.close();
			dbase.open();

			// The payment row is joined with the order items, so no row matches when the order has
			// no items and the totals block is skipped.
			cursor = dbase.rawQuery("SELECT SUM(t2.order_kwota_vat) "//0
					+ " ,t1.order_pay_header_kwota_bazowa"//1
					+ " ,t1.order_pay_header_kwota_bazowa_netto"//2
					+ " ,t1.order_pay_header_forma_platnosci"//3
					+ " ,t1.order_pay_header_data_zaplaty_gotowka"//4 gotowka
					+ " ,t1.order_pay_header_data_zaplaty_przelew"//5 przelew
					+ " ,t1.order_pay_header_data_zaplaty_karta"//6 karta
					+ " FROM tabela_order_header_pay AS t1, tabela_order AS t2"
					+ "   WHERE t1.order_pay_header_numer_zamowienia = t2.order_numer_header AND "
					+ " t1.order_pay_header_numer_zamowienia = " + number_order_doc);

			if (cursor.moveToFirst())
			{

				// Column 2 is the net base amount stored on the payment header and is used as the
				// invoice net total.
				double kwota_carlkowita_netto = Double.parseDouble(cursor.getString(2));
				String forma_platnosci_txt = null;

				// Payment form 0 is cash, 1 is transfer and 2 is card, each with its own due-date
				// column; any other value leaves the form text null and the due date as the
				// current date from dataNow.
				switch (cursor.getInt(3))
				{
					case 0:
						forma_platnosci_txt = context.getString(R.string.gotowka);
						info = cursor.getString(4);
						break;
					case 1:
						forma_platnosci_txt = context.getString(R.string.przelew);
						info = cursor.getString(5);

						break;
					case 2:
						forma_platnosci_txt = context.getString(R.string.karta);
						info = cursor.getString(6);

						break;
				}


				String netto_razem = numberFormatDutch.format(kwota_carlkowita_netto);
				String totla_kwota_vat = numberFormatDutch.format(total_kwota_vat);
				// Gross total is the stored net plus the summed VAT, for example 200.00 + 46.00 =
				// 246.00; the same sum is written out in words below.
				String totla_brutto = numberFormatDutch.format((kwota_carlkowita_netto + total_kwota_vat));

				printer.podsumowanieDokumentu("RAZEM", netto_razem, totla_kwota_vat, totla_brutto);

				printer.podsumowanieDokumentu("NALEŻNOŚĆ"
						, totla_brutto
						, slownie.procKwotaSlownie(kwota_carlkowita_netto + total_kwota_vat)
						, ""
						, ""
						, "odbierający"
						, "Nazwisko"
						, "wystawiający"
						, "Nazwisko"
						, "Termin zapłaty"
						, info
						, "Sposób zapłaty"
						, forma_platnosci_txt);


			}
			cursor.close();

			dbase.close();
			printer.appendCode(PrinterCodes.CODE_FORM_FEED);
			// The buffer is fully built in both cases; without the stored Bluetooth status it is
			// not sent and only a toast appears.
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

	private String convertToFormat(double amount)
	{
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(amount);
	}
}
