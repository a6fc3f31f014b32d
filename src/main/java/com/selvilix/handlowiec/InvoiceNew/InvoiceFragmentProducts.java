/*
 * Builds the product positions of the invoice being edited, driven by EventBus events: a picked
 * product, a list of saved positions, WZ documents turned into an invoice, and a change of
 * customer. Each added position becomes a tabela_order row under the open order header and a
 * tabela_wz row under the open WZ header, linked through wz_id_order; edits and deletions touch
 * both rows the same way. After every change, selected_products_list rebuilds the adapter from
 * tabela_order, posts gross, net and VAT totals on the bus and writes gross and net into
 * tabela_order_header_pay. Tapping a listed row opens dialgoZamianaCenyIloscVat to change price,
 * quantity and discount, and a long press deletes the row after a yes/no dialog.
 */
package com.selvilix.handlowiec.InvoiceNew;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Products.BusProductID;
import com.selvilix.handlowiec.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Products tab of the invoice editor. It lists the positions of the open order header and keeps
 * matching rows in tabela_order and tabela_wz. Every handler and helper opens and closes dbase on
 * its own, so helpers that open the database must not be called between another method's open()
 * and close(). selectedProduct and selected_products_list, which call helpers while their cursor is
 * open, read it through a Dbase of their own.
 */
public class InvoiceFragmentProducts extends Fragment {

    /**
     * Key under which newInstance stores the section number in the fragment's arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Holds the id from the last BusProductID event; being static, it is shared by every instance
     * of this fragment.
     */
    private static String ARG_SELECT_PRODUCT_ID = "product_get_id";
    public static final String ARG_SELECT_PRODUCT = "product_list";
    private Dbase dbase;
    /**
     * Customer id from the last BusCustomerID event, 0 until one arrives; getLastPriceSale uses it
     * to find this customer's earlier prices.
     */
    private int dbCustomer = 0;
    private ListView listView;
    /**
     * Rows in display order; a row whose product id is -1 is the empty-list placeholder and has no
     * database row behind it.
     */
    private ProductInvoiceAdapter productsAdapter;
    private boolean modyfikacja_faktury = false;

    /**
     * Puts the section number into the arguments Bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static InvoiceFragmentProducts newInstance(int sectionNumber) {
        InvoiceFragmentProducts fragment = new InvoiceFragmentProducts();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.invoice_fragment_products, container, false);
        // The shared Dbase is created here, so every method that uses the field expects
        // onCreateView to have run first.
        dbase = new Dbase(getContext());


        // LIST VIEW POZYCJE ZAMOWIENIA
        listView = rootView.findViewById(R.id.listView);
        productsAdapter = new ProductInvoiceAdapter(getContext());
        listView.setAdapter(productsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the -1 placeholder. A real row opens the dialog with nowa_pozycja false,
                // so Cancel leaves it as it was; the id passed first is matched against _idOrder
                // and wz_id_order by the dialog's updates.
                if(productsAdapter.getProducts_id(position) != -1) {

                    dialgoZamianaCenyIloscVat(productsAdapter.getProductsIdList(position),
                            productsAdapter.getProducts_name(position),
                            productsAdapter.getProducts_price(position),
                            productsAdapter.getProducts_quantity(position),
                            productsAdapter.getProducts_vat(position),
                            productsAdapter.getLastPrice(position),
                            productsAdapter.getProducts_rabat(position), false);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The placeholder has nothing to delete, so no dialog opens for it. Returning true
                // consumes the long press in both cases, so no ordinary click follows it.
                if (productsAdapter.getProducts_id(position) != -1) {
                    new MaterialDialog.Builder(getContext())
                            .iconRes(R.drawable.ic_product_dark)
                            .limitIconToDefaultSize()
                            .title(R.string.dialog_message_product)
                            .positiveText(R.string.tak)
                            .negativeText(R.string.nie)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // Removes the row from tabela_order and tabela_wz and reloads
                                    // the list, which also rewrites the header totals.
                                    deletePositionFromList(productsAdapter.getProductsIdList(position));

                                }
                            })
                            .show();

                }
                return true;
            }
        });

        // Shows the placeholder until selected_products_list rebuilds the list; its id -1 is what
        // both click handlers test for.
        productsAdapter.addData(-1,
                getString(R.string.empty_list),getString(R.string.empty_list), 0, "0", true, 0
                , "", "", 0, 0, 0,
                0, 0, 0,0);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so the @Subscribe handlers below run on the main
        // thread only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusProductID busProductID) {

        ARG_SELECT_PRODUCT_ID = String.valueOf(busProductID.getMessage());

        selectedProduct(ARG_SELECT_PRODUCT_ID);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusInvoiceSaved busInvoiceSaved) {
        insertItemsOrderSavedInvoice(busInvoiceSaved.getMessage());
    }



    /**
     * Copies saved positions into the open order and the open WZ, then reloads the list. An empty
     * list adds nothing.
     */
    public void insertItemsOrderSavedInvoice(List<ModelSaveInvoice> saved_positions){

        //Zapisujemy pozycje bazowe
        //Pobieramy zewnetrzy numer transakcji

        for (int i = 0; i < productsAdapter.getCount(); i++) {

            // Only the first saved position's product id is compared with each listed row; a match
            // shows the product_restore toast and returns before anything is written. An empty
            // list skips this check.
            if(!saved_positions.isEmpty() && productsAdapter.getProducts_id(i) == saved_positions.get(0).get_idTowaru()){
                Toast.makeText(getContext(), getContext().getText(R.string.product_restore ), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Both lookups return -1 when no header is open, and the rows below are then written under
        // -1.
        int secure_numer_transakcji = getActualNumerTransakcji();
        int secure_numer_transakcji_wz = getNumberWZ();
        // Read after each tabela_order row is added, so each tabela_wz row links to its own order
        // row, as in insertItemsOrder.
        int order_position;

        dbase.open();

            int Nr_wew_produkt;
            String Ilosc;
            String Nazwa;
            String Opis;
            String Kod;
            String Skrot;
            String Kod_ean;
            String Stawka_vat;
            String Pkwiu;
            String Jm;
            int Grupa;
            String Foto;
            String Cena_pozycja_bazowa;
            String Cena_pozycja_bazowa_nowa;
            int Numer_towaru_id_api;
            String Data_sprzedazy;
            String Cena_zamowienie;
            int procent_rabat;
            String kwota_po_rabacie;
            String kwota_vat;

            // Each saved position yields one tabela_order row under the open order and then one
            // tabela_wz row under the open WZ; the position's own getNumber_header is only logged,
            // not used as the target.
            for (int s = 0; s < saved_positions.size(); s++) {

                 Nr_wew_produkt = saved_positions.get(s).get_idTowaru();
                 Ilosc = saved_positions.get(s).getIlosc();
                 Nazwa = saved_positions.get(s).getTowar_nazwa();
                 Opis = saved_positions.get(s).getTowar_opis();
                 Kod = saved_positions.get(s).getKod();
                 Skrot = saved_positions.get(s).getSkrot();
                 Kod_ean = saved_positions.get(s).getEan();
                 Stawka_vat = saved_positions.get(s).getStawka_vat();
                 Pkwiu = saved_positions.get(s).getPkwiu();
                 Jm = saved_positions.get(s).getJm();
                 Grupa = saved_positions.get(s).getGrupa();
                 Foto = saved_positions.get(s).getFoto();
                 Cena_pozycja_bazowa = saved_positions.get(s).getCena_bazowa();
                 Cena_pozycja_bazowa_nowa = saved_positions.get(s).getCena_bazowa_nowa();
                 Numer_towaru_id_api = saved_positions.get(s).getNumer_towaru_id_ap();
                 Data_sprzedazy = saved_positions.get(s).getData_sprzedazy();
                 Cena_zamowienie = saved_positions.get(s).getCenaPozycjaMnoznik();
                 procent_rabat = saved_positions.get(s).getProcentRabat();
                 kwota_po_rabacie = saved_positions.get(s).getNettoPoRabacie();

                 // TextUtils.isEmpty also covers null, so a missing discounted net is stored as
                 // "0.00".
                 if (!TextUtils.isEmpty(saved_positions.get(s).getNettoPoRabacie())) {
                     kwota_po_rabacie = saved_positions.get(s).getNettoPoRabacie();
                 } else {
                     kwota_po_rabacie = "0.00";
                 }

                 kwota_vat = saved_positions.get(s).getKwotaVat();

                Log.i("Zapisane", " Towary + Nr Header " + saved_positions.get(s).getNumber_header());

                  // Unlike insertItemsOrder, this insert also writes order_procent_rabat and
                  // order_netto_po_rabacie from the saved position; order_numer_raportu is 1 for
                  // every copied row.
                  dbase.execSQL("INSERT INTO tabela_order (order_numer_header,order_nazwa_id,order_ilosc,order_nazwa,order_opis,order_kod,order_skrot,order_kod_ean,order_stawka_vat,order_kwota_vat,order_pkwiu,order_jm,order_grupa,order_foto,order_cena_pozycja_bazowa,order_cena_pozycja_nowa,order_cena_pozycja_nowa_mnoznik,order_numer_raportu,order_numer_id_towaru_api,order_data_sprzedazy,order_procent_rabat,order_netto_po_rabacie)" +
                        "VALUES (" + secure_numer_transakcji + " , ' " + Nr_wew_produkt + " '  , " + DatabaseUtils.sqlEscapeString(Ilosc) + " , " + DatabaseUtils.sqlEscapeString(Nazwa) + " ," + DatabaseUtils.sqlEscapeString(Opis) + " ," + DatabaseUtils.sqlEscapeString(Kod) + " ," + DatabaseUtils.sqlEscapeString(Skrot) + " ," + DatabaseUtils.sqlEscapeString(Kod_ean) + " ," + DatabaseUtils.sqlEscapeString(Stawka_vat) + " ," + DatabaseUtils.sqlEscapeString(String.valueOf(kwota_vat)) + " ," + DatabaseUtils.sqlEscapeString(Pkwiu) + " , " + DatabaseUtils.sqlEscapeString(String.valueOf(Jm)) + " , '" + Grupa + "'  , " + DatabaseUtils.sqlEscapeString(Foto) + " , " + DatabaseUtils.sqlEscapeString(Cena_pozycja_bazowa) + " , " + DatabaseUtils.sqlEscapeString(Cena_pozycja_bazowa_nowa) + " , " + DatabaseUtils.sqlEscapeString(Cena_zamowienie) + " , 1 , " + Numer_towaru_id_api + " , " + DatabaseUtils.sqlEscapeString(Data_sprzedazy) + " , " + procent_rabat + " , "+DatabaseUtils.sqlEscapeString(kwota_po_rabacie)+" )");
                 // getLastPositionOrder opens and closes the shared dbase, so it is closed here
                 // and reopened for the WZ insert; the open left after the last WZ insert is
                 // matched by the close after the loop.
                 dbase.close();
                 order_position = getLastPositionOrder(secure_numer_transakcji);
                 dbase.open();
                 dbase.execSQL("INSERT INTO tabela_wz (wz_numer_header,wz_nazwa_id,wz_id_order ,wz_ilosc,wz_nazwa,wz_kod,wz_skrot,wz_kod_ean,wz_stawka_vat,wz_kwota_vat,wz_jm,wz_cena_pozycja_bazowa,wz_cena_pozycja_nowa,wz_cena_pozycja_nowa_mnoznik,wz_data_sprzedazy,wz_numer_id_towaru_api)" +
                         "VALUES (" + secure_numer_transakcji_wz + " , ' " + Nr_wew_produkt + " '  , ' " + order_position + " '  , " + DatabaseUtils.sqlEscapeString(Ilosc) + " , " + DatabaseUtils.sqlEscapeString(Nazwa) + " ," + DatabaseUtils.sqlEscapeString(Kod) + " ," + DatabaseUtils.sqlEscapeString(Skrot) + " ," + DatabaseUtils.sqlEscapeString(Kod_ean) + " ," + DatabaseUtils.sqlEscapeString(Stawka_vat) + " ," + DatabaseUtils.sqlEscapeString(String.valueOf(kwota_vat)) + " , " + DatabaseUtils.sqlEscapeString(String.valueOf(Jm)) + " , " + DatabaseUtils.sqlEscapeString(Cena_pozycja_bazowa) + " , " + DatabaseUtils.sqlEscapeString(Cena_pozycja_bazowa_nowa) + " , " + DatabaseUtils.sqlEscapeString(Cena_zamowienie) + " , " + Numer_towaru_id_api + " , " + DatabaseUtils.sqlEscapeString(Data_sprzedazy) + " )");

            }

        dbase.close();

        //Odswiezamy liste
        EventBus.getDefault().post(new BusZakladkaProduct(1));
        // Reloads under the order number used for the inserts; with an empty saved_positions list
        // this only refreshes the list and totals.
        selected_products_list(secure_numer_transakcji);

        modyfikacja_faktury = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusWzNaFakture busWzNaFakture) {

        wzToFaktura(busWzNaFakture.getModelWzFaktura());

    }

    /**
     * Reads the rows of the chosen WZ documents into ModelSaveInvoice objects and hands them to
     * insertItemsOrderSavedInvoice, which copies them into the open order and the open WZ.
     */
    private void wzToFaktura(ArrayList<ModelWzFaktura> modelWzFaktura) {

        List<ModelSaveInvoice> listaModelSaveInvoices = new ArrayList<>();

        String[] token_id_wz_header = null;

        for (int i = 0; i < modelWzFaktura.size(); i++) {
           token_id_wz_header = modelWzFaktura.get(i).getId_wz_header().toArray(new String[modelWzFaktura.size()]);
        }

        Cursor cur = null;

        dbase.open();

        // With no models the id array stays null and the loop runs over an empty array, so an
        // empty list reaches insertItemsOrderSavedInvoice.
        for (String id_wz_header : (token_id_wz_header != null) ? token_id_wz_header : new String[0]) {

            // Each id is a WZ header number; index 16 repeats wz_numer_header so the model gets
            // its header number as a string.
            cur = dbase.rawQuery("SELECT wz_numer_header,wz_nazwa_id,wz_id_order ,wz_ilosc,wz_nazwa,wz_kod,wz_skrot,wz_kod_ean,wz_stawka_vat,wz_kwota_vat,wz_jm,wz_cena_pozycja_bazowa,wz_cena_pozycja_nowa,wz_cena_pozycja_nowa_mnoznik,wz_data_sprzedazy,wz_numer_id_towaru_api ,wz_numer_header FROM tabela_wz  WHERE wz_numer_header = " + id_wz_header);

            while (cur.moveToNext()) {

                // Fields that tabela_wz does not hold get fixed values: the texts "Opis", "Pkwiu"
                // and "Foto", group -1, discount 0 and "00.00" as discounted net, which the insert
                // stores as given because it is not empty. Quantity and VAT rate are read as
                // integers and turned back into strings.
                listaModelSaveInvoices.add(new ModelSaveInvoice(
                        cur.getInt(1),//id
                        String.valueOf(cur.getInt(3)),
                        cur.getString(4),//nazw
                        "Opis",//opis
                        cur.getString(5),//kod
                        cur.getString(6),//skrot
                        cur.getString(7),//ean
                        String.valueOf(cur.getInt(8)),//vat
                        "Pkwiu",//pkwiu
                        cur.getString(10),//jm
                        -1,//grupa
                        "Foto",//foto
                        cur.getString(11),//cena baz
                        cur.getString(12),//cena nowa
                        cur.getInt(15),//numer towaru api
                        cur.getString(14),//data sprzedazy
                        cur.getString(13), //cena zamowienie
                        0, //procent rabat
                        "00.00",
                        cur.getString(9), //VAT
                        cur.getString(16)));// numer header
            }

        }

        if (cur != null) {
            cur.close();
        }
        dbase.close();

        // Called after dbase is closed, because insertItemsOrderSavedInvoice opens it itself.
        insertItemsOrderSavedInvoice(listaModelSaveInvoices);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusCustomerID busCustomerID) {

        // The customer only affects getLastPriceSale, so the open order's list is rebuilt to
        // refresh each row's last price along with the totals.
        dbCustomer = busCustomerID.getMessage();
        int secure_numer_transakcji = getActualNumerTransakcji();
        selected_products_list(secure_numer_transakcji);
    }


    /*
    *
    * SELECT STATEMENT
    *
    * */

    public int getActualNumerTransakcji() {
        // Returns the id of the last row the query yields among headers with order_koniec_header =
        // 0, or -1 when no order is open; there is no ORDER BY, so that is the last row in
        // SQLite's result order.
        dbase.open();
        //Aktualny numer dokumentu OTWARTY
        Cursor cur2 = dbase.rawQuery("SELECT _idOrderHeader FROM tabela_order_header WHERE order_koniec_header = 0");
        int secure_numer_transakcji = -1;
        if (cur2.moveToLast()) {
            secure_numer_transakcji = cur2.getInt(0);
        }
        cur2.close();
        dbase.close();
        return secure_numer_transakcji;
    }

    /**
     * Same lookup as getActualNumerTransakcji, for the open header in tabela_wz_header; -1 when
     * none is open.
     */
    public int getNumberWZ() {
        dbase.open();
        //Aktualny numer dokumentu OTWARTY
        Cursor cur2 = dbase.rawQuery("SELECT _idWZHeader FROM tabela_wz_header WHERE wz_koniec_header = 0");
        int secure_numer_transakcji = -1;
        if (cur2.moveToLast()) {
            secure_numer_transakcji = cur2.getInt(0);
        }
        cur2.close();
        dbase.close();
        return secure_numer_transakcji;
    }

    /*
    *
    * WYBRANIE PRODUKTOW Z LISTY
    *
    * */

    private void selectedProduct(String product_id) {


        // A null id becomes "0", so the query still runs; when it finds no product, nothing is
        // inserted and no dialog opens.
        if (product_id == null) {
            product_id = "0";
        }

        // Its own Dbase: insertItemsOrder and the dialog's helpers open and close the field's one
        // while this cursor is still read.
        Dbase dbase = new Dbase(getContext());
        dbase.open();
        Cursor cur = dbase.rawQuery("SELECT _idTowary , towar_nazwa ,towar_opis , towar_jm , towar_cena_detal ,towar_posiada_opcje ,towar_stawka_vat FROM tabela_towary WHERE _idTowary = " + product_id +  " ORDER BY _idTowary ASC");

        // Only the first matching product is used.
        if (cur.moveToFirst()) {


            // Adds the product with quantity "1", towar_cena_detal as the starting price, empty
            // codes, group 0, API number -1 and today's report date; insertItemsOrder reloads the
            // list before returning.
            insertItemsOrder(cur.getInt(0),
                    "1",
                    cur.getString(1),
                    cur.getString(2),
                    "",
                    "",
                    "",
                    cur.getInt(6),
                    "",
                    cur.getString(3),
                    0,
                    "",
                    cur.getString(4),
                    -1,
                    BaseUtils.dataNowReport());


            // insertItemsOrder has just rebuilt the list with rows added in _idOrder DESC order,
            // so position 0 is the newest row of the order. nowa_pozycja true makes Cancel delete
            // it again; the VAT shown here is the bare towar_stawka_vat, without the "%" that
            // listed rows carry.
            dialgoZamianaCenyIloscVat(
                    productsAdapter.getProductsIdList(0),
                    cur.getString(1),
                    cur.getString(4),
                    1,
                    cur.getString(6),
                    getLastPriceSale(cur.getInt(0), dbCustomer),
                    0, true);
        }
        cur.close();
        dbase.close();
    }


    /**
     * Adds one product to the open order and the open WZ and reloads the list. nCena must parse as
     * a double, or NumberFormatException is thrown before anything is written. The VAT amount is
     * for one unit: nCena "100" with nStawka_vat 23 gives 100 * 23 / 100 = 23.0, passed to
     * BaseUtils.price_show.
     */
    public void insertItemsOrder(int nrid, String Nilosc, String Nnaz, String Nopis, String Nkod, String Nskrot, String nKodean, int nStawka_vat,
                                 String nPkwiu, String Njm, int Ngrupa, String Nfoto, String nCena, int nNumberAPI, String data_do_raportu) {

        int secure_numer_transakcji = getActualNumerTransakcji();
        int secure_numer_transakcji_wz = getNumberWZ();
        String kwota_vat = String.valueOf(BaseUtils.price_show((Double.parseDouble(nCena) * nStawka_vat) / 100));

        dbase.open();
        // All three price columns start at nCena and order_numer_raportu is 1; the discount
        // columns are not set by this insert.
        dbase.execSQL("INSERT INTO tabela_order (order_numer_header,order_nazwa_id,order_ilosc,order_nazwa,order_opis,order_kod,order_skrot,order_kod_ean,order_stawka_vat,order_kwota_vat,order_pkwiu,order_jm,order_grupa,order_foto,order_cena_pozycja_bazowa,order_cena_pozycja_nowa,order_cena_pozycja_nowa_mnoznik,order_numer_raportu,order_numer_id_towaru_api,order_data_sprzedazy)" +
                "VALUES (" + secure_numer_transakcji + " , ' " + nrid + " '  , " + DatabaseUtils.sqlEscapeString(Nilosc) + " , " + DatabaseUtils.sqlEscapeString(Nnaz) + " ," + DatabaseUtils.sqlEscapeString(Nopis) + " ," + DatabaseUtils.sqlEscapeString(Nkod) + " ," + DatabaseUtils.sqlEscapeString(Nskrot) + " ," + DatabaseUtils.sqlEscapeString(nKodean) + " ," + nStawka_vat + " ," + DatabaseUtils.sqlEscapeString(kwota_vat) + " ," + DatabaseUtils.sqlEscapeString(nPkwiu) + " , " + DatabaseUtils.sqlEscapeString(String.valueOf(Njm)) + " , '" + Ngrupa + "'  , " + DatabaseUtils.sqlEscapeString(Nfoto) + " , " + DatabaseUtils.sqlEscapeString(nCena) + " , " + DatabaseUtils.sqlEscapeString(nCena) + " , " + DatabaseUtils.sqlEscapeString(nCena) + " , 1 , " + nNumberAPI + " , " + DatabaseUtils.sqlEscapeString(data_do_raportu) + " )");
        // Closed before getLastPositionOrder, which opens the same dbase and returns the last
        // _idOrder under this header; the WZ row stores that id in wz_id_order.
        dbase.close();

        //Ostatnia pozycja zamowienia
        int order_position = getLastPositionOrder(secure_numer_transakcji);

        dbase.open();
        dbase.execSQL("INSERT INTO tabela_wz (wz_numer_header,wz_nazwa_id,wz_id_order ,wz_ilosc,wz_nazwa,wz_kod,wz_skrot,wz_kod_ean,wz_stawka_vat,wz_kwota_vat,wz_jm,wz_cena_pozycja_bazowa,wz_cena_pozycja_nowa,wz_cena_pozycja_nowa_mnoznik,wz_data_sprzedazy,wz_numer_id_towaru_api)" +
                "VALUES (" + secure_numer_transakcji_wz + " , ' " + nrid + " '  , ' " + order_position + " '  , "
                + DatabaseUtils.sqlEscapeString(Nilosc) + " , " + DatabaseUtils.sqlEscapeString(Nnaz) + " ," + DatabaseUtils.sqlEscapeString(Nkod) + " ,"
                + DatabaseUtils.sqlEscapeString(Nskrot) + " ," + DatabaseUtils.sqlEscapeString(nKodean) + " ," + nStawka_vat + " ," + DatabaseUtils.sqlEscapeString(kwota_vat) + " , " + DatabaseUtils.sqlEscapeString(String.valueOf(Njm)) + " , "
                + DatabaseUtils.sqlEscapeString(nCena) + " , " + DatabaseUtils.sqlEscapeString(nCena) + " , " + DatabaseUtils.sqlEscapeString(nCena) + " , " + nNumberAPI + " , " + DatabaseUtils.sqlEscapeString(data_do_raportu) + " )");
        dbase.close();

        selected_products_list(secure_numer_transakcji);

    }

    /**
     * Returns the _idOrder of the last row the query yields for the header, or -1 when the header
     * has no rows.
     */
    private int getLastPositionOrder(int numer_header) {
        dbase.open();
        //Sprawdzamy ostatnie _id pozycji dokumentu i zwracamy jako int
        Cursor cur2 = dbase.rawQuery("SELECT _idOrder FROM tabela_order WHERE order_numer_header = " + numer_header);
        int order_position = -1;
        if (cur2.moveToLast()) {
            order_position = cur2.getInt(0);
        }
        cur2.close();
        dbase.close();
        return order_position;
    }


    /**
     * Edit dialog for one position: price, quantity and discount can be changed, while VAT and
     * last price are read-only. Confirming updates both tables. Cancelling deletes a product just
     * added (nowa_pozycja); for one opened from the list it only discards the edit.
     */
    private void dialgoZamianaCenyIloscVat(final int id_positon,
                                           final String nameProdukt,
                                           String cena,
                                           int ilosc,
                                           final String vat,
                                           double last_price,
                                           int rabat,
                                           final boolean nowa_pozycja) {

        // Both header numbers are read once, when the dialog opens, and the confirm handler's
        // updates use these values.
        final int numer_header = getActualNumerTransakcji();
        final int numer_header_wz = getNumberWZ();

        // Not cancelable, so it closes only through its buttons: a newly added product is either
        // confirmed or removed by Cancel.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(nameProdukt)
                .cancelable(false)
                .theme(Theme.LIGHT)
                .customView(R.layout.view_dialog_action, true)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        if (nowa_pozycja) {
                            deletePositionFromList(id_positon);
                        }

                    }
                })
                .iconRes(R.drawable.ic_product_dark)
                .positiveText(R.string.potwierdz)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        EditText editTextCena = dialog.getCustomView().findViewById(R.id.editTextInvoicePrice);
                        EditText editTextIlosc = dialog.getCustomView().findViewById(R.id.editTextInvoiceIlosc);
                        EditText editTextRabat = dialog.getCustomView().findViewById(R.id.editTextInvoiceRabat);

                        String cena = editTextCena.getText().toString().trim();
                        String ilosc = editTextIlosc.getText().toString().trim();
                        String rabat = editTextRabat.getText().toString().trim();

                        // Only an empty price or quantity is caught here; a value
                        // Double.parseDouble or Integer.parseInt cannot read, a non-integer
                        // discount included, throws NumberFormatException from this handler.
                        if (ilosc.isEmpty() || cena.isEmpty()) {

                            Toast.makeText(getContext(), getString(R.string.bledna_kwota), Toast.LENGTH_SHORT).show();

                        } else {

                            if (rabat.isEmpty()) {
                                rabat = "0";
                            }

                            // Example: price 100, discount 10, quantity 3 and VAT "23%" give net
                            // after discount 100 - 100 * 10 / 100 = 90, mnoznik 90 * 3 = 270, rate
                            // 23.0 and VAT 270 * 23 / 100 = 62.1, each passed through
                            // BaseUtils.kwota_do_bazy_do_obliczen before it is stored.
                            double cenaZamianaKropka = Double.parseDouble(cena);
                            int ilosZamianaNaInt = Integer.parseInt(ilosc);
                            //Kwota po rabacie ktora odejmowana od kawty bazowej
                            String netto_po_rabacie = String.valueOf(BaseUtils.kwota_do_bazy_do_obliczen(cenaZamianaKropka - (cenaZamianaKropka * Integer.parseInt(rabat)) / 100));
                            //Mnoznik produktow razy la kwota bazowa
                            double mnoznik = (Double.parseDouble(netto_po_rabacie) * ilosZamianaNaInt);
                            String iloraz_po_rabacie = String.valueOf(BaseUtils.kwota_do_bazy_do_obliczen(mnoznik));
                            // vat is "23%" style for rows opened from the list and the bare rate
                            // for a new product from selectedProduct; removing "%" lets both
                            // parse.
                            double stawka_vat = Double.parseDouble(vat.replace("%", ""));
                            //Naliczona kwota vat
                            String obliczona_kwota_vat = String.valueOf(BaseUtils.kwota_do_bazy_do_obliczen((mnoznik * stawka_vat) / 100));

                            // The order row is matched on both _idOrder and the header, so a row
                            // under another header is not changed. order_stawka_vat is rewritten
                            // from the double, such as "23.0".
                            dbase.open();

                            //Przeliczenie ceny na podstawie stawki vat i ilosci
                            dbase.execSQL("UPDATE tabela_order SET order_cena_pozycja_nowa = " + DatabaseUtils.sqlEscapeString(String.valueOf(cenaZamianaKropka)) + " , order_ilosc = " + DatabaseUtils.sqlEscapeString(String.valueOf(ilosZamianaNaInt)) + " , order_cena_pozycja_nowa_mnoznik = " +
                                    DatabaseUtils.sqlEscapeString(iloraz_po_rabacie) + " ," + "order_procent_rabat = " + rabat + " ," + "order_netto_po_rabacie  = " + netto_po_rabacie + " ," + "order_kwota_vat = " + DatabaseUtils.sqlEscapeString(obliczona_kwota_vat) + " ," + "order_stawka_vat = " + DatabaseUtils.sqlEscapeString(String.valueOf(stawka_vat)) + " WHERE " +
                                    "_idOrder = " + id_positon + " AND order_numer_header = " + numer_header);
                            dbase.close();

                            dbase.open();//Edytowanie ceny w WZ

                            // The WZ row is matched on wz_id_order, the tabela_order id it was
                            // added with. It stores mnoznik as computed, while tabela_order gets
                            // the rounded value.
                            dbase.execSQL("UPDATE tabela_wz SET wz_cena_pozycja_nowa = " + DatabaseUtils.sqlEscapeString(String.valueOf(cenaZamianaKropka)) + " , wz_ilosc = " + DatabaseUtils.sqlEscapeString(String.valueOf(ilosZamianaNaInt)) + " , wz_cena_pozycja_nowa_mnoznik = " +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(mnoznik)) + " ," + "wz_kwota_vat = " + DatabaseUtils.sqlEscapeString(obliczona_kwota_vat) + " ," + "wz_stawka_vat = " + DatabaseUtils.sqlEscapeString(String.valueOf(stawka_vat)) + " WHERE " +
                                    "wz_id_order = " + id_positon + " AND wz_numer_header = " + numer_header_wz);
                            dbase.close();

                            // The reload recomputes the totals from the new
                            // order_cena_pozycja_nowa_mnoznik and order_kwota_vat values.
                            selected_products_list(numer_header);

                        }
                    }
                })
                .show();


        // The fields are filled after show(); the confirm handler reads the edited values back
        // from the same views, so these are only starting values.
        EditText editTextPrice = dialog.getCustomView().findViewById(R.id.editTextInvoicePrice);
        editTextPrice.setText(cena);

        EditText editTextDialogIlosc = dialog.getCustomView().findViewById(R.id.editTextInvoiceIlosc);
        // Digits only and at most 4 characters, so the quantity stays between 0 and 9999, well
        // inside int range, and no minus sign can be typed.
        editTextDialogIlosc.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextDialogIlosc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        editTextDialogIlosc.setText(String.valueOf(ilosc));
        editTextDialogIlosc.setClickable(true);
        editTextDialogIlosc.setFocusableInTouchMode(true);
        editTextDialogIlosc.setFocusable(true);
        editTextDialogIlosc.requestFocus();


        EditText editTextDialogRabat = dialog.getCustomView().findViewById(R.id.editTextInvoiceRabat);
        editTextDialogRabat.setText(String.valueOf(rabat));

        EditText editTextDialogVat = dialog.getCustomView().findViewById(R.id.editTextInvoiceVat);
        editTextDialogVat.setText(vat);
        // Disabled and never read back: the confirm handler always takes the rate from the vat
        // parameter.
        editTextDialogVat.setEnabled(false);

        EditText editTextDialogLastPrice = dialog.getCustomView().findViewById(R.id.editTextInvoiceLastPrice);
        // Shows 0.0 when getLastPriceSale found no earlier sale of this product to the customer.
        editTextDialogLastPrice.setText(String.valueOf(last_price));
        editTextDialogLastPrice.setEnabled(false);


    }


    private void selected_products_list(int secure_numer_transakcji) {

        // Cleared first, so the adapter ends up holding exactly this header's rows, or only the
        // placeholder.
        productsAdapter.clearList();

        // Its own Dbase: getLastPriceSale opens and closes the field's one on every row.
        Dbase dbase = new Dbase(getContext());
        dbase.open();
        // Newest rows first. Column 9, order_cena_pozycja_nowa_mnoznik, is the row's net total
        // after discount and quantity, column 10 its VAT amount, and their sum is the row's gross.
        Cursor cur = dbase.rawQuery("SELECT order_nazwa_id , order_nazwa ,order_opis , order_foto , order_cena_pozycja_nowa ,order_cena_pozycja_bazowa ,order_ilosc , order_stawka_vat ,_idOrder ,order_cena_pozycja_nowa_mnoznik ,order_kwota_vat ,order_jm ," +
                "order_procent_rabat ,order_cena_pozycja_bazowa FROM tabela_order WHERE order_numer_header = " + secure_numer_transakcji + " ORDER BY _idOrder DESC");

        double ilosc_ogolem_brutto = 0.00;
        double ilosc_ogolem_vat = 0.00;
        double kwota_ogolem_netto = 0.00;

        // An order without rows gets the placeholder, which carries zero net, VAT and gross, so
        // the totals posted below are 0.0.
        if (!cur.moveToFirst()) {

            productsAdapter.addData(-1, getString(R.string.empty_list), getString(R.string.empty_list), 0, "0.00", true, 0, "", "", 0, 0, 0, 0.00, 0.00, 0
            ,0);

        } else {
            do {

                try {

                    // A row whose amounts or quantity fail to parse is logged and left out, so it
                    // is neither shown nor counted in the totals.
                    double kwotaNetto = Double.parseDouble(cur.getString(9));
                    double kwotaVat = Double.parseDouble(cur.getString(10));

                    productsAdapter.addData(cur.getInt(0),
                            cur.getString(1),
                            cur.getString(2),
                            0,
                            cur.getString(4),
                            true,
                            0,
                            cur.getString(7) + '%',
                            cur.getString(11),
                            Integer.parseInt(cur.getString(6)),
                            kwotaNetto,
                            kwotaVat, (kwotaNetto + kwotaVat),
                            getLastPriceSale(cur.getInt(0), dbCustomer),
                            cur.getInt(12),
                            cur.getInt(8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cur.moveToNext());
        }

        cur.close();
        dbase.close();


        // Totals are summed from the adapter, so they cover exactly the rows added above.
        for (int i = 0; i < productsAdapter.getCount(); i++) {
            ilosc_ogolem_brutto += productsAdapter.getProducts_price_brutto(i);
            kwota_ogolem_netto += productsAdapter.getProducts_price_netto(i);
            ilosc_ogolem_vat += productsAdapter.getProducts_price_vat(i);
        }

        //Suma zamowienia
        EventBus.getDefault().post(new BusBottomSum(String.valueOf(ilosc_ogolem_brutto)));
        // Posted as String.valueOf of the doubles, unformatted: net 270 and VAT 62.1 give gross
        // "332.1".
        EventBus.getDefault().post(new BusBottomNetto(String.valueOf(kwota_ogolem_netto)));
        EventBus.getDefault().post(new BusBottomVat(String.valueOf(ilosc_ogolem_vat)));

        //Modyfikacja obecnego dokumentu
        actual_header_pay(secure_numer_transakcji, ilosc_ogolem_brutto, kwota_ogolem_netto);

    }


    /**
     * Searches this product's rows in closed orders (order_koniec_header = 1) for the given
     * customer and returns the price of the last row the query yields, or 0.00 when there is none.
     */
    private double getLastPriceSale(int Produkt_id, int Customer_id) {
        dbase.open();
        //Ostatnia cena sprzedazy produktu dla klienta w zamknietych dokumentach
        Cursor cur2 = dbase.rawQuery("SELECT t1.order_cena_pozycja_nowa FROM tabela_order AS t1, tabela_order_header AS t2  WHERE order_nazwa_id = " + Produkt_id +
                " AND t1.order_numer_header  = t2._idOrderHeader AND t2.order_koniec_header = 1 AND order_sprzedaz_customer_db = " + Customer_id);
        double last_cena_posprzedazna = 0.00;
        if (cur2.moveToLast()) {
            last_cena_posprzedazna = Double.valueOf(cur2.getString(0));
        }

        cur2.close();
        dbase.close();
        return last_cena_posprzedazna;

    }

    /**
     * Writes the gross and net totals, formatted by BaseUtils.price_show, into the payment row
     * whose order number is numer_wew; when no such row exists the UPDATE changes nothing.
     */
    private void actual_header_pay(final int numer_wew, double ilosc_ogolem_brutto, double kwota_ogolem_netto) {

        String ilosc_ogolem_bruttoFormat;
        String kwota_ogolem_nettoFormat;

        dbase.open();

        //Formatowanie danych na przecinek

        ilosc_ogolem_bruttoFormat = String.valueOf(BaseUtils.price_show(ilosc_ogolem_brutto));
        kwota_ogolem_nettoFormat = String.valueOf(BaseUtils.price_show(kwota_ogolem_netto));

        if (ilosc_ogolem_bruttoFormat != null) {
            dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_bazowa = " + DatabaseUtils.sqlEscapeString(ilosc_ogolem_bruttoFormat) + " ," + "order_pay_header_kwota_bazowa_netto = " +
                    DatabaseUtils.sqlEscapeString(kwota_ogolem_nettoFormat) + " WHERE order_pay_header_numer_zamowienia = " + numer_wew);
        } else {
            dbase.execSQL("UPDATE tabela_order_header_pay SET order_pay_header_kwota_bazowa = " + DatabaseUtils.sqlEscapeString("0") + " ," + "order_pay_header_kwota_bazowa_netto = " +
                    DatabaseUtils.sqlEscapeString("0") + " WHERE order_pay_header_numer_zamowienia = " + numer_wew);
        }
        dbase.close();
    }

    /**
     * Header numbers are read before dbase is opened, because both lookups open and close the
     * shared dbase themselves.
     */
    private void deletePositionFromList(int id_position) {
        int actualNnumer_transakcji = getActualNumerTransakcji();
        int actualeNumer_transakcji_wz = getNumberWZ();
        productsAdapter.clearList();

        // The WZ row is found through wz_id_order, the id of its order row, so both rows are
        // removed together; the reload then shows the remaining rows or the placeholder.
        dbase.open();
        //Odejmowanie pozycji gdzie następuje zgodność id i nr dokumentu
        dbase.execSQL("DELETE FROM tabela_order WHERE _idOrder = " + id_position + " AND order_numer_header = " + actualNnumer_transakcji);
        //Usuwanie pozycji z WZ
        dbase.execSQL("DELETE FROM tabela_wz WHERE wz_id_order = " + id_position + " AND wz_numer_header = " + actualeNumer_transakcji_wz);
        dbase.close();
        //Odswiezenie listy
        selected_products_list(actualNnumer_transakcji);
    }
}
