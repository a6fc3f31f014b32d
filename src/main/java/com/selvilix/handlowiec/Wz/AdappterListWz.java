/*
 * Backs the WZ list view with two lists of ModelWz rows: a full copy that addWzList and clearList
 * maintain, and a displayed list that getCount, getItem, the position getters and getView read.
 * Filtering matches customer name or date against the full copy and makes the matches the
 * displayed list. When nothing matches it inserts a row with id -1 so getView can draw an
 * empty-list message. Row selection is kept apart as a set of displayed positions that only tints
 * backgrounds, and every change calls notifyDataSetChanged so the ListView redraws.
 */
package com.selvilix.handlowiec.Wz;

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

public class AdappterListWz extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown; after a filter run it is replaced by the filter's result list, so it
     * is no longer the same list object as filterListWZ.
     */
    private List<ModelWz> listModelWz = new ArrayList<>();
    /**
     * Unfiltered source for every filter run; only addWzList and clearList change it.
     */
    private ArrayList<ModelWz> filterListWZ;
    private LayoutInflater inflater;
    /**
     * Keys are positions in the displayed list, not WZ ids, and only true values are ever stored.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private Context ctx;

    /**
     * Currency formatter for totals, built once; its locale comes from
     * BaseUtils.localeWalutaFaktura, which is passed "pl_PL".
     */
    private NumberFormat numberFormatDutch;


    public AdappterListWz(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = context;
        mSelectedItemsIds = new SparseBooleanArray();
        filterListWZ = new ArrayList<>();

        numberFormatDutch = NumberFormat.getCurrencyInstance(BaseUtils.localeWalutaFaktura(context, "pl_PL"));
    }

    public void addWzList(int numberIdWz, int numberWz, int invoiceNumber, String date, double total, String
            customer, int number_customer_db) {
        // The same object goes into both lists, so a new row shows at once and can also be found
        // by later searches.
        final ModelWz modelWz = new ModelWz(numberIdWz, numberWz, invoiceNumber, date, total, customer, number_customer_db);
        listModelWz.add(modelWz);
        filterListWZ.add(modelWz);
        //ta linijka zapewnia odswierzanie listy podczas aktualizacji filtru
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listModelWz.size();
    }

    @Override
    public ModelWz getItem(int position) {
        return listModelWz.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so the same WZ can get a different id after filtering.
        return position;
    }

    /**
     * These getters read the displayed list, so a position taken from a click on a filtered list
     * returns the values of the row that was tapped.
     */
    public int getNumberIdWz(int position) {
        return listModelWz.get(position).getId_wz();
    }

    public int getNumberWz(int position) {
        return listModelWz.get(position).getNumber_wz();
    }

    public int getNumberCustomerDb(int position) {
        return listModelWz.get(position).getCustomer_wz_id();
    }

    public int getNumberinvoiceWz(int position) {
        return listModelWz.get(position).getInvoice_number_wz();
    }

    public double getTotal_sum_wz(int position) {
        return listModelWz.get(position).getTotal_wz();
    }

    public void clearList() {
        // Both lists must be emptied, because addWzList only appends.
        this.listModelWz.clear();
        this.filterListWZ.clear();
        notifyDataSetChanged();
    }


    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so toggling an unselected position selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Deleting on false keeps the array holding only selected positions, so getSelectedIds
        // returns exactly the selection.
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // A new array replaces the old one, so a reference returned earlier by getSelectedIds
        // keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled: a new row inflates the layout once and caches its TextViews in a
        // ViewHolder tag, and a recycled row reuses them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_wz, null);
            holder.id_wz = (TextView) convertView.findViewById(R.id.id_wz);
            holder.customer_wz = (TextView) convertView.findViewById(R.id.customer_wz);
            holder.number_wz = (TextView) convertView.findViewById(R.id.wz_number);
            holder.date_wz = (TextView) convertView.findViewById(R.id.date_wz);
            holder.total_wz = (TextView) convertView.findViewById(R.id.total_wz);
            holder.invoice_wz = (TextView) convertView.findViewById(R.id.invoice_wz);
            holder.wz_description = (TextView) convertView.findViewById(R.id.wz_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Id -1 marks the placeholder row from the filter or from an empty load. Visibilities are
        // set in both branches because a recycled view may last have shown the other kind of row.
        if (getNumberIdWz(position) != -1) {
            holder.number_wz.setVisibility(View.VISIBLE);
            holder.date_wz.setVisibility(View.VISIBLE);
            holder.total_wz.setVisibility(View.VISIBLE);
            holder.invoice_wz.setVisibility(View.VISIBLE);
            holder.wz_description.setVisibility(View.VISIBLE);

            holder.id_wz.setText(String.valueOf(getItem(position).getId_wz()));
            holder.customer_wz.setText(getItem(position).getCustomer_wz());
            holder.number_wz.setText(String.valueOf(getItem(position).getNumber_wz()));
            holder.date_wz.setText(getItem(position).getDate_wz());

            holder.total_wz.setText(numberFormatDutch.format(getItem(position).getTotal_wz()));
            holder.invoice_wz.setText(String.valueOf(getItem(position).getInvoice_number_wz()));


        } else {
            // placeholder row shown when the list is empty
            holder.number_wz.setVisibility(View.INVISIBLE);
            holder.date_wz.setVisibility(View.INVISIBLE);
            holder.total_wz.setVisibility(View.GONE);
            holder.invoice_wz.setVisibility(View.GONE);
            holder.wz_description.setVisibility(View.INVISIBLE);
            holder.customer_wz.setText(ctx.getString(R.string.empty_list));
        }

        // The colour is set on every call, not only on selection, because a recycled view keeps
        // the background of the row it last showed.
        convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x21667211 : Color.TRANSPARENT);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<ModelWz> tempListModel = new ArrayList<>();
                if (listModelWz == null) {
                    listModelWz = filterListWZ;
                }
                if (constraint != null) {
                    if (filterListWZ != null && filterListWZ.size() > 0) {
                        for (ModelWz mWz : filterListWZ) {
                            // Both sides are lowercased, so matching ignores case. A row is kept
                            // when its customer name or its date contains the query, so an empty
                            // query keeps every row.
                            if (mWz.getCustomer_wz().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                    mWz.getDate_wz().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                tempListModel.add(mWz);
                            }
                        }
                    }
                    filterResults.values = tempListModel;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The result list becomes the displayed list while filterListWZ stays whole, so a
                // later, broader query can bring rows back.
                listModelWz = (ArrayList<ModelWz>) results.values;
                if (listModelWz.isEmpty()) {
                    // The placeholder with id -1 makes getView show the empty-list text instead of
                    // an empty ListView; its other values are never displayed.
                    ModelWz modelWz = new ModelWz(-1, 0, 0, "", 0, "", 0);
                    listModelWz.add(modelWz);

                }
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Caches a row's TextViews so recycled views skip repeated findViewById lookups.
     */
    private class ViewHolder {

        public TextView id_wz;
        public TextView number_wz;
        public TextView date_wz;
        public TextView total_wz;
        public TextView invoice_wz;
        public TextView customer_wz;
        public TextView wz_description;


    }
}
