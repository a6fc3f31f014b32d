/*
 * Checks Slownie.procKwotaSlownie, which turns a złoty amount held as a double into Polish words
 * for złote and grosze. Fixed amounts cover each plural form, the thousand and million groups and
 * rounding to the nearest grosz, and a sweep over many amounts checks only the spacing of the
 * result.
 */
package com.selvilix.handlowiec.InvoiceNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SlownieTest {

    /**
     * Compares the whole string exactly, so every space and every Polish letter must match.
     */
    private static void words(String expected, double kwota) {
        assertEquals(expected, Slownie.procKwotaSlownie(kwota));
    }

    @Test
    public void spellsZlotyAndGroszeWithPolishPluralFormsRoundedToTheGrosz() {
        words("zero złotych zero groszy", 0);
        // units and the three plural forms: 1, 2-4, 5 and more, 12-14 take the "many" form
        words("jeden złoty zero groszy", 1);
        words("cztery złote zero groszy", 4);
        words("pięć złotych zero groszy", 5);
        words("dwanaście złotych zero groszy", 12);
        words("dziewiętnaście złotych zero groszy", 19);
        words("dwadzieścia dwa złote zero groszy", 22);
        words("dwadzieścia pięć złotych zero groszy", 25);
        words("sto złotych zero groszy", 100);
        words("sto dwanaście złotych zero groszy", 112);
        words("dziewięćset dziewięćdziesiąt dziewięć złotych zero groszy", 999);
        // thousands and millions: "tysiąc"/"milion" without "jeden", with their own plural forms
        words("tysiąc złotych zero groszy", 1000);
        words("tysiąc jeden złotych zero groszy", 1001);
        words("dwa tysiące złotych zero groszy", 2000);
        words("pięć tysięcy złotych zero groszy", 5000);
        words("dwanaście tysięcy złotych zero groszy", 12000);
        words("dwadzieścia dwa tysiące złotych zero groszy", 22000);
        words("sto jeden tysięcy złotych zero groszy", 101000);
        words("milion złotych zero groszy", 1000000);
        words("dwa miliony pięćset tysięcy złotych zero groszy", 2500000);
        words("pięć milionów złotych zero groszy", 5000000);
        words("milion dwieście trzydzieści cztery tysiące pięćset sześćdziesiąt siedem złotych osiemdziesiąt dziewięć groszy", 1234567.89);
        // grosze
        words("zero złotych jeden grosz", 0.01);
        words("zero złotych dwa grosze", 0.02);
        words("zero złotych dwanaście groszy", 0.12);
        words("dwieście siedem złotych dwadzieścia dwa grosze", 207.22);
        // rounding to the grosz, not truncation: 0.29 * 100 is 28.999...
        words("zero złotych dwadzieścia dziewięć groszy", 0.29);
        // 10.006 is 1000.6 grosze, which rounds to 1001, that is ten złotych and one grosz; 0.999
        // is 99.9 grosze, which rounds to 100 and carries into a whole złoty.
        words("dziesięć złotych jeden grosz", 10.006);
        words("jeden złoty zero groszy", 0.999);
        // single spaces only, never empty, for every amount the printers wrap
        for (int i = 0; i <= 1200000; i += 997) {
            String s = Slownie.procKwotaSlownie(i / 100.0 * 37);
            // Passing s as the message shows the offending text when a double space, a leading or
            // trailing space or an empty result fails the check.
            assertFalse(s, s.contains("  ") || !s.equals(s.trim()) || s.isEmpty());
        }
    }
}
