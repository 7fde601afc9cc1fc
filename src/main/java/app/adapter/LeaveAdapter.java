/*
 * Shows leave requests in a RecyclerView with a text filter over them. leaves keeps the full list,
 * while filteredLeaves is what the rows, the count and the clicks read. getFilter's results
 * replace filteredLeaves and refresh the list. Tapping a row copies that leave's fields into
 * static fields of ApplyForLeave, starts it and finishes the current activity.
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

import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ApplyForLeave;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ApproveViewList;
import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.List;

import app.model.LeaveItem;

public class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.LeaveViewHolder> implements Filterable {

    /**
     * The full list is what the filter searches. filteredLeaves starts as the same object, so
     * before any filtering both name one list.
     */
    private List<LeaveItem> leaves;
    private List<LeaveItem> filteredLeaves;
    /**
     * Used to start ApplyForLeave, to finish the host and to tell whether the host is
     * ApproveViewList. The click handler casts it to Activity, so it must be one.
     */
    private Context context;
    public LeaveAdapter(Context context,List<LeaveItem> leaves) {
        this.context = context;
        this.leaves = leaves;
        this.filteredLeaves = leaves;
    }

    public class LeaveViewHolder extends RecyclerView.ViewHolder {
        public TextView leaveTypeText, dateText, statusText;

        public LeaveViewHolder(View itemView) {
            super(itemView);
            leaveTypeText = itemView.findViewById(R.id.leave_type_tv);
            dateText = itemView.findViewById(R.id.date_tv);
            statusText = itemView.findViewById(R.id.status_tv);
            TextView arrowText = itemView.findViewById(R.id.arrow_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplyForLeave.leaveTypeText="";
                    // getAdapterPosition indexes filteredLeaves, so a tap maps to the entry shown
                    // in the filtered view rather than to the full list.
                    LeaveItem leaveEntry = filteredLeaves.get(getAdapterPosition());
                    Log.e("name,key",leaveEntry.getLeaveType()+leaveEntry.getLeaveKey());
                    ApplyForLeave.statusText=leaveEntry.getStatus();
                    ApplyForLeave.requestKey=leaveEntry.getRequestKey();
                    ApplyForLeave.updateMode = false;
                    // approverView is true only when the adapter was built with an ApproveViewList
                    // as its context.
                    ApplyForLeave.approverView = context instanceof ApproveViewList;
                    ApplyForLeave.leaveData = filteredLeaves.get(getAdapterPosition());
                    ApplyForLeave.leaveTypeText=leaveEntry.getLeaveType();
                    ApplyForLeave.fromDateText = leaveEntry.getFromDate();
                    ApplyForLeave.toDateText=leaveEntry.getToDate();
                    ApplyForLeave.daysText=leaveEntry.getDays();
                    ApplyForLeave.approvalByText=leaveEntry.getApprovalBy();
                    ApplyForLeave.remarkText=leaveEntry.getRemark();
                    ApplyForLeave.remarksText=leaveEntry.getRemarks();
                    // Every static field is set before the start call. The current activity is
                    // finished right after it is started.
                    startApplyForLeave();
                    ((Activity) context).finish();
                }

            });
        }
    }

    @Override
    public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_leave_list_items, parent, false);
        return new LeaveViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return filteredLeaves.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint would throw here. An empty one returns the full list itself
                // rather than a copy.
                String filterString = constraint.toString();
                List<LeaveItem> resultList;
                if (filterString.isEmpty()) {
                    // Only publishResults, on the main thread, assigns filteredLeaves.
                    resultList = leaves;
                } else {
                    List<LeaveItem> filteredList = new ArrayList<>();
                    for (LeaveItem result : leaves) {
                        // This is a case-insensitive substring test on leave type, from date, to
                        // date and status, so "pen" matches a status of "Pending".
                        if (result.getLeaveType().toLowerCase().contains(filterString.toLowerCase()) || result.getFromDate().toLowerCase().contains(filterString.toLowerCase()) || result.getToDate().toLowerCase().contains(filterString.toLowerCase()) || result.getStatus().toLowerCase().contains(filterString.toLowerCase())) {
                            filteredList.add(result);
                        }
                    }
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast requires the results to be an ArrayList. Because the empty-filter case
                // passes leaves itself, the list given to the constructor must also be an
                // ArrayList.
                filteredLeaves = (ArrayList<LeaveItem>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }
    public void startApplyForLeave() {
        // REORDER_TO_FRONT brings an ApplyForLeave instance already in the task forward instead of
        // creating another.
        context.startActivity(new Intent(context, ApplyForLeave.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
    @Override
    public void onBindViewHolder(LeaveViewHolder leaveViewHolder, int position) {
        for (LeaveItem leaveItem : filteredLeaves) {
            Log.d("Data", leaveItem.toString()); }
        if (filteredLeaves.size() == 0) {
            Log.d("error ", String.valueOf(filteredLeaves.size()));
        } else {
            LeaveItem leaveEntry = filteredLeaves.get(position);
            leaveViewHolder.leaveTypeText.setText(leaveEntry.getLeaveType());
            // The date line reads from, to, then the day count in brackets, so a row with 3 days
            // ends with " (3) ".
            leaveViewHolder.dateText.setText(leaveEntry.getFromDate() + " ," + leaveEntry.getToDate() + " (" + leaveEntry.getDays() + ") ");
            leaveViewHolder.statusText.setText( leaveEntry.getStatus());
        }
    }
}
