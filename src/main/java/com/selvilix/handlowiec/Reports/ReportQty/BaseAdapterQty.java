/*
 * List adapter behind the quantity report; it keeps ProductsModel rows in memory and renders each
 * one as a product id, a name, a quantity with a 'szt' suffix, a VAT rate with '%' and a
 * currency-formatted sales total. ActivityReportQty calls clearList() before each reload and then
 * addData() once per query row, and each call notifies the ListView so it redraws. getView reuses
 * row views through a ViewHolder kept in each view's tag.
 */
package com.selvilix.handlowiec.Reports.ReportQty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Products.ProductsModel;
import com.selvilix.handlowiec.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BaseAdapterQty extends BaseAdapter {
    /**
     * Rows in display order; list positions index directly into this list.
     */
    private List<ProductsModel> productsModels = new ArrayList<>();
    private LayoutInflater inflater;
    private Context ctx;
    private NumberFormat numberFormatDutch;
    public BaseAdapterQty(Context ctx)
    {
        this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = ctx;
        // Currency format for the invoice locale, resolved once when the adapter is built.
        numberFormatDutch  = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(ctx,"pl_PL"));
    }

    /**
     * Appends one row and notifies the list right away, so a report with n rows triggers n
     * refreshes.
     */
    public void addData(int id, String products_name, String products_description, int products_tax_id, String products_price, boolean isSelected, int products_vat_id, String products_vat, String price_suma_total, int productsID)
    {
        ProductsModel productsModel = new ProductsModel(id,products_name,products_description,products_tax_id,products_price,isSelected,products_vat_id,products_vat,price_suma_total,productsID);
        productsModels.add(productsModel);
        this.notifyDataSetChanged();

    }
    @Override
    public int getCount() {
        return productsModels.size();
    }

    @Override
    public ProductsModel getItem(int position) {
        return productsModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay the same across clearList() and
        // reloads.
        return position;
    }

    public void clearList()
    {
        productsModels.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View v, ViewGroup group) {
        ViewHolder holder = null;

        // A null view means there is no recycled row, so one is inflated and its TextViews are
        // cached in a holder stored as the tag; recycled rows reuse that holder without calling
        // findViewById.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_report_qty, null);
            holder.products_id = (TextView)v.findViewById(R.id.products_id);
            holder.products_name = (TextView)v.findViewById(R.id.products_name);
            holder.products_description = (TextView)v.findViewById(R.id.products_description);
            holder.products_price = (TextView)v.findViewById(R.id.products_price);
            holder.products_vat = (TextView)v.findViewById(R.id.products_vat);
            holder.vat_description = (TextView)v.findViewById(R.id.vat_description);
            holder.price_description = (TextView)v.findViewById(R.id.price_description);

            holder.suma_total_sale = (TextView)v.findViewById(R.id.suma_sprzedazy);

            v.setTag(holder);

        }
        else{

            holder = (ViewHolder)v.getTag();
        }

        holder.products_id.setText(String.valueOf(getItem(position).getProduts_db()));

        holder.products_name.setText(getItem(position).getProducts_name());
       // The value in this slot is a count, which is why it gets the 'szt' suffix rather than
       // currency formatting.
       holder.products_price.setText(getItem(position).getProducts_price()+"szt");
            holder.products_vat.setText(getItem(position).getProducts_vat()+"%");

         //                   CENA SUMA WARTOSC TOTAL DECIMAL STRING

        double suma_sprzedazy =  Double.parseDouble(String.valueOf(getItem(position).getProduct_jm()));
        // getProduct_jm() is passed through String.valueOf and parsed, so it must hold a numeric
        // string; otherwise parseDouble throws and the row cannot be drawn.
        String suma_sprzedazy_format = numberFormatDutch.format(suma_sprzedazy);
        holder.suma_total_sale.setText(suma_sprzedazy_format);


        return v;
    }

    private class ViewHolder{
        public TextView products_id;
        public TextView products_name;
        public TextView products_description;
        public TextView products_price;
        public TextView vat_description;
        public TextView price_description;
        public TextView products_vat;
        public TextView suma_total_sale;
    }
}
