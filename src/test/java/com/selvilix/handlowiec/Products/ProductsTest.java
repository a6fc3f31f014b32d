/*
 * Robolectric tests of the product screens. The ProductsNew form inserts a row of tabela_towary,
 * or, given a ProductsList.PRODUCTS_ID extra, updates that row. ProductsList lists, searches,
 * picks and soft-deletes products. Each test drives the real activities through their views, menu
 * and dialogs. It then checks the table through rows(), the visible list through shown(), and
 * toasts, snackbars and started intents through the Robolectric shadows. product() is built on
 * fill(), and the tests read back with rows() and shown() after each step. Each test starts from
 * an empty table, so the first product saved gets id 1.
 */
package com.selvilix.handlowiec.Products;

import static com.selvilix.handlowiec.Customer.CustomerTest.searchView;
import static com.selvilix.handlowiec.Customer.CustomerTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Application context used to open Dbase, build intents and look up the expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Fills ProductsNew (vat: a position of vat_array) and clicks save; returns the form.
    private ProductsNew fill(Intent intent, String name, String description, String price, String jm, int vat) {
        // A null intent opens an empty form that inserts. An intent carrying PRODUCTS_ID loads
        // that row, and saving writes over it.
        ProductsNew form = Robolectric.buildActivity(ProductsNew.class, intent).setup().get();
        ((TextView) form.findViewById(R.id.product_name)).setText(name);
        ((TextView) form.findViewById(R.id.product_description)).setText(description);
        ((TextView) form.findViewById(R.id.product_price)).setText(price);
        ((TextView) form.findViewById(R.id.product_jm)).setText(jm);
        ((Spinner) form.findViewById(R.id.product_vat_spinner)).setSelection(vat);
        settle();
        // save_customer is the form's save action: the form either writes the row and finishes, or
        // shows empty_field and stays open, and the caller checks which.
        shadowOf(form).clickMenuItem(R.id.save_customer);
        return form;
    }

    private ProductsNew product(String name, String price) {
        // Uses VAT spinner position 0, which the list later shows as 23%, an empty description and
        // the unit "szt.", so only name and price vary between products.
        return fill(null, name, "", price, "szt.", 0);
    }

    /**
     * Each result row becomes its columns joined by "|", for example "1|Kawa mielona|500
     * g|21.50|opak.|0" for six columns; rows come in the order the SQL gives, so callers add ORDER
     * BY where it matters.
     */
    private List<String> rows(String sql) {
        Dbase dbase = new Dbase(app);
        dbase.open();
        Cursor cursor = dbase.rawQuery(sql);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            rows.add(row.toString());
        }
        // The whole list is built before the cursor and database are closed, so callers get plain
        // strings that outlive the connection.
        cursor.close();
        dbase.close();
        return rows;
    }

    /**
     * Collects the name of every adapter item as a ProductsModel; a search with no match still
     * yields one item, the empty_list placeholder.
     */
    private static List<String> shown(ListView listView) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            names.add(((ProductsModel) listView.getAdapter().getItem(i)).getProducts_name());
        return names;
    }

    /**
     * With a product_list extra (the tests pass "1"), tapping a row posts its id on the EventBus
     * and finishes; without it, tapping starts ProductsNew to edit.
     */
    private ProductsList list(String productList) {
        Intent intent = new Intent(app, ProductsList.class);
        if (productList != null) intent.putExtra("product_list", productList);
        return Robolectric.buildActivity(ProductsList.class, intent).setup().get();
    }

    // The text of the snackbar shown on the form's window.
    private static String snackbar(ProductsNew form) {
        // Settles first so a snackbar posted by the save is attached to the window; returns null
        // when none is shown.
        settle();
        TextView text = form.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void newProductThenEditItFromTheList() {
        // The comma in "45,9" is accepted and the price is stored as 45.90; spinner position 1 is
        // stored as rate 8, and towar_blokada starts at 0.
        ProductsNew form = fill(null, "Kawa ziarnista", "1 kg, Brazylia", "45,9", "kg", 1);
        assertEquals(List.of("1|Kawa ziarnista|1 kg, Brazylia|45.90|kg|8|0"),
                rows("SELECT _idTowary, towar_nazwa, towar_opis, towar_cena_detal, towar_jm, towar_stawka_vat, towar_blokada FROM tabela_towary"));
        assertEquals(app.getString(R.string.position_save), ShadowToast.getTextOfLatestToast());
        // A successful save starts ProductsList and finishes the form.
        assertEquals(ProductsList.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        ProductsList activity = list(null);
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Clicking row 0 started the edit form with PRODUCTS_ID "1", the row's id as a string
        // rather than its position.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", edit.getStringExtra(ProductsList.PRODUCTS_ID));
        ProductsNew editForm = Robolectric.buildActivity(ProductsNew.class, edit).setup().get();
        // The edit form shows the stored 45.90 as 45.9 and maps the stored rate 8 back to spinner
        // position 1.
        assertEquals("45.9", ((TextView) editForm.findViewById(R.id.product_price)).getText().toString());
        assertEquals("kg", ((TextView) editForm.findViewById(R.id.product_jm)).getText().toString());
        assertEquals(1, ((Spinner) editForm.findViewById(R.id.product_vat_spinner)).getSelectedItemPosition());

        // Saving through the edit intent updates row 1 in place, with no second row; spinner
        // position 3 stores rate 0.
        ProductsNew saved = fill(edit, "Kawa mielona", "500 g", "21.5", "opak.", 3);
        assertEquals(List.of("1|Kawa mielona|500 g|21.50|opak.|0"),
                rows("SELECT _idTowary, towar_nazwa, towar_opis, towar_cena_detal, towar_jm, towar_stawka_vat FROM tabela_towary"));
        assertEquals(app.getString(R.string.position_update), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isFinishing());
    }

    @Test
    public void blankNameOrBlankPriceIsRefusedAndNothingIsWritten() {
        // A name of one space counts as blank and is refused with a snackbar, while a blank price
        // below is refused with a toast.
        ProductsNew noName = fill(null, " ", "", "10", "szt.", 0);
        assertEquals(app.getString(R.string.empty_field), snackbar(noName));
        assertFalse(noName.isFinishing());

        ProductsNew noPrice = fill(null, "Herbata", "", "", "szt.", 0);
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(noPrice.isFinishing());
        // Neither refusal wrote a row.
        assertTrue(rows("SELECT * FROM tabela_towary").isEmpty());

        product("Herbata", "7.20");
        Intent edit = new Intent(app, ProductsNew.class).putExtra(ProductsList.PRODUCTS_ID, "1");
        // Cleared so that only a toast raised by the edit attempt can satisfy the check that
        // follows.
        ShadowToast.reset();
        ProductsNew editNoPrice = fill(edit, "Herbata czarna", "", "", "szt.", 0);
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(editNoPrice.isFinishing());
        // The refused edit leaves the stored name and price unchanged.
        assertEquals(List.of("Herbata|7.20"), rows("SELECT towar_nazwa, towar_cena_detal FROM tabela_towary"));
    }

    public static class Picked {
        public final List<String> got = new ArrayList<>();

        @Subscribe
        public void onProduct(BusProductID event) {
            got.add(event.getMessage());
        }
    }

    @Test
    public void listSearchesByNameAndPicksAProduct() {
        product("Kawa ziarnista", "45.90");
        product("Herbata czarna", "7.20");
        product("Kawa mielona", "21.50");
        // Passing "1" as product_list puts the list in picking mode.
        ProductsList activity = list("1");
        ListView listView = activity.findViewById(R.id.listView);
        // Products inserted as ids 1, 2 and 3 are shown in reverse order, newest first.
        assertEquals(List.of("Kawa mielona", "Herbata czarna", "Kawa ziarnista"), shown(listView));
        android.view.View row = listView.getAdapter().getView(0, null, listView);
        // Row 0 shows its price with the "zł" suffix, and its VAT spinner position 0 as 23%.
        assertEquals("21.50 zł", ((TextView) row.findViewById(R.id.products_price)).getText().toString());
        assertEquals("23%", ((TextView) row.findViewById(R.id.products_vat)).getText().toString());

        SearchView searchView = searchView(activity);
        // Matching on the name ignores case: "KAWA" keeps both coffees, in their list order.
        searchView.setQuery("KAWA", false);
        settle();
        assertEquals(List.of("Kawa mielona", "Kawa ziarnista"), shown(listView));
        searchView.setQuery("cukier", false);
        settle();
        // No match leaves a single placeholder item named empty_list.
        assertEquals(List.of(app.getString(R.string.empty_list)), shown(listView));
        searchView.setQuery("ziarn", false);
        settle();

        Picked picked = new Picked();
        // Registered only around the click and unregistered in finally, so a failing click cannot
        // leave the subscriber on the default bus for later tests.
        EventBus.getDefault().register(picked);
        try {
            listView.performItemClick(null, 0, 0);
        } finally {
            EventBus.getDefault().unregister(picked);
        }
        // The only filtered row posts "1", the id of the first product inserted, and then the list
        // finishes.
        assertEquals(List.of("1"), picked.got);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void softDeleteHidesTheProductButKeepsItsRow() {
        product("Kawa ziarnista", "45.90");
        product("Herbata czarna", "7.20");
        ProductsList activity = list(null);
        ListView listView = activity.findViewById(R.id.listView);
        // Long-clicks row 0, the newest product (id 2), then confirms the dialog's positive
        // button.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Soft delete sets towar_blokada to 1 on row 2 and keeps the row in the table.
        assertEquals(List.of("1|0", "2|1"), rows("SELECT _idTowary, towar_blokada FROM tabela_towary ORDER BY _idTowary"));
        assertEquals(List.of("Kawa ziarnista"), shown(listView));
        // A list opened later leaves it out too.
        assertEquals(List.of("Kawa ziarnista"), shown((ListView) list(null).findViewById(R.id.listView)));
    }
}
