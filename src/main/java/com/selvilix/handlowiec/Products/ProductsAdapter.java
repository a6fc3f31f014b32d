/*
 * Backs a product list view with filtering and multi-selection. addData appends each product to
 * both productsModels, which drives getCount, getItem and getView, and filterList, the source that
 * every filter pass searches. The filter matches product names case-insensitively by substring and
 * replaces productsModels with the matches; an empty result gets a placeholder row with id -1,
 * which getView draws without its description, price and VAT labels. Selection is stored by list
 * position, so it refers to rows of whichever list is shown at that moment.
 */
package com.selvilix.handlowiec.Products;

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

import com.selvilix.handlowiec.R;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends BaseAdapter implements Filterable {

    /**
     * Currently displayed rows; publishResults swaps this reference for the filter's result list.
     */
    private List<ProductsModel> productsModels = new ArrayList<ProductsModel>();
    /**
     * Every product added through addData, kept unfiltered so each search starts from the full
     * set.
     */
    private ArrayList<ProductsModel> filterList;

    private LayoutInflater inflater;
    private SparseBooleanArray mSelectedItemsIds;
    private Context context;

    public ProductsAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        mSelectedItemsIds = new SparseBooleanArray();
        filterList = new ArrayList<>();
    }

    /**
     * The same model object is appended to the shown list and to the full list, then the view is
     * refreshed.
     */
    public void addData(int produts_id, String products_name, String products_description, int products_image, String products_price,boolean products_checked, int products_type_view, String products_vat, String product_jm, int product_quantity) {
        ProductsModel modul = new ProductsModel(produts_id, products_name, products_description, products_image, products_price , products_checked , products_type_view , products_vat , product_jm ,product_quantity);
        productsModels.add(modul);
        filterList.add(modul);
        notifyDataSetChanged();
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
        // The id is the row position, so it changes when a filter changes the shown list.
        return position;
    }

    public SparseBooleanArray getSelectedIds() {
        // Keys are positions in the shown list; only selected positions are stored, because
        // deselection deletes the key.
        return mSelectedItemsIds;
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Deleting on false, instead of storing false, keeps size() equal to the number of selected
     * rows.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // A fresh array is created, so a reference taken earlier from getSelectedIds keeps the old
        // selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void clearList() {
        productsModels.clear();
        filterList.clear();
        notifyDataSetChanged();
    }

    public int getProducts_id(int position) {
        return productsModels.get(position).getProduts_db();
    }
    public String getProducts_name(int position) {
        return productsModels.get(position).getProducts_name();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.products_items, null);

            viewHolder.products_id = (TextView) v.findViewById(R.id.products_id);
            viewHolder.products_name = (TextView) v.findViewById(R.id.products_name);
            viewHolder.products_description = (TextView) v.findViewById(R.id.products_description);
            viewHolder.products_price = (TextView) v.findViewById(R.id.products_price);
            viewHolder.products_vat = (TextView) v.findViewById(R.id.products_vat);
            viewHolder.vat_description = (TextView) v.findViewById(R.id.vat_description);
            viewHolder.price_description = (TextView)v.findViewById(R.id.price_description);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        final ProductsModel modul = getItem(i);

        viewHolder.products_id.setText(String.valueOf(modul.getProduts_db()));
        viewHolder.products_name.setText(modul.getProducts_name());
        viewHolder.products_description.setText(modul.getProducts_description());
        // The price is shown with the currency string from resources appended.
        viewHolder.products_price.setText(modul.getProducts_price()+context.getString(R.string.waluta));
        viewHolder.products_vat.setText(modul.getProducts_vat());

        // The empty-list placeholder has id -1; its extra labels are hidden, and a real row that
        // reuses that view shows them again.
        if (getProducts_id(i) == -1) {
            viewHolder.vat_description.setVisibility(View.GONE);
            viewHolder.price_description.setVisibility(View.GONE);
            viewHolder.products_description.setVisibility(View.GONE);
        } else {
            viewHolder.vat_description.setVisibility(View.VISIBLE);
            viewHolder.price_description.setVisibility(View.VISIBLE);
            viewHolder.products_description.setVisibility(View.VISIBLE);
        }

        // Selected positions get a fixed translucent tint and all other rows a transparent
        // background.
        v.setBackgroundColor(mSelectedItemsIds.get(i) ? 0x21667211 : Color.TRANSPARENT);

        return v;
    }

    private class ViewHolder {
        public TextView products_id;
        public TextView products_name;
        public TextView products_description;
        public TextView products_price;
        public TextView products_vat;
        public TextView vat_description;
        public TextView price_description;
    }



    @Override
    public Filter getFilter() {
        // A new Filter is created on each call, holding no state of its own between searches.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result list becomes the shown list; when no product matches, a single
                // placeholder row with the empty-list text is added so the list is never blank.
                productsModels = (ArrayList<ProductsModel>) results.values;
                if (productsModels.isEmpty())
                    productsModels.add(new ProductsModel(-1,context.getString(R.string.empty_list),"",0,"",false,0,"","",0));
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ProductsModel> FilteredArrayNames = new ArrayList<ProductsModel>();

                // If the shown list is null, it is pointed at the full list.
                if (productsModels == null) {
                    productsModels = filterList;
                }

                if (constraint != null) {

                    if (filterList != null && filterList.size() > 0) {
                        for (ProductsModel product : filterList) {

                            String name = product.getProducts_name().toLowerCase();

                            // Both sides are lowercased, so "mle" matches "Mleko"; an empty query
                            // matches every product, because any string contains the empty string.
                            String query = constraint.toString().toLowerCase();

                            if (name.contains(query)) {
                                FilteredArrayNames.add(product);
                            }
                        }
                    }
                    results.values = FilteredArrayNames;

                }
                return results;
            }
        };
    }
}
