/*
 * Shows policy entries by title in a list that can be searched by title. The filter reads allItems
 * and publishes either that list or a new list of matches into filteredItems, which getCount,
 * getItem and getView use. Each row caches its two text views in a tag so recycled rows skip
 * lookups.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.model.PolicyItem;

import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolicyAdapter extends BaseAdapter implements Filterable {

    /**
     * Static, shared by all instances and replaced by every constructor.
     */
    private static LayoutInflater inflater = null;

    // Filter variables
    private ArrayList<PolicyItem> allItems = new ArrayList<>();
    private ArrayList<PolicyItem> filteredItems = new ArrayList<>();

    private Activity activity;

    public PolicyAdapter(Activity a, ArrayList<PolicyItem> items) {
        activity = a;
        // Both fields start as the same list; only a published filter result makes them differ.
        filteredItems = items;
        allItems = items;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds the row's title and hidden subtitle views, kept as the row tag.
     */
    private static class ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
    }

    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering, so the list reference changes only
                // there.
                filteredItems = (ArrayList<PolicyItem>) results.values;
                notifyDataSetChanged(); // notifies the dataset has changed
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<PolicyItem> matchingItems = new ArrayList<>();

                if (constraint == null || constraint.length() == 0) {
                    results.values = allItems;
                    results.count = allItems.size();
                } else {
                    for (int i = 0; i < allItems.size(); i++) {
                        PolicyItem data = allItems.get(i);
                        String itemName = data.getTitle();
                        // contains
                        Pattern p = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(itemName);
                        if (m.find()) {
                            matchingItems.add(allItems.get(i));
                        }

                    }
                    // count mirrors values, so the Filter result reports how many titles matched.
                    results.values = matchingItems;
                    results.count = matchingItems.size();
                }
                return results;
            }
        };
    }

    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        final ViewHolder viewHolder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.iss_policy_adapter, null);

            TextView line;
            line = (TextView) vi.findViewById(R.id.procedureName);
            TextView fileName = (TextView) vi.findViewById(R.id.fileName);

            viewHolder = new ViewHolder();

            // The document name view is hidden once, when the row is built. Its text is still set
            // on each bind, so showing the view again would display it.
            fileName.setVisibility(View.GONE);
            viewHolder.titleText = line;
            viewHolder.subtitleText = fileName;
            vi.setTag(viewHolder);

        } else {
            vi = convertView;
            viewHolder = (ViewHolder) vi.getTag();
        }


        // position indexes the filtered list, so it matches what is on screen after a search.
        String title = filteredItems.get(position).getTitle();
        viewHolder.titleText.setText(title);

        String documentName = filteredItems.get(position).getDocumentName();
        viewHolder.subtitleText.setText(documentName);



        return vi;
    }
}
