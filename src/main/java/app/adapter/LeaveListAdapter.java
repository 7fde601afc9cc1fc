/*
 * Lists leave types by name in a RecyclerView and filters them by a case-insensitive name search.
 * Binding, counting and clicks all read filteredItems, which the filter swaps out as the query
 * changes. A tap writes the chosen leave's name and key into static fields of ApplyForLeave,
 * brings that activity to the front and finishes the current one.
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

import app.model.LeaveItem;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ApplyForLeave;
import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Card item adapter class for LeaveItem
 *
 */

public class LeaveListAdapter extends RecyclerView.Adapter<LeaveListAdapter.LeaveViewHolder> implements Filterable {

    private List<LeaveItem> items;
    /**
     * Starts as the same list as items. The filter replaces it with a new list, or with items
     * again, and binding, counting and clicks read from it.
     */
    private List<LeaveItem> filteredItems;
    Context context;

    public class LeaveViewHolder  extends RecyclerView.ViewHolder{
        // TextView that holds the Description
        public TextView descriptionView;

        public LeaveViewHolder(View v){
            super(v);
            descriptionView = (TextView) v.findViewById(R.id.textViewDesc);

            // The click reads filteredItems at the holder's current adapter position, so it picks
            // the entry shown in the row even after filtering. The selection is written to
            // ApplyForLeave's static fields before that activity starts.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplyForLeave.leaveName="";
                    LeaveItem item = filteredItems.get(getAdapterPosition());
                    Log.e("name,key", item.getName() + item.getKey());
                    ApplyForLeave.leaveName =item.getName();
                    ApplyForLeave.leaveKey=item.getKey();
                    ApplyForLeave.leaveSelectionPending=false;
                    openApplyLeave();
                }
            });
        }
    }

    /**
     * context must be an Activity, because it is cast to one to finish this screen after
     * ApplyForLeave is brought to the front.
     */
    public void openApplyLeave(){
        Intent intent = new Intent(context,ApplyForLeave.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        ((Activity)context).finish();
    }

    public LeaveListAdapter(Context c,List<LeaveItem>items){
        context=c;
        this.items = items;
        this.filteredItems=items;
    }

    @Override
    public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new LeaveViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LeaveViewHolder holder, int position) {
        for( LeaveItem it :filteredItems)
        {
            Log.d("Data",it.toString());
        }
        // With no items the bind returns without touching the row.
        if(filteredItems.size()==0)
        {
            Log.d("error ",String.valueOf(filteredItems.size()));
            return;
        }
        LeaveItem item=filteredItems.get(position);
        holder.descriptionView.setText(item.getName());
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
                String query = charSequence.toString();
                List<LeaveItem> result;
                if(query.isEmpty()){
                    // Only publishResults replaces the filtered list, so clicks see the list shown.
                    result=items;
                }else{
                    List<LeaveItem> matchingItems = new ArrayList<LeaveItem>();
                    for(LeaveItem item : items){
                        // Case-insensitive substring match on the name, so the query "sick" keeps
                        // both "Sick Leave" and "Paid Sick Days".
                        if(item.getName().toLowerCase().contains(query.toLowerCase())){
                            matchingItems.add(item);
                        }
                    }
                    result=matchingItems;
                }

                FilterResults results = new FilterResults();
                results.values = result;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This cast needs the list in values to be an ArrayList, including the items list
                // from the constructor that comes back when the query is empty.
                filteredItems =(ArrayList<LeaveItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
