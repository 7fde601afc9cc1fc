package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AttendanceRecord;

import com.norveno.tefmo.amps.AttendanceActivity.AttendanceChangeLocation;
import com.norveno.tefmo.amps.AttendanceActivity.MarkAttendance;
import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter listing company branches or client sites, filterable by company or branch
 * name; a tap stores the chosen location in MarkAttendance's statics and returns to that screen.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ItemHolder> implements Filterable {

    /**
     * The full list; every filter pass starts from it, so narrowing the query never depends on an
     * earlier result.
     */
    private List<AttendanceRecord> items;
    /**
     * Shares the constructor's list until a non-empty filter replaces it.
     */
    private List<AttendanceRecord> filteredItems;
    private Context context;

    /**
     * c must be an AttendanceChangeLocation, since a tap casts it to that type to call
     * openLocationPage.
     */
    public LocationAdapter(Context c, List<AttendanceRecord> items) {
        this.context = c;
        this.items = items;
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
                // Lowercasing the query here, with each name lowercased below, makes the match
                // case-insensitive.
                String charString = charSequence.toString().toLowerCase();
                List<AttendanceRecord> filteredList;
                // An empty query brings back the full list itself, not a copy.
                if (charString.isEmpty()) {
                    filteredList = items;
                } else {
                    filteredList = new ArrayList<>();
                    // String.valueOf keeps a null company or branch name from throwing; such a
                    // name is matched as the text "null".
                    for (AttendanceRecord item : items) {
                        // case-insensitive match on the company or the branch name
                        if (String.valueOf(item.getCompName()).toLowerCase().contains(charString)
                                || String.valueOf(item.getBranchName()).toLowerCase().contains(charString)) {
                            filteredList.add(item);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter delivers results on the UI thread, so swapping the list and notifying
                // happen where the RecyclerView reads filteredItems.
                filteredItems = (List<AttendanceRecord>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView compNameText;
        public TextView branchNameText;

        public ItemHolder(View v) {
            super(v);

            compNameText = (TextView) v.findViewById(R.id.compNameTv);
            branchNameText = (TextView) v.findViewById(R.id.branchNameTv);

            // The listener is set once per holder and reads the adapter position at tap time, so a
            // recycled holder picks the record it shows now.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped position indexes the current filtered list.
                    AttendanceRecord item = filteredItems.get(getAdapterPosition());
                    // Company and branch are joined with a comma, e.g. "C1" and "B1" give "C1,B1";
                    // a null name appears as "null".
                    MarkAttendance.selectedLocation = item.getCompName() + "," + item.getBranchName();
                    MarkAttendance.branchKey = item.getBranchKey();
                    ((AttendanceChangeLocation) context).openLocationPage();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder viewHolder, int i) {
        AttendanceRecord item = filteredItems.get(i);
        viewHolder.compNameText.setText(item.getCompName());
        viewHolder.branchNameText.setText(item.getBranchName());
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context; false leaves attaching the row to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.location_list_item, parent, false);

        return new ItemHolder(v);
    }
}
