/*
 * Turns an amount into Polish words for printing. procKwotaSlownie rounds the amount to grosze and
 * splits it into złote and grosze. liczba spells a whole number in groups of three digits, and
 * setki spells each group. forma picks the singular, few or many form of a word. dopisz joins the
 * words with single spaces.
 */
package com.selvilix.handlowiec.InvoiceNew;

/**
 * Kwota słownie: złote i grosze słowami, z polskimi formami liczby mnogiej, rozdzielone
 * pojedynczymi spacjami (sterowniki drukarek łamią wiersze na spacjach).
 */
public class Slownie {

    /**
     * Index 0 is empty in this table and the two below; dopisz drops empty words, so a zero digit
     * adds no word and no space.
     */
    private static final String[] JEDNOSTKI = {"", "jeden", "dwa", "trzy", "cztery", "pięć", "sześć", "siedem", "osiem", "dziewięć"};
    private static final String[] NASTKI = {"dziesięć", "jedenaście", "dwanaście", "trzynaście", "czternaście", "piętnaście", "szesnaście", "siedemnaście", "osiemnaście", "dziewiętnaście"};
    private static final String[] DZIESIATKI = {"", "dziesięć", "dwadzieścia", "trzydzieści", "czterdzieści", "pięćdziesiąt", "sześćdziesiąt", "siedemdziesiąt", "osiemdziesiąt", "dziewięćdziesiąt"};
    private static final String[] SETKI = {"", "sto", "dwieście", "trzysta", "czterysta", "pięćset", "sześćset", "siedemset", "osiemset", "dziewięćset"};
    // Formy: jeden, dwa-cztery, pięć i więcej
    private static final String[][] RZEDY = {
            {"", "", ""},
            {"tysiąc", "tysiące", "tysięcy"},
            {"milion", "miliony", "milionów"},
            {"miliard", "miliardy", "miliardów"}};

    /**
     * Example: 12.60 becomes 1260 grosze, so 12 złote and 60 grosze, giving "dwanaście złotych
     * sześćdziesiąt groszy"; 144.00 gives "sto czterdzieści cztery złote zero groszy".
     */
    public static String procKwotaSlownie(double kwota) {
        // Rounding to whole grosze first keeps binary fractions such as 12.6*100 = 1259.999… from
        // losing a grosz.
        long grosze = Math.round(kwota * 100);
        long zlote = grosze / 100;
        grosze = grosze % 100;
        return liczba(zlote) + " " + forma(zlote, "złoty", "złote", "złotych")
                + " " + liczba(grosze) + " " + forma(grosze, "grosz", "grosze", "groszy");
    }

    private static String liczba(long n) {
        if (n == 0) return "zero";
        StringBuilder wynik = new StringBuilder();
        // Runs from the largest order down. For 2 001 000 it writes "dwa miliony" and then
        // "tysiąc", and the zero units group adds nothing.
        for (int rzad = RZEDY.length - 1; rzad >= 0; rzad--) {
            long potega = (long) Math.pow(1000, rzad);
            int grupa = (int) (n / potega % 1000);
            if (grupa == 0) continue;
            // "tysiąc", "milion" bez "jeden"
            if (!(grupa == 1 && rzad > 0)) dopisz(wynik, setki(grupa));
            if (rzad > 0) dopisz(wynik, forma(grupa, RZEDY[rzad][0], RZEDY[rzad][1], RZEDY[rzad][2]));
        }
        return wynik.toString();
    }

    private static String setki(int n) {
        // n is below 1000 because liczba takes each group modulo 1000, so n / 100 stays inside
        // SETKI.
        StringBuilder wynik = new StringBuilder(SETKI[n / 100]);
        int reszta = n % 100;
        // 10–19 have their own words, so the tens and units tables are used only outside that
        // range.
        if (reszta >= 10 && reszta < 20) {
            dopisz(wynik, NASTKI[reszta - 10]);
        } else {
            dopisz(wynik, DZIESIATKI[reszta / 10]);
            dopisz(wynik, JEDNOSTKI[reszta % 10]);
        }
        return wynik.toString();
    }

    private static String forma(long n, String jeden, String kilka, String wiele) {
        if (n == 1) return jeden;
        long j = n % 10, d = n % 100;
        // Endings 2–4 take the "few" form unless the last two digits are 12–14: 22 gives
        // "tysiące", 12 gives "tysięcy", and 21 gives the "many" form.
        return j >= 2 && j <= 4 && (d < 12 || d > 14) ? kilka : wiele;
    }

    private static void dopisz(StringBuilder sb, String slowo) {
        if (slowo.isEmpty()) return;
        if (sb.length() > 0) sb.append(' ');
        sb.append(slowo);
    }
}
