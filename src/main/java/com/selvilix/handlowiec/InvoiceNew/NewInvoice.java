/*
 * Hosts a three-page invoice editor over a bottom bar of customer and totals. onCreate registers
 * with EventBus, lets openDocuments prepare the open WZ and invoice headers, then wires the pager,
 * the tabs and a floating button whose action depends on the current page: choose a customer,
 * choose products, or post a save trigger. Pages and other screens answer through EventBus events
 * that set the customer label and the netto, VAT and sum totals, switch to the products page or
 * close this activity. Selecting the PDF page posts a refresh, and onDestroy undoes the
 * registration.
 */
package com.selvilix.handlowiec.InvoiceNew;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Customer.CustomerList;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.Products.ProductsList;
import com.selvilix.handlowiec.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Nowa faktura: zakładki klient, towary i podgląd PDF. The pages work on the open documents
 * (order_koniec_header = 0 and wz_koniec_header = 0) that onCreate opens or reuses.
 */
public class NewInvoice extends AppCompatActivity {

    /**
     * Kept as a field because the floating button reads the current page and the
     * BusZakladkaProduct handler sets it.
     */
    private ViewPager mViewPager;
    private TextView bottom_customer;
    private TextView bottom_netto;
    private TextView bottom_vat;
    private TextView bottom_sum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_invoice);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Registered before the pager exists, so events the pages post as they start already find
        // this subscriber.
        EventBus.getDefault().register(this);

        // Runs before the adapter is set, so the open headers exist before any page is created.
        openDocuments();

        bottom_customer = findViewById(R.id.invoice_bottom_customer);
        bottom_netto = findViewById(R.id.invoice_bottom_netto);
        bottom_vat = findViewById(R.id.invoice_bottom_vat);
        bottom_sum = findViewById(R.id.invoice_bottom_sum);

        mViewPager = findViewById(R.id.invoice_view_pager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        // All three pages stay alive, so each keeps its EventBus registration.
        mViewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = findViewById(R.id.invoice_tabs);
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 2 is the PDF preview; it is refreshed each time it is selected, not only
                // once.
                if (position == 2) {
                    EventBus.getDefault().post(new BusRefreshPDF(1));
                }
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages 0 and 1 open the customer or product list with "1" under each fragment's
                // select key; page 2 only posts the trigger, leaving saving to its subscriber.
                switch (mViewPager.getCurrentItem()) {
                    case 0://klient
                        Intent intent_customer = new Intent(NewInvoice.this, CustomerList.class);
                        intent_customer.putExtra(InvoiceFragmentCustomer.ARG_SELECT_CUSTOMER, "1");
                        startActivity(intent_customer);
                        break;
                    case 1://towary
                        Intent intent_products = new Intent(NewInvoice.this, ProductsList.class);
                        intent_products.putExtra(InvoiceFragmentProducts.ARG_SELECT_PRODUCT, "1");
                        startActivity(intent_products);
                        break;
                    case 2://zapis faktury
                        EventBus.getDefault().post(new BusTrigerSaveInvoice(1));
                        break;
                }
            }
        });
    }

    /**
     * Opens a WZ header and an invoice header with its pay row, or reuses the open ones. A new WZ
     * header takes the next wz_numer, and the invoice header records it in order_numer_wz. The two
     * are paired by id: both ids step on together, as both headers are made and closed together.
     */
    private void openDocuments() {
        Dbase dbase = new Dbase(this);
        dbase.open();
        String today = BaseUtils.dataNow();

        int wz_numer;
        Cursor wz = dbase.rawQuery("SELECT wz_numer FROM tabela_wz_header WHERE wz_koniec_header = 0");
        // moveToLast takes the last returned row when more than one WZ header is open.
        boolean wz_open = wz.moveToLast();
        if (wz_open) {
            wz_numer = wz.getInt(0);
        } else {
            // MAX over no rows is NULL, read as 0, so the first WZ gets number 1.
            Cursor max = dbase.rawQuery("SELECT MAX(wz_numer) FROM tabela_wz_header");
            max.moveToFirst();
            // For example, with WZ numbers 1 to 4 stored, the new header gets 5.
            wz_numer = max.getInt(0) + 1;
            max.close();

            ContentValues wz_header = new ContentValues();
            wz_header.put("wz_numer", wz_numer);
            wz_header.put("wz_koniec_header", 0);
            // The same date from BaseUtils.dataNow goes into both new headers.
            wz_header.put("wz_data_time_header", today);
            dbase.insert("tabela_wz_header", wz_header);
        }
        wz.close();

        Cursor order = dbase.rawQuery("SELECT _idOrderHeader FROM tabela_order_header WHERE order_koniec_header = 0");
        // moveToLast likewise takes the last open invoice header when there are several.
        boolean order_open = order.moveToLast();
        if (order_open && !wz_open) {
            // Its WZ was saved on its own, so this draft, which holds that WZ's lines, is dropped.
            String[] draft = {order.getString(0)};
            // Lines, pay row and header of the draft are all matched by its _idOrderHeader.
            dbase.delete("tabela_order", "order_numer_header = ?", draft);
            dbase.delete("tabela_order_header_pay", "order_pay_header_numer_zamowienia = ?", draft);
            dbase.delete("tabela_order_header", "_idOrderHeader = ?", draft);
        }
        // Cases: both open reuses both and inserts nothing; only the invoice open has just been
        // dropped above; only the WZ open pairs a new invoice with that WZ number; neither open
        // pairs it with the number made above.
        if (!order_open || !wz_open) {
            ContentValues header = new ContentValues();
            // Number and prefix come from preferences, "1" and "FA" when unset; the currency is
            // fixed to PLN.
            header.put("order_numer_faktury_header", BaseUtils.loadPreferncje(this, "invoice_number", "1"));
            header.put("order_numer_prefix_faktury_header", BaseUtils.loadPreferncje(this, "invoice_prefix", "FA"));
            header.put("order_koniec_header", 0);
            header.put("order_data_time_header", today);
            header.put("order_data_order_header", today);
            header.put("order_waluta_faktura", "PLN");
            header.put("order_numer_wz", wz_numer);
            long id_header = dbase.insert("tabela_order_header", header);

            ContentValues pay = new ContentValues();
            // The pay row is tied to its header only through the new header id.
            pay.put("order_pay_header_numer_zamowienia", id_header);
            dbase.insert("tabela_order_header_pay", pay);
        }
        order.close();
        dbase.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate; without it the bus would keep delivering events to
        // the finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusBottomCustomer event) {
        bottom_customer.setText(event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusBottomNetto event) {
        // The event text must parse as a double or parseDouble throws; the number is formatted by
        // BaseUtils.suma_bruttodecimal and followed by the currency string, so "12.5" shows as the
        // formatted 12.5 plus the waluta text.
        bottom_netto.setText(BaseUtils.suma_bruttodecimal(Double.parseDouble(event.getMessage())) + getString(R.string.waluta));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusBottomVat event) {
        // Same parsing and formatting as the netto total.
        bottom_vat.setText(BaseUtils.suma_bruttodecimal(Double.parseDouble(event.getMessage())) + getString(R.string.waluta));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusBottomSum event) {
        // Same parsing and formatting as the netto total.
        bottom_sum.setText(BaseUtils.suma_bruttodecimal(Double.parseDouble(event.getMessage())) + getString(R.string.waluta));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusZakladkaProduct event) {
        // Switches the pager to the products page.
        mViewPager.setCurrentItem(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusInvoiceFinish event) {
        // Closing the activity leads to onDestroy, which unregisters it from the bus.
        finish();
    }

    /**
     * Zakładki: 0 klient, 1 towary, 2 podgląd PDF.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed; the other two are kept alive by the offscreen
            // limit of 2 but stay below resumed.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return InvoiceFragmentCustomer.newInstance(1);
                case 1:
                    return InvoiceFragmentProducts.newInstance(2);
                default:
                    return InvoiceFragmentPDFView.newInstance(3);
            }
        }

        @Override
        public int getCount() {
            // Must agree with getItem and getPageTitle, whose default branches serve position 2.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.invoice_tab_customer);
                case 1:
                    return getString(R.string.invoice_tab_products);
                default:
                    return getString(R.string.invoice_tab_pdf);
            }
        }
    }
}
