/*
 * Checks under Robolectric that opening Dbase creates the database file and the tables with the
 * columns its open step adds, that a second open over the existing schema still works, and that
 * the BaseUtils money helpers round to two decimal places.
 */
package com.selvilix.handlowiec.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.selvilix.handlowiec.BaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DbaseTest {

    private static Set<String> columns(Dbase dbase, String table) {
        Set<String> names = new HashSet<>();
        Cursor cursor = dbase.rawQuery("PRAGMA table_info(" + table + ")");
        while (cursor.moveToNext()) names.add(cursor.getString(1));
        cursor.close();
        return names;
    }

    @Test
    public void openCreatesTheTablesAndTheColumnsThatOnOpenAdds() {
        Dbase dbase = new Dbase(RuntimeEnvironment.getApplication());
        dbase.open();
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("handlowiec.db").exists());
        // The checks test for membership, not equality, so extra columns in a table do not fail
        // them.
        assertTrue(columns(dbase, "tabela_firma").contains("_idCompany"));
        assertTrue(columns(dbase, "tabela_towary").contains("towar_stawka_vat"));
        assertTrue(columns(dbase, "tabela_klient").containsAll(java.util.Arrays.asList("klient_id_api", "klient_id_android", "klient_id_api_update")));
        assertTrue(columns(dbase, "tabela_wz_header").containsAll(java.util.Arrays.asList("wz_klient_id_api", "wz_klient_id_android", "wz_klient_id_dostawa")));
        assertTrue(columns(dbase, "tabela_order_header").containsAll(java.util.Arrays.asList("order_id_klient_api_header", "order_db_klient_dostawa_header", "order_data_order_header")));
        // The cash, warehouse and login tables exist too, with the columns their constants name.
        assertTrue(columns(dbase, "tabela_kasa").containsAll(java.util.Arrays.asList(Dbase.KEY_KASA_KWOTA_WN, Dbase.KEY_KASA_KWOTA_MA, Dbase.KEY_KASA_INFO)));
        assertTrue(columns(dbase, "tabela_towary_magazyn").contains(Dbase.KEY_MAGAZYN_OPIS));
        assertTrue(columns(dbase, "tabela_login").contains("login_passwd"));
        dbase.close();
        // A second open runs onOpen again over the existing schema.
        dbase.open();
        // A non-zero size proves the order lines table is still there after the reopen; a missing
        // table would list no columns.
        assertTrue(columns(dbase, "tabela_order").size() > 0);
        dbase.close();
    }

    @Test
    public void moneyRulesRoundToTheGrosz() {
        // 12.345678 becomes 12.35 because the part past the second decimal, 0.005678, is at least
        // half a grosz.
        assertEquals("12.35", BaseUtils.price_show(12.345678).toString());
        // Only the quantity is rounded before multiplying: 1.234 x 10 gives 12.30.
        assertEquals("12.30", BaseUtils.kwota_brutto(1.234, 10.0).toString());
        // With a whole quantity and a two-decimal price, the expected value is just 100 x 2.46 =
        // 246.00.
        assertEquals("246.00", BaseUtils.kwota_brutto(100, 2.46).toString());
        // The expected 230.62 is 1002.7 x 0.23 = 230.621 kept to two decimals; a rate of 0 gives
        // 0.00.
        assertEquals("230.62", BaseUtils.suma_vat(1002.7, 23).toString());
        assertEquals("0.00", BaseUtils.suma_vat(150.0, 0).toString());
        // The result is compared as a String with no toString, and 12.3 comes back padded to two
        // decimals.
        assertEquals("12.30", BaseUtils.suma_bruttodecimal(12.3));
        assertEquals("0.00", BaseUtils.suma_bruttodecimal(0));
    }
}
