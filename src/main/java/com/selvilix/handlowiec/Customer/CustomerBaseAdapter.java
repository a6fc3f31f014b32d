/*
 * Backs a customer ListView with two lists: CustomerModels holds the rows currently shown, and
 * filterList holds every customer passed to addCustomer. The Filter searches filterList by name,
 * city or NIP and replaces CustomerModels with the matches. When nothing matches, it inserts a
 * placeholder row with id -1. A SparseBooleanArray keyed by row position records selection, and
 * getView tints selected rows. Each mutating call ends with notifyDataSetChanged so the list
 * redraws.
 */
package com.selvilix.handlowiec.Customer;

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

import java.util.ArrayList;
import java.util.List;

public class CustomerBaseAdapter extends BaseAdapter implements Filterable {

    /**
     * Obtained once from the system service in the constructor and reused by every getView call.
     */
    private LayoutInflater inflater;
    /**
     * Rows currently displayed; getCount, getItem, getCustomer_id and getCustomer_Name all index
     * this list, so after filtering a position refers to the filtered row.
     */
    private List<CustomerModel> CustomerModels = new ArrayList<>();

    private Context ctx;
    /**
     * Master copy of all added customers; filtering always reads this list, so widening a query
     * after narrowing it brings rows back.
     */
    private ArrayList<CustomerModel> filterList;
    /**
     * Keyed by list position, not customer id, and not remapped when a filter changes which rows
     * sit at each position.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public CustomerBaseAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = context;
        mSelectedItemsIds = new SparseBooleanArray();

        filterList = new ArrayList<>();
    }

    /**
     * Appends the same model object to both lists; each call notifies, so loading n customers
     * triggers n change notifications.
     */
    public void addCustomer(int customer_id, String customer_name, String customer_nip, String customer_zip,
                            String customer_city, String customer_street, boolean customer_no_sync, String customer_phone) {

        CustomerModel CustomerModel = new CustomerModel(customer_id, customer_name, customer_nip, customer_zip, customer_city, customer_street, customer_no_sync, customer_phone);

        CustomerModels.add(CustomerModel);
        filterList.add(CustomerModel);//filter

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CustomerModels.size();
    }

    @Override
    public CustomerModel getItem(int i) {
        return CustomerModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they change when the filter reorders the displayed list.
        return i;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * SparseBooleanArray.get returns false for absent keys, so the first toggle of position 3
     * calls selectView(3, true) and the second calls selectView(3, false).
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Deselection deletes the key rather than storing false, so the array holds only selected
        // positions and its size counts them.
        if (value) mSelectedItemsIds.put(position, value);
        else mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    public void removeSelection() {
        // Replaces the array object, so a reference obtained earlier from getSelectedIds keeps the
        // old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Empties both lists but leaves the selection array unchanged.
     */
    public void clearList() {
        CustomerModels.clear();
        filterList.clear();
        notifyDataSetChanged();
    }

    /**
     * Reads the displayed list; the placeholder row returns -1.
     */
    public int getCustomer_id(int position) {
        return CustomerModels.get(position).getCustomer_id();
    }

    public String getCustomer_Name(int position) {
        return CustomerModels.get(position).getCustomer_name();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the holder stored in the
        // tag saves repeated findViewById lookups on reuse.
        if (view == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.customer_items, null);

            holder.customer_id = vi.findViewById(R.id.customer_id);
            holder.customer_name = vi.findViewById(R.id.customer_name);
            holder.customer_zip_city = vi.findViewById(R.id.customer_adress);
            holder.customer_text_nip = vi.findViewById(R.id.customer_text_nip);
            holder.customer_street = vi.findViewById(R.id.customer_street);
            holder.customer_text_phone = vi.findViewById(R.id.customer_text_phone);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.customer_id.setText(String.valueOf(getItem(position).getCustomer_id()));
        holder.customer_name.setText(getItem(position).getCustomer_name());

        //api handlowiec
        if (BaseUtils.loadPreferenceApiStatus(ctx, "api_handlowiec_status", false)) {
            if (getItem(position).isCustomer_no_sync()) {
                holder.customer_name.setTextColor(Color.parseColor("#00695c"));  //teal 800 api handlowiec
                holder.customer_name.setText(getItem(position).getCustomer_name());
            } else {
                holder.customer_name.setTextColor(Color.parseColor("#00695c"));  //teal 800 api handlowiec
                holder.customer_name.setText(getItem(position).getCustomer_name());
            }
        } else holder.customer_name.setText(getItem(position).getCustomer_name());
        //api handlowiec

        holder.customer_zip_city.setText("Kod/Miasto : " + getItem(position).getCustomer_zip() + " " + getItem(position).getCustomer_city());

        holder.customer_street.setText("Ulica : " + getItem(position).getCustomer_street());
        holder.customer_text_nip.setText("Nip : " + getItem(position).getCustomer_nip());
        holder.customer_text_phone.setText("Telefon : " + getItem(position).getCustomer_phone());

        // Selected rows get an ARGB tint whose alpha byte is 0x21, making it mostly transparent;
        // unselected rows are reset to transparent, which matters because views are recycled.
        vi.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x21667211 : Color.TRANSPARENT);

        return vi;
    }

    //@api handlowiec
    public void apiSetStatusColor(int position) {
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call; Android runs performFiltering on a worker thread
        // and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                ArrayList<CustomerModel> resultsData = new ArrayList<>();
                // If the displayed list is null, it falls back to the master list before
                // filtering.
                if (CustomerModels == null) {
                    CustomerModels = filterList;
                }

                // Matching is a case-insensitive substring test on name, city or NIP. For example,
                // "war" matches city "Warszawa". An empty query matches every row, because
                // contains("") is true.
                if (constraint != null) {

                    if (filterList != null && filterList.size() > 0) {
                        for (final CustomerModel data : filterList) {
                            if (data.getCustomer_name().toLowerCase().contains(constraint.toString().toLowerCase())
                                    || data.getCustomer_city().toLowerCase().contains(constraint.toString().toLowerCase())
                                    || data.getCustomer_nip().toLowerCase().contains(constraint.toString().toLowerCase()))
                                resultsData.add(data);
                        }
                    }
                    // The result list is attached only when a constraint was given.
                    filterResults.values = resultsData;
                }
                return filterResults;
            }

            //jak podaw przeszukanych danych
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayed list is replaced; filterList keeps every customer for the
                // next query.
                CustomerModels = (ArrayList<CustomerModel>) results.values;

                // The placeholder goes into the displayed list only, and its id of -1 is what
                // CustomerList checks to ignore taps and long presses on it.
                if (CustomerModels.isEmpty()) {
                    CustomerModels.add(new CustomerModel(-1, ctx.getString(R.string.empty_list), "", "", "", "", false, ""));
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the six TextViews of one inflated row so recycled rows can be refilled directly.
     */
    private static class ViewHolder {
        public TextView customer_id;
        public TextView customer_name;
        public TextView customer_zip_city;
        public TextView customer_text_nip;
        public TextView customer_street;
        public TextView customer_text_phone;
    }
}
