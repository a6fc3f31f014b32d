/*
 * Gathers static helpers for an Android app that issues invoices: typed reads and writes in the
 * default SharedPreferences, current-date strings, two-decimal BigDecimal amounts, email and share
 * intents for generated files, and snackbars, dialogs and notifications. Generated files live in a
 * folder named by the app_name string on external storage, with backup, invoice, wz and kp
 * subfolders made by createDir; the send and share methods rebuild those same paths and turn each
 * file into a content URI through the app's FileProvider authority. The amount helpers start from
 * new BigDecimal(double), so they round the exact binary value of the double, not its printed
 * decimal form. All preference helpers share one store, so a key saved by one typed save must be
 * read back with the load of the same type.
 */
package com.selvilix.handlowiec;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Has only static members apart from the nested Money type, so callers use it without creating an
 * instance.
 */
public class BaseUtils {
/**
 * Holds an amount together with its currency, with the amount's scale fixed at construction to the
 * currency's usual number of decimal places. It has no setters.
 */
public static class Money
{
    /**
     * Builds a US dollar value rounded to two places with HALF_EVEN; for example, dollars(new
     * BigDecimal("1.005")) holds 1.00 and dollars(new BigDecimal("1.015")) holds 1.02, because
     * ties go to the even last digit.
     */
    public static Money dollars(BigDecimal amount) {return new Money(amount, USD);}

    /**
     * Created once when the class loads; Currency.getInstance returns one shared instance per ISO
     * code.
     */
    private static final Currency USD = Currency.getInstance("USD");
    private BigDecimal amount;
    private Currency currency;
    /** for internal rounding operations. */
    private static final RoundingMode DEFAULT_ROUNDING = RoundingMode.HALF_EVEN;

    /**
     * Package-private, so code outside this package can only get a Money through dollars.
     */
    Money(BigDecimal amount, Currency currency) { this(amount, currency, DEFAULT_ROUNDING);}

    /**
     * The rounding mode decides only how surplus digits are dropped when the amount has more
     * decimals than the currency uses; an amount with fewer decimals is padded with zeros, so 5
     * becomes 5.00 for a two-digit currency.
     */
    Money(BigDecimal amount, Currency currency, RoundingMode rounding)
    {
        this.amount = amount;
        this.currency = currency;
        // setScale returns a new BigDecimal, so the caller's object is left as it was.
        this.amount = amount.setScale(currency.getDefaultFractionDigits(), rounding);
    }

    public BigDecimal getAmount() {return amount;}

    public Currency getCurrency(){ return currency;
    }

    /**
     * The symbol comes from the default locale, so the same value can print with a different
     * symbol on devices set to different locales; the amount part is the BigDecimal's own
     * toString, such as 12.50.
     */
    @Override
    public String toString() { return getCurrency().getSymbol() + " " + getAmount();
    }
    /**
     * Same as toString() except that the currency symbol is looked up for the given locale.
     */
    public String toString(Locale locale)
    {
        return getCurrency().getSymbol(locale) + " " + getAmount();
    }
}


    /**
     * Returns Date.toString() of the current time, which uses the default time zone and the fixed
     * English day and month abbreviations of that method, not a localized pattern.
     */
    public static String getFullDate() {
        String dateString = null;
        Date date = Calendar.getInstance().getTime();
        dateString = String.valueOf(date);
        return dateString;

    };



    public static NumberFormat getSymbolWaluty() {
        Locale us = new Locale("en", "GB"); // en

        NumberFormat usFormat = NumberFormat.getCurrencyInstance(us);

        return null;

    }


    public static String fromCalendar() {
        Calendar calendar;
        String dateString = null;
        calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // The pattern gives a four-digit year, a two-digit month and a two-digit day separated by
        // slashes, in the device's default time zone.
        dateString = new SimpleDateFormat("yyyy/MM/dd").format(date);
        return dateString;
    }

    /**
     * Returns only the four-digit current year as text, in the default time zone.
     */
    public static String invoiceYear() {
        Calendar calendar;
        String dateString = null;
        calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        dateString = new SimpleDateFormat("yyyy").format(date);
        return dateString;
    }

    /**
     * Returns the current date as yyyy-MM-dd in the default time zone; the result does not include
     * the time of day.
     */
    public static String dataNow() {
        String retour = null;
        String nowTime = null;
        String nowDate = null;
        long Date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        nowTime = sdf.format(Date);
        nowDate = sdfDate.format(Date);
        retour = (nowDate);
        return retour;
    }

    /**
     * Closes the soft keyboard for the view that has focus; the context must be an Activity.
     */
    public static void hideKeyboard(Context contex) {
        // Any failure, such as a context that is not an Activity or an activity with no focused
        // view, ends up in the empty catch, so the call then does nothing.
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    contex.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((Activity) contex).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the stored int for the key, or the given default when the key is absent; the result
     * is boxed into an Integer.
     */
    public static final Integer loadPreferncjeLicznik(Context contex, String
            nazwa_klucza, int wartosc_domyslna) {
        int v1;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        v1 = prefs.getInt(nazwa_klucza, wartosc_domyslna);
        return v1;
    }


    public static void savePrefPreferencjeLicznik(Context contex, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        // commit writes to disk synchronously and returns whether it succeeded; that result is
        // ignored here.
        edit.commit();
    }

    /**
     * Returns the stored string for the key, or the given default when the key is absent.
     */
    public static String loadPreferncjeNumerKp(Context contex, String
            nazwa_klucza, String wartosc_domyslna) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        return prefs.getString(nazwa_klucza, wartosc_domyslna);
    }

    public static void savePrefPreferencjeNumerKp(Context contex, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // apply, unlike the commit used by the other savers, returns at once and writes to disk in
        // the background; the new value is still visible to later reads in this process straight
        // away.
        edit.apply();
    }

    /**
     * Stores a boolean; the Rabat, BtStatus, Access and ApiStatus savers below do exactly the
     * same, so only the key the caller passes keeps their values apart.
     */
    public static void savePrefPreferencjeWzBezCen(Context contex, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Reading a key that was stored with a different type, such as a string, makes
     * SharedPreferences throw ClassCastException, so each key must stay with one type.
     */
    public static final boolean loadPreferncjeWzBezCen(Context contex, String
            nazwa_klucza, boolean wartosc_domyslna) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        return prefs.getBoolean(nazwa_klucza, wartosc_domyslna);
    }

    public static void savePrefPreferencjeRabat(Context contex, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static final boolean loadPreferncjeRabat(Context contex, String
            nazwa_klucza, boolean wartosc_domyslna) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        return prefs.getBoolean(nazwa_klucza, wartosc_domyslna);
    }

    /**
     * General string reader; localeWaluta uses it for the "locale" key.
     */
    public static final String loadPreferncje(Context contex, String
            nazwa_klucza, String wartosc_domyslna) {
        String v1;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        v1 = prefs.getString(nazwa_klucza, wartosc_domyslna);
        return v1;
    }

    public static void savePrefPreferencje(Context contex, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }


    /**
     * Has no matching save method of its own; any boolean saver writing the same key feeds it,
     * since they all share one store.
     */
    public static final boolean loadPreferncjeBt(Context contex, String
            nazwa_klucza, boolean wartosc_domyslna) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        return prefs.getBoolean(nazwa_klucza, wartosc_domyslna);
    }


    public static final boolean loadPreferncjeAccess(Context contex, String
            nazwa_klucza, boolean wartosc_domyslna) {
        boolean v1;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        v1 = prefs.getBoolean(nazwa_klucza, wartosc_domyslna);
        return v1;
    }

    public static void savePreferencjeBtStatus(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static final boolean loadPreferncBtStatus(Context contex, String
            nazwa_klucza, boolean wartosc_domyslna) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        return prefs.getBoolean(nazwa_klucza, wartosc_domyslna);
    }

    public static void savePreferencjeAccess(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    //status API
    public static final boolean loadPreferenceApiStatus(Context contex, String
            nazwa_klucza, boolean wartosc_domyslna) {
        boolean v1;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contex.
                getApplicationContext());
        v1 = prefs.getBoolean(nazwa_klucza, wartosc_domyslna);
        return v1;
    }

    public static void savePreferenceApiStatus(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    //end of API
    public static Locale localeWaluta(Context context) {
        Locale locale;
        String localeString = loadPreferncje(context, "locale", "en_GB");
        // Split the string and create a Locale object with the separated data
        String localeSplit[] = localeString.split("_");
        // Only the first two parts are used: "pl_PL" gives Locale("pl", "PL"), and anything after
        // a second underscore is ignored. A value with no underscore makes localeSplit[1] throw
        // ArrayIndexOutOfBoundsException.
        locale = new Locale(localeSplit[0], localeSplit[1]);

        return locale;

    }

    /**
     * Same parsing as localeWaluta, but the text comes from the caller, such as a locale stored
     * with an invoice, instead of from preferences.
     */
    public static Locale localeWalutaFaktura(Context context, String localeString) {
        Locale locale;
        String localeSplit[] = localeString.split("_");
        locale = new Locale(localeSplit[0], localeSplit[1]);

        return locale;
    }

    /**
     * Metoda, zapisywanie kwoty wraz z dokładnością na dwa miejsca po przecinku
     *
     * @param kwota_do_bazy kwota do zaokrąglenia
     * @return kwota z dokładnością do dwóch miejsc po przecinku
     */
    public static BigDecimal kwota_do_bazy_do_obliczen(double kwota_do_bazy) {

        // The double's exact binary value is kept: 0.125 is exactly representable and rounds to
        // 0.12 under HALF_EVEN, while 0.135 is stored just above 0.135 and so rounds to 0.14.
        BigDecimal kwota = new BigDecimal(kwota_do_bazy);
        BigDecimal scale = kwota.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        return scale;
    }

    public static BigDecimal price_show(double price) {

        // Rounding is identical to kwota_do_bazy_do_obliczen; the result always has scale 2, so
        // 7.0 shows as 7.00.
        BigDecimal decimalPrice = new BigDecimal(price);

        return decimalPrice.setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Multiplies quantity by price and rounds the product to two places.
     */
    public static BigDecimal kwota_brutto(double quantity, double price) {

        BigDecimal quantity1 = new BigDecimal(quantity);
        BigDecimal cena1 = new BigDecimal(price);
        // Only the quantity is rounded before the multiplication; the price keeps its full binary
        // expansion, which is why the result is rounded again at the end.
        BigDecimal first_round = quantity1.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        BigDecimal brakuje = first_round.multiply(cena1);
        // Worked case: quantity 1.5 and price 3.3 give 1.50 × 3.29999999999999982236… =
        // 4.94999999999999973…, which rounds to 4.95.
        BigDecimal show = brakuje.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        return show;
    }


    public static BigDecimal suma_vat(double value, int vats) {
        BigDecimal value_bigdecimal = new BigDecimal(value);// wartosc 1002,7
        BigDecimal first_round = value_bigdecimal.setScale(2, BigDecimal.ROUND_HALF_EVEN);//1002,70
        BigDecimal vats_decimal = new BigDecimal(vats); //int 23 przez 100 = 0.23
        // Dividing by 100 always gives a terminating decimal, so divide without a MathContext
        // cannot throw here for any int rate.
        BigDecimal result = vats_decimal.divide(new BigDecimal(100));
        BigDecimal result2 = first_round.multiply(result);//1002,70 * 0.23 =230,62
        BigDecimal result3 = result2.setScale(2, BigDecimal.ROUND_HALF_EVEN);//230,62
        return result3;
    }

    /**
     * Metoda formatująca kwotę na dwa miejsca po przecinku
     */
    public static String suma_bruttodecimal(double value) {
        // Produces the two-decimal text of an amount, for example 3.456 → "3.46".
        BigDecimal kwota = new BigDecimal(value);
        BigDecimal kwota1 = kwota.setScale(2, BigDecimal.ROUND_HALF_EVEN);

        // A BigDecimal with scale 2 always prints in plain notation, so the string never uses an
        // exponent.
        return kwota1 + "";
    }


    /**
     * Returns the versionName of this app's package, or null if the package lookup fails, since
     * the exception is only printed.
     */
    public static String getApplicationVersionNumber(Context ctx) {
        PackageInfo packageInfo = null;
        String versionNumber = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionNumber = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNumber;
    }

    /**
     * Attaches the file as a content URI of the app's FileProvider, which the mail app may read:
     * the URI also goes in the clip data, where the read grant applies.
     */
    private static void attachFile(Context context, Intent intent, File file) {
        // FileProvider only maps files that lie under a path configured for this authority; for
        // any other file getUriForFile throws IllegalArgumentException, which the callers' catch
        // blocks absorb.
        Uri uri = FileProvider.getUriForFile(context, "com.selvilix.handlowiec.provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    // wysyłanie maila z kopią programu
    public static void sendBackupEmail(Context context, String email_user) {
        try {
            File file = null;
            Intent localIntent = null;
            String version = getApplicationVersionNumber(context);

            // This is the backup folder that createDir makes.
            String path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/backup";
            file = new File(path, "handlowiec.db");
            localIntent = new Intent(Intent.ACTION_SENDTO);
            localIntent.setType("text/plain");

            String message = "Drogi kliencie," + "\n\n" + "Kopia programu Mobilny Handlowiec" + " \n\nWersja programu : " + version + "\n\n" + "Data archiwum:\t" + dataNowReport() + "\n\n";

            localIntent.putExtra(Intent.EXTRA_SUBJECT, "Mobilny Handlowiec kopia programu");
            attachFile(context, localIntent, file);
            localIntent.putExtra(Intent.EXTRA_TEXT, message);
            // setData also clears the text/plain type set earlier, so the activity is chosen by
            // the mailto scheme of ACTION_SENDTO.
            localIntent.setData(Uri.parse("mailto:" + email_user));
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(localIntent);

        } catch (Exception e) {
            // Failures, such as no app able to handle the mailto intent, are only printed and
            // nothing is shown to the user.
            System.out.println("is exception raises during sending mail" + e);
        }

    }


    //wysylanie pdf
    public static void sendViaEmail(Context context, int number, String email_sender, double version, String phone, String
            doctitle, String email_user, int type, String year) {
        File file = null;
        Intent localIntent = null;


        try {
            switch (type) {
                case 0: //faktura
                    String path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/invoice";
                    // Worked case: number 17 with type 0 points at <external
                    // storage>/<app_name>/invoice/Invoice_17.pdf; cases 1 and 2 follow the same
                    // pattern with the wz/WZ_ and kp/KP_ names.
                    file = new File(path, "Invoice_" + number + ".pdf");
                    localIntent = new Intent(Intent.ACTION_SENDTO);
                    localIntent.setType("text/plain");

                    // Only the invoice body adds "/" and the year after the number; the WZ body
                    // has the title and number, and the KP body has the number alone.
                    String message = "Drogi kliencie," + "\n\n" + "Wygenerowaliśmy dla ciebie fakturę w formacie PDF" + " \n\n" + "Faktura numer:\t" + doctitle + number + "/" + year
                            + "\n\n" + "Z poważaniem," + "\n\n\n" + email_sender + "\n\n" + "T: " + phone;
                    localIntent.putExtra(Intent.EXTRA_SUBJECT, email_sender + " " + doctitle + " Dokument numer :" + number);
                    attachFile(context, localIntent, file);
                    localIntent.putExtra(Intent.EXTRA_TEXT, message);
                    localIntent.setData(Uri.parse("mailto:" + email_user));
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(localIntent);
                    break;
                case 1: // WZ
                    String WZpath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/wz";
                    file = new File(WZpath, "WZ_" + number + ".pdf");
                    localIntent = new Intent(Intent.ACTION_SENDTO);
                    localIntent.setType("text/plain");

                    String message2 = "Drogi kliencie," + "\n\n" + "Wygenerowaliśmy dla ciebie WZ w formacie PDF" + " \n\n" + "WZ numer:\t" + doctitle + number
                            + "\n\n" + "Z poważaniem," + "\n\n\n" + email_sender + "\n\n" + "T: " + phone;
                    localIntent.putExtra(Intent.EXTRA_SUBJECT, email_sender + " " + doctitle + " Dokument numer :" + number);
                    attachFile(context, localIntent, file);
                    localIntent.putExtra(Intent.EXTRA_TEXT, message2);
                    localIntent.setData(Uri.parse("mailto:" + email_user));
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(localIntent);
                    break;
                case 2: //KP
                    String KPpath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/kp";
                    file = new File(KPpath, "KP_" + number + ".pdf");
                    localIntent = new Intent(Intent.ACTION_SENDTO);
                    localIntent.setType("text/plain");

                    String message3 = "Drogi kliencie," + "\n\n" + "Wygenerowaliśmy dla ciebie KP w formacie PDF" + " \n\n" + "KP numer:\t" + number
                            + "\n\n" + "Z poważaniem," + "\n\n\n" + email_sender + "\n\n" + "T: " + phone;
                    localIntent.putExtra(Intent.EXTRA_SUBJECT, email_sender + " " + doctitle + " Dokument numer :" + number);
                    attachFile(context, localIntent, file);
                    localIntent.putExtra(Intent.EXTRA_TEXT, message3);
                    localIntent.setData(Uri.parse("mailto:" + email_user));
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(localIntent);
                    break;


            }
        } catch (Exception e) {
            System.out.println("is exception raises during sending mail" + e);
        }
    }


    /**
     * Metoda do obslugi udostepniania raportu pdf przez inne aplikacje
     */
    public static void sharePDF(Context context, int number, int type) {
        // Shares an already generated PDF through any app that accepts ACTION_SEND, using the same
        // type-to-folder mapping as sendViaEmail.
        File file = null;

        switch (type) {
            case 0: //faktura
                String path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/invoice";
                file = new File(path, "Invoice_" + number + ".pdf");
                break;
            case 1: // WZ
                String WZpath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/wz";
                file = new File(WZpath, "WZ_" + number + ".pdf");
                break;
            case 2: //KP
                String KPpath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/kp";
                file = new File(KPpath, "KP_" + number + ".pdf");
                break;


        }

        // With a type other than 0, 1 or 2, file is still null when it reaches getUriForFile
        // inside this try, so the failure is caught and the error toast is shown.
        try {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("application/pdf");
            Uri uri = FileProvider.getUriForFile(context, "com.selvilix.handlowiec.provider", file);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            // setFlags replaces any flags already set; the new-task flag is needed because the
            // activity is started from the application context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(i);
        } catch (Exception e) {
            Log.i("Error : ", " :" + e.getMessage());
            Toast.makeText(context, "Error: Cannot open or share created PDF report.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a CSV report named from a type prefix plus today_date, for example type 1 with
     * today_date D gives sale_quantity_D.csv in the csv folder.
     */
    public static void shareCSV(Context context, String today_date, int type) {
        File file = null;
        String name = "empty";
        String path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/csv";
        switch (type) {
            case 0: //raport faktur
                name = "invoice_";
                break;
            case 1: //raport sum ilosci
                name = "sale_quantity_";
                // Any other type keeps the "empty" prefix, so the name becomes emptyD.csv for
                // today_date D.
                break;
        }
        file = new File(path, name + "" + today_date + ".csv");
        try {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("application/*");
            Uri uri = FileProvider.getUriForFile(context, "com.selvilix.handlowiec.provider", file);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The error toast below reports every failure, including a file outside the provider's
            // configured paths.
            context.getApplicationContext().startActivity(i);
        } catch (Exception e) {
            Log.i("Error : ", " :" + e.getMessage());
            Toast.makeText(context, "Error: Cannot open or share created CSV report.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The three snackbar helpers differ only in background color and duration: this one is short,
     * while showSnackBarNote and snackTypeOK stay up for the long duration.
     */
    public static void showSnackBar(View view, String val) {

        Snackbar snackbar = Snackbar
                .make(view, val, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#FFCC0000"));
        // snackbar_text is the id of the Material snackbar's message view; recoloring it keeps the
        // text readable on the custom background.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();

    }

    public static void showSnackBarNote(View view, String val) {

        Snackbar snackbar = Snackbar
                .make(view, val, Snackbar.LENGTH_LONG);
        View convertview = snackbar.getView();
        convertview.setBackgroundColor(Color.parseColor("#f57f17"));
        TextView textView = (TextView) convertview.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Posts a notification that opens MainActivity when tapped and removes itself because of
     * setAutoCancel.
     */
    public static void showNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call,
        // updating its extras instead of making a new one.
        PendingIntent pintent = PendingIntent.getActivity(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from Android O on; on older versions the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            // Creating a channel whose id already exists does not make a duplicate, so calling
            // this on every notification is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pintent)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        Notification notification = mBuilder.build();

        // The fixed id 1 means each new notification replaces the one shown before instead of
        // stacking up.
        notificationManager.notify(1, notification);
    }

    /**
     * Makes the app's root folder on external storage and its backup, invoice, wz and kp
     * subfolders.
     */
    public static void createDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name)); // katalog główny aplikacji
        File backup_dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/backup");
        File invoice_dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/invoice");
        File wz_dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/wz");
        File kp_dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/kp");

        // If any one folder is missing, all five mkdir calls run; mkdir on a folder that already
        // exists just returns false.
        if (!dir.exists() || !backup_dir.exists() || !invoice_dir.exists() || !wz_dir.exists() || !kp_dir.exists()) {
            // The root must come first, because mkdir does not create missing parent folders and
            // the subfolders would fail without it.
            dir.mkdir();
            backup_dir.mkdir();
            invoice_dir.mkdir();
            wz_dir.mkdir();
            kp_dir.mkdir();
        }
    }


    /**
     * Pobranie unikalnego id urządzenia, korzystajac z systemowej metody
     */

    public static String getnumberAndroid(Context context) {
        // Returns the system's ANDROID_ID value for this device.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return android_id;
    }

    /**
     * Okno dialogowe z przyciskami potwierdzenia i anulowania
     */

    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        // A null listener for either button still closes the dialog when that button is pressed.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.potwierdz), confirm)
                .setNegativeButton(context.getString(R.string.btn_cancel), cancel)
                .create()
                .show();
    }

    /**
     * data w raporcie
     */
    public static String dataNowReport() {
        String retour = null;
        String nowTime = null;
        String nowDate = null;
        long Date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        nowTime = sdf.format(Date);
        nowDate = sdfDate.format(Date);
        retour = (nowDate);
        return retour;
    }

    /**
     * Metoda sprawdzająca stan aktywności połączenia z internetem
     * @param context
     * @return true or false jesli nie ma internetu
     */

    public
    static boolean isConnected(Context context) {
        // Stays false unless an active network is found, so a missing service, a null network or
        // an exception all give false.
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // The active network must be both available and connected; a network that is still
            // connecting counts as offline.
            if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return result;
    }

    /**
     * Snackbar z potwierdzeniem
     * @param view
     * @param val
     */
    public static void snackTypeOK(View view, String val) {

        Snackbar snackbar = Snackbar
                .make(view, val, Snackbar.LENGTH_LONG);
        View convertview = snackbar.getView();
        convertview.setBackgroundColor(Color.parseColor("#006064"));
        TextView textView = (TextView) convertview.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();

    }

    /**
     * Testowanie
     */

    public static int testing()
    {
        return 25;
    }




}
