/*
 * Backs the product list on the invoice's products tab. Callers fill it with addData, one row per
 * call, and empty it with clearList; both redraw the list. getView draws each row through a
 * ViewHolder cached in the row's tag. The per-position getters let callers read a row's fields
 * without going through getItem.
 */
package com.selvilix.handlowiec.InvoiceNew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pozycje otwartej faktury na zakładce towarów. Position is the row on screen; getProductsIdList
 * gives the _idOrder of the tabela_order row behind it.
 */
public class ProductInvoiceAdapter extends BaseAdapter {

    /**
     * Rows in the order addData appended them; every position argument below is an index into this
     * list.
     */
    private List<ModelProductInvoice> productInvoices = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public ProductInvoiceAdapter(Context context) {
        // Fetched once and reused for every row getView inflates.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Arguments in ModelProductInvoice's constructor order.
     */
    public void addData(int produts_db, String products_name, String products_description, int products_image,
                        String products_price, boolean products_checked, int products_type_view, String products_vat,
                        String product_jm, int product_quantity, double total_netto, double total_vat, double total_brutto,
                        double products_last_price_sale, int products_rabat, int idListIndex) {
        // Each call redraws the list, so filling n rows notifies n times.
        productInvoices.add(new ModelProductInvoice(produts_db, products_name, products_description, products_image,
                products_price, products_checked, products_type_view, products_vat, product_jm, product_quantity,
                total_netto, total_vat, total_brutto, products_last_price_sale, products_rabat, idListIndex));
        notifyDataSetChanged();
    }

    /**
     * With addData, lets a caller rebuild the list: clear it, then append the rows again.
     */
    public void clearList() {
        productInvoices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return productInvoices.size();
    }

    @Override
    public ModelProductInvoice getItem(int position) {
        return productInvoices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when rows are cleared and added again; the
        // database ids come from getProducts_id and getProductsIdList.
        return position;
    }

    /**
     * Like every getter below, it throws IndexOutOfBoundsException for a position outside
     * 0..getCount()-1, because it calls List.get directly.
     */
    public int getProducts_id(int position) {
        return productInvoices.get(position).getProduts_db();
    }

    public int getProductsIdList(int position) {
        return productInvoices.get(position).getProductIdList();
    }

    public String getProducts_name(int position) {
        return productInvoices.get(position).getProducts_name();
    }

    public String getProducts_price(int position) {
        return productInvoices.get(position).getProducts_price();
    }

    public int getProducts_quantity(int position) {
        return productInvoices.get(position).getProduct_quantity();
    }

    public String getProducts_vat(int position) {
        return productInvoices.get(position).getProducts_vat();
    }

    public double getLastPrice(int position) {
        return productInvoices.get(position).getProducts_last_price_sale();
    }

    public int getProducts_rabat(int position) {
        return productInvoices.get(position).getProducts_rabat();
    }

    /**
     * Returns the row's total_brutto, the line total, rather than a unit price; the netto and VAT
     * getters below likewise return totals.
     */
    public double getProducts_price_brutto(int position) {
        return productInvoices.get(position).getTotal_brutto();
    }

    public double getProducts_price_netto(int position) {
        return productInvoices.get(position).getTotal_netto();
    }

    public double getProducts_price_vat(int position) {
        return productInvoices.get(position).getTotal_vat();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        ViewHolder viewHolder;
        // A null view means nothing can be recycled, so a row is inflated (not attached yet; the
        // list adds it) and its views are looked up once and kept in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.product_invoice_item, viewGroup, false);

            viewHolder.products_name = v.findViewById(R.id.product_invoice_name);
            viewHolder.products_details = v.findViewById(R.id.product_invoice_details);
            viewHolder.products_quantity = v.findViewById(R.id.product_invoice_quantity);
            viewHolder.products_price = v.findViewById(R.id.product_invoice_price);
            viewHolder.products_vat = v.findViewById(R.id.product_invoice_vat);
            viewHolder.products_rabat = v.findViewById(R.id.product_invoice_rabat);
            viewHolder.products_brutto = v.findViewById(R.id.product_invoice_brutto);

            v.setTag(viewHolder);
        } else {
            // On a recycled row the holder comes from the tag, and every field below is set again
            // so no text or visibility from its previous row remains.
            viewHolder = (ViewHolder) v.getTag();
        }

        final ModelProductInvoice modul = getItem(i);

        viewHolder.products_name.setText(modul.getProducts_name());
        // Quantity, then the unit, with one space: for example 3 and "szt." give "3 szt.".
        viewHolder.products_quantity.setText(modul.getProduct_quantity() + " " + modul.getProduct_jm());
        // The currency string is appended with no separator, straight after the price text as
        // stored.
        viewHolder.products_price.setText(modul.getProducts_price() + context.getString(R.string.waluta));
        viewHolder.products_vat.setText(modul.getProducts_vat());
        // The discount is a whole number with a percent sign: 5 shows as "5%".
        viewHolder.products_rabat.setText(modul.getProducts_rabat() + "%");
        // The gross total is formatted by BaseUtils.suma_bruttodecimal before the currency is
        // appended.
        viewHolder.products_brutto.setText(BaseUtils.suma_bruttodecimal(modul.getTotal_brutto()) + context.getString(R.string.waluta));

        // Id -1 marks the empty-list placeholder row; only its name (the empty_list text) is shown.
        viewHolder.products_details.setVisibility(modul.getProduts_db() == -1 ? View.GONE : View.VISIBLE);

        return v;
    }

    /**
     * Holds a row's views so getView does not repeat findViewById each time the row is recycled.
     */
    private class ViewHolder {
        public TextView products_name;
        public View products_details;
        public TextView products_quantity;
        public TextView products_price;
        public TextView products_vat;
        public TextView products_rabat;
        public TextView products_brutto;
    }
}
