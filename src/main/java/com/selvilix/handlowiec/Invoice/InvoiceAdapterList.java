/*
 * Backs an Android list of saved invoices. Callers append rows with addInvoiceSave, and getView
 * draws each row with totals formatted as currency and unpaid balances in red. Each row goes into
 * two lists: the shown list, which every position-based method reads, and a full copy that the
 * name filter searches; the filter's matches then replace the shown list. Selected rows are
 * tracked by position in a SparseBooleanArray and drawn with a background highlight. A row with
 * customer id 0 is drawn as a bare name line, and the filter uses such a row as its empty-result
 * placeholder.
 */
package com.selvilix.handlowiec.Invoice;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class InvoiceAdapterList extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown; getCount, getItem, getView and all the position getters read this
     * list, and publishResults replaces it with the filter's result list.
     */
    private List<ModelInvoiceSave> listModelInvoiceSaves = new ArrayList<>();
    /**
     * Full copy of every added row, never changed by filtering, so a looser query can bring back
     * rows that an earlier query removed.
     */
    private ArrayList<ModelInvoiceSave> filterList;

    private LayoutInflater inflater;
    /**
     * Maps row position to true for selected rows only; deselected positions are removed rather
     * than stored as false.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private Context ctx;
    private NumberFormat numberFormatDutch;

    public InvoiceAdapterList(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = context;
        mSelectedItemsIds = new SparseBooleanArray();
        filterList = new ArrayList<>();

        // Currency format for the locale that BaseUtils.localeWalutaFaktura returns when given
        // "pl_PL"; getView uses it for totals and unpaid balances.
        numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(context, "pl_PL"));
    }

    /**
     * Appends one row to both lists and redraws. total_invoice must be numeric or empty and
     * pozostalo_do_zaplaty numeric, since getView parses them with Double.parseDouble. After a
     * filter has run, the shown list is the filter's result list, so the new row is appended there
     * whether or not it matches the query.
     */
    public void addInvoiceSave(int id_invoice,
                               String prefix_invoice, int number_invoice, String total_invoice,
                               int id_customer, String customer_invoice, String date_invoice, String pozostalo_do_zaplaty,
                               String form_pay, String year_invoice, int number_wz, int number_kp) {

        ModelInvoiceSave save = new ModelInvoiceSave(
                id_invoice, number_invoice, prefix_invoice, date_invoice, id_customer,
                customer_invoice, total_invoice, pozostalo_do_zaplaty, form_pay,
                year_invoice, number_wz, number_kp);
        listModelInvoiceSaves.add(save);
        filterList.add(save);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return listModelInvoiceSaves.size();
    }

    @Override
    public ModelInvoiceSave getItem(int position) {
        return listModelInvoiceSaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a different invoice after filtering
        // or clearing.
        return position;
    }

    /**
     * Empties both the shown and the full list, so a later filter finds nothing until rows are
     * added again.
     */
    public void clearList() {
        listModelInvoiceSaves.clear();
        filterList.clear();
        notifyDataSetChanged();
    }


    /**
     * These position getters index the shown list, so after filtering a position refers to the
     * filtered rows, and a position past its end throws IndexOutOfBoundsException.
     */
    public int getIdHeaderDB(int position) {
        return listModelInvoiceSaves.get(position).getId_invoice();
    }

    public int getIdCustomer(int position) {
        return listModelInvoiceSaves.get(position).getId_customer();
    }

    public String getPrefix(int position) {
        return listModelInvoiceSaves.get(position).getPrefix_invoice();
    }

    public int getIdInvoiceNumber(int position) {
        return listModelInvoiceSaves.get(position).getNumber_invoice();
    }

    public int getInvoiceWZ(int position) {
        return listModelInvoiceSaves.get(position).getNumber_wz();
    }

    public int getInvoiceKp(int position) {
        return listModelInvoiceSaves.get(position).getNumber_kp();
    }

    public String getKwotaPozostalo(int position) {
        return listModelInvoiceSaves.get(position).getPozostalo_do_zaplaty();
    }

    public String getCustomer(int position) {
        return listModelInvoiceSaves.get(position).getCustomer_invoice();
    }

    public String getInvoicePrefix(int position) {
        return listModelInvoiceSaves.get(position).getPrefix_invoice();
    }

    public String getInvoiceYear(int position) {
        return listModelInvoiceSaves.get(position).getYear_invoice();
    }

    /**
     * Parses the stored total string, for example "1234.50" gives 1234.5; an empty or non-numeric
     * total throws NumberFormatException.
     */
    public double getTotalInvoice(int position) {

        return Double.parseDouble(listModelInvoiceSaves.get(position).getTotal_invoice());
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Toggle the selection state of an item.
     *
     * @param position Position of the item to toggle the selection state
     */
    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for a position never stored, so the first toggle on
        // a row selects it and the second removes it again.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    /**
     * Set the selection value of an item
     * <p>
     * <p>
     * Update the selected state of the view at the given position with the given value.
     *
     * @param position Position of the item to toggle the selection state
     * @param value    Value to set the item as selected or not
     */
    public void selectView(int position, boolean value) {
        // Deleting on deselect keeps only true entries, so getSelectedIds().size() equals the
        // number of selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // A new array replaces the old one, so a reference taken earlier from getSelectedIds still
        // holds the former selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A new row is inflated and its views looked up once, then kept as the view's tag; a
        // recycled view reuses that holder, so each field below must be set on every call or it
        // keeps the previous row's value.
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // pobranie widoku listy
            view = inflater.inflate(R.layout.list_invoice_save_item, null);

            holder.txtSaveInvoice_ID = (TextView) view.findViewById(R.id.txtSaveInvoiceID);
            holder.txtSaveInvoice_Prefix = (TextView) view.findViewById(R.id.txtSaveInvoicePrefix);
            holder.txtSaveInvoice_Number = (TextView) view.findViewById(R.id.txtSaveInvoiceNumber);
            holder.txtSaveInvoiceYear = (TextView) view.findViewById(R.id.txtSaveInvoiceYear);
            holder.txtSaveInvoice_Customer = (TextView) view.findViewById(R.id.txtSaveInvoiceCustomer);
            holder.txtSaveInvoiceCustomerID = (TextView) view.findViewById(R.id.txtSaveInvoiceCustomerID);
            holder.txtSaveInvoice_Total = (TextView) view.findViewById(R.id.txtSaveInvoiceTotal);
            holder.txtSaveInvoice_Date = (TextView) view.findViewById(R.id.txtSaveInvoiceDate);
            holder.txtKwotaPozostaloZaplata = (TextView) view.findViewById(R.id.textViewPozostalo);
            holder.txtKwotaFormPay = (TextView) view.findViewById(R.id.txtSaveInvoiceFormPay);
            holder.txtSaveInvoiceWz = (TextView) view.findViewById(R.id.txtSaveInvoiceWz);
            holder.txtNumerKP = (TextView) view.findViewById(R.id.txtSaveInvoiceKp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The invoice id is shown in brackets, for example id 42 as "[42]".
        holder.txtSaveInvoice_ID.setText("[" + String.valueOf(getItem(position).getId_invoice()) + "]");

        // Customer id 0 marks the placeholder row, which shows only its customer text; the six
        // fields hidden for it are made visible again here because a recycled view may come from
        // such a row.
        if (getIdCustomer(position) != 0) {
            holder.txtSaveInvoice_Prefix.setVisibility(View.VISIBLE);
            holder.txtSaveInvoice_Number.setVisibility(View.VISIBLE);
            holder.txtSaveInvoiceYear.setVisibility(View.VISIBLE);
            holder.txtKwotaPozostaloZaplata.setVisibility(View.VISIBLE);
            holder.txtSaveInvoice_Total.setVisibility(View.VISIBLE);
            holder.txtSaveInvoice_Date.setVisibility(View.VISIBLE);

            holder.txtSaveInvoice_Prefix.setText(getItem(position).getPrefix_invoice());
            holder.txtSaveInvoice_Number.setText(String.valueOf(getItem(position).getNumber_invoice()));
            holder.txtSaveInvoiceYear.setText("/" + getItem(position).getYear_invoice());

            // A balance of 0 shows the paid label in grey; any other value shows the formatted
            // amount in red, for example "250.0" as a currency amount. Both branches set the color
            // because a recycled view keeps the last one.
            double kwota_pozostalo = Double.parseDouble(getItem(position).getPozostalo_do_zaplaty());
            if (kwota_pozostalo == 0) {
                holder.txtKwotaPozostaloZaplata.setTextColor(Color.parseColor("#acacac"));
                holder.txtKwotaPozostaloZaplata.setText(ctx.getString(R.string.paid_row));
            } else {
                holder.txtKwotaPozostaloZaplata.setText(numberFormatDutch.format(kwota_pozostalo));
                holder.txtKwotaPozostaloZaplata.setTextColor(Color.RED);
            }

            // An empty total skips formatting, because parseDouble would throw on "", and clears
            // the field, which a recycled view may still fill.
            if (!getItem(position).getTotal_invoice().equals("")) {
                holder.txtSaveInvoice_Total.setText(numberFormatDutch.format(Double.parseDouble(getItem(position).getTotal_invoice())));
            } else {
                holder.txtSaveInvoice_Total.setText("");
            }

            holder.txtSaveInvoiceCustomerID.setText(String.valueOf(getItem(position).getId_customer()));
            holder.txtSaveInvoice_Customer.setText(getItem(position).getCustomer_invoice());
            holder.txtSaveInvoiceWz.setText(String.valueOf(getItem(position).getNumber_wz()));
            holder.txtNumerKP.setText(String.valueOf(getItem(position).getNumber_kp()));

            // String.valueOf turns a null payment form into "null", which matches none of the
            // three resource strings and leaves the field blank, as any other unknown value such
            // as the placeholder's "Empty" does.
            String payInv = String.valueOf(getItem(position).getForm_pay());

            if (payInv.equals(ctx.getString(R.string.gotowka))) {
                holder.txtKwotaFormPay.setText(ctx.getString(R.string.gotowka));
            } else if (payInv.equals(ctx.getString(R.string.przelew))) {
                holder.txtKwotaFormPay.setText(ctx.getString(R.string.przelew));
            } else if (payInv.equals(ctx.getString(R.string.karta))) {
                holder.txtKwotaFormPay.setText(ctx.getString(R.string.karta));
            } else {
                holder.txtKwotaFormPay.setText("");
            }

            holder.txtSaveInvoice_Date.setText(String.valueOf(getItem(position).getDate_invoice()));

        } else {
            holder.txtSaveInvoice_Prefix.setVisibility(View.GONE);
            holder.txtSaveInvoice_Number.setVisibility(View.GONE);
            holder.txtSaveInvoiceYear.setVisibility(View.GONE);
            holder.txtKwotaPozostaloZaplata.setVisibility(View.GONE);
            holder.txtSaveInvoice_Total.setVisibility(View.GONE);
            holder.txtSaveInvoice_Date.setVisibility(View.GONE);
            holder.txtSaveInvoice_Customer.setText(getItem(position).getCustomer_invoice());
        }
        // highlight selected rows
        view.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x21667211
                : Color.TRANSPARENT);

        return view;
    }


    /**
     * Holds the twelve TextViews of one row, so findViewById runs only when the row is first
     * inflated.
     */
    private class ViewHolder {

        public TextView txtSaveInvoice_ID;
        public TextView txtSaveInvoice_Prefix;
        public TextView txtSaveInvoice_Number;
        public TextView txtSaveInvoiceYear;
        public TextView txtSaveInvoice_Customer;
        public TextView txtSaveInvoiceCustomerID;
        public TextView txtSaveInvoice_Total;
        public TextView txtSaveInvoice_Date;
        public TextView txtKwotaPozostaloZaplata;
        public TextView txtKwotaFormPay;
        public TextView txtSaveInvoiceWz;
        public TextView txtNumerKP;

    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. android.widget.Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread.
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filter result replaces the rows on screen. An empty result gets one
                // placeholder row with customer id 0, so getView shows only its empty-list text
                // and parses none of its amounts.
                listModelInvoiceSaves = (ArrayList<ModelInvoiceSave>) results.values;
                if (listModelInvoiceSaves.isEmpty()) {
                    // The placeholder goes into the result list only, so filterList stays free of
                    // it and the next query searches real rows.
                    listModelInvoiceSaves.add(new ModelInvoiceSave(-1, 0, "", "0.00", 0,
                            ctx.getString(R.string.empty_list), "0.00", "0.00",
                            "Empty", "", 0, 0));
                }
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults results = new FilterResults();
                ArrayList<ModelInvoiceSave> filterListItem = new ArrayList<>();

                if (listModelInvoiceSaves == null) {
                    listModelInvoiceSaves = filterList;
                }
                // Matching is a case-insensitive substring test on the customer name over the full
                // list: "kow" matches "Kowalski", and an empty query matches every row, which
                // restores the whole list. An empty full list gives an empty result, which
                // publishResults turns into the placeholder.
                if (constraint != null) {
                    if (filterList != null && filterList.size() > 0) {

                        for (final ModelInvoiceSave invoiceSave : filterList) {
                            if (invoiceSave.getCustomer_invoice().toLowerCase().contains(constraint.toString().toLowerCase()))
                                filterListItem.add(invoiceSave);
                            else if (invoiceSave.getCustomer_invoice().toLowerCase().contains(constraint.toString().toLowerCase()))
                                filterListItem.add(invoiceSave);
                        }
                    }
                    results.values = filterListItem;
                }

                return results;
            }

        };

        return filter;
    }
}
