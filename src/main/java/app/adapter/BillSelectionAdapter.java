/*
 * Lists bill items by code, filters them with a case-insensitive code search and reports the
 * tapped item's expense group back to the bill entry screen. Filtering replaces filteredItems, and
 * counting, binding and the click handler all read that list, so a tapped position always maps
 * into what is shown. The click stores the item's code and group code in static fields on AddBill
 * and ExpenseHeadSelection. launchBillAndFinish then reopens AddBill and closes the hosting
 * activity, which requires the context to be an Activity.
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
import com.norveno.tefmo.amps.TnE.ExpenseHeadSelection;
import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.List;

public class BillSelectionAdapter extends RecyclerView.Adapter<BillSelectionAdapter.ItemHolder> implements Filterable {

    /**
     * Source list; every search starts from it.
     */
    private List<BillItem> items;
    private List<BillItem> filteredItems;
    private Context context;

    public BillSelectionAdapter(Context c, List<BillItem> items) {
        this.context = c;
        this.items = items;
        // Until a filter result is published, both fields point at the same list.
        this.filteredItems = items;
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
                // An empty query hands back the source list itself; otherwise a substring test
                // runs, so the query "ho" keeps the code "HOTEL".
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
                // Published on the UI thread. Replacing the reference before notifying keeps
                // getItemCount and binding consistent with each other.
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
                    AddBill.selectedExpenseGroup="";
                    BillItem item = filteredItems.get(getAdapterPosition());
                    AddBill.selectedExpenseGroup=item.getCode();//code
                    // The group code is written both to AddBill and to ExpenseHeadSelection's
                    // static field, so the two hold the same value after a tap.
                    AddBill.selectedExpenseGroupKey=item.getGroupCode();//group code
                    ExpenseHeadSelection.groupCode=item.getGroupCode();//group code
                    AddBill.resetExpenseHead=false;
                    launchBillAndFinish();
                }
            });

        }

    }





    public void launchBillAndFinish() {
        // REORDER_TO_FRONT reuses an AddBill instance already in the task. The current activity is
        // finished right after, so going back does not return to this list.
        context.startActivity(new Intent(context, AddBill.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        ((Activity) context).finish();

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

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item, parent, false);

        return new ItemHolder(v);
    }
}
