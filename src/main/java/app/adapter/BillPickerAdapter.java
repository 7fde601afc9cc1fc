/*
 * Shows a filterable list of bill items by their code and hands the tapped item back to the bill
 * entry screen. getFilter narrows the full list into filteredItems, and getItemCount,
 * onBindViewHolder and the row click all read that list, so positions always refer to what is
 * shown. A tap writes the chosen expense head and code into static fields on AddBill, brings that
 * screen to the front and finishes the hosting activity, so the context passed in must be an
 * Activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.BillItem;

import com.norveno.tefmo.amps.TnE.AddBill;
import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.List;

public class BillPickerAdapter  extends RecyclerView.Adapter<BillPickerAdapter.ItemHolder> implements Filterable {

    /**
     * Full, unfiltered list; every search starts from this one.
     */
    private List<BillItem> items;
    /**
     * The list currently shown. It starts as the same reference as items and is replaced, never
     * edited, when a filter result is published.
     */
    private List<BillItem> filteredItems;
    private Context context;

    public BillPickerAdapter(Context c, List<BillItem> items) {
        this.context = c;
        this.items = items;
        this.filteredItems = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item, parent, false);

        return new ItemHolder(v);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<BillItem> result;
                // An empty query restores the full list itself, not a copy. For example, typing
                // "tr" keeps an item coded "TRAVEL", and clearing the box brings every item back.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<BillItem> filteredList = new ArrayList<>();
                    for (BillItem item : items) {
                        // case-insensitive match on the item code
                        if (item.getCode().toLowerCase().contains(charString.toLowerCase()) ) {
                            filteredList.add(item);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering finishes on a worker thread.
                // Swapping the reference and then notifying makes positions from
                // getAdapterPosition index this new list.
                filteredItems = (ArrayList<BillItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public ItemHolder(View v) {
            super(v);

            label = (TextView) v.findViewById(R.id.textViewDesc);


            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both fields are cleared before the lookup, so if it throws they stay empty
                    // instead of holding the previous pick.
                    AddBill.selectedExpenseHeadCode="";
                    AddBill.selectedExpenseHead="";
                    BillItem item = filteredItems.get(getAdapterPosition());
                    AddBill.selectedExpenseHead=item.getExpenseHead();
                    AddBill.selectedExpenseHeadCode=item.getCode();
                    AddBill.resetExpenseHead=false;
                   launchBill();
                    ((Activity) context).finish();
                }
            });

        }

    }






    public void launchBill() {
        // REORDER_TO_FRONT brings an existing AddBill instance forward instead of stacking a new
        // one.
        context.startActivity(new Intent(context, AddBill.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

    }




    @Override
    public void onBindViewHolder(final ItemHolder viewHolder, int i) {

        for (BillItem item : filteredItems)
            Log.d("Data", item.toString());

        if (filteredItems.size() == 0) {
            // no record show
            Log.d("error ", String.valueOf(filteredItems.size()));
        } else {
            // has record show
            final BillItem item = filteredItems.get(i);
            viewHolder.label.setText(item.getCode());

        }

    }

}
