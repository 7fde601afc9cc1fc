/*
 * Shows notifications in a filterable list, marking unread ones in red and shortening long
 * messages. allItems is the source for searching, and filteredItems is what getCount, getItem and
 * getView read. Both start as the list passed in, and the filter replaces filteredItems on the UI
 * thread. insertItems and clearItems edit filteredItems directly. While it still shares a
 * reference with allItems, those edits also change what later searches see.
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

import app.model.NotificationItem;

import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationAdapter extends BaseAdapter implements Filterable {

    /**
     * Static, so it is shared by all instances and reset by each constructor.
     */
    private static LayoutInflater inflater = null;

    // Filter variables
    private ArrayList<NotificationItem> allItems = new ArrayList<>();
    private ArrayList<NotificationItem> filteredItems = new ArrayList<>();

    private Activity activity;

    public NotificationAdapter(Activity a, ArrayList<NotificationItem> items) {
        activity = a;
        filteredItems = items;
        allItems = items;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Inserts in order starting at position, so position 2 with three items puts them at indices
     * 2, 3 and 4. notifyDataSetChanged runs once per inserted item.
     */
    public void insertItems(int position, ArrayList<NotificationItem> items) {
        for (int i = 0; i < items.size(); i++) {
            filteredItems.add(position+i, items.get(i));
            notifyDataSetChanged();
        }

    }
    /**
     * Empties the shown list in place. When it is the same object as allItems, the search source
     * is emptied too.
     */
    public void clearItems() {
        filteredItems.clear();
        notifyDataSetChanged();

    }
    private static class ViewHolder {
        public TextView titleText;

        public TextView messageText;
        public TextView dateText;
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
                // Replaces the shown list with either allItems itself or a fresh list of matches.
                filteredItems = (ArrayList<NotificationItem>) results.values;
                notifyDataSetChanged(); // notifies the dataset has changed
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<NotificationItem> matchingItems = new ArrayList<>();

                // A null or empty constraint returns the source list itself, so clearing the
                // search undoes any earlier narrowing.
                if (constraint == null || constraint.length() == 0) {
                    results.values = allItems;
                    results.count = allItems.size();
                } else {
                    for (int i = 0; i < allItems.size(); i++) {
                        NotificationItem data = allItems.get(i);
                        String itemName = data.getTitle();
                        // contains
                        Pattern p = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(itemName);
                        if (m.find()){
                            matchingItems.add(allItems.get(i));
                        }

                    }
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
            vi = inflater.inflate(R.layout.iss_notification_adapter, null);

            TextView line;
            line = (TextView) vi.findViewById(R.id.procedureName);
            TextView fileName = (TextView) vi.findViewById(R.id.fileName);
            // The row layout's arrow view is reused to show the date.
            TextView arrow = (TextView) vi.findViewById(R.id.arrow);

            viewHolder = new ViewHolder();

            viewHolder.titleText = line;
            viewHolder.messageText = fileName;
            viewHolder.dateText = arrow;
            vi.setTag(viewHolder);

        } else {
            vi = convertView;
            viewHolder = (ViewHolder) vi.getTag();
        }

        int colorID = R.color.black; // default is black color
        String descText = "";
        // A read flag of 0 marks an unread item, whose title, message and date turn red; any other
        // value draws them in black.
        if (filteredItems.get(position).getReadFlag() == 0) {
        String title = filteredItems.get(position).getTitle();
            viewHolder.titleText.setText(title);
            viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.red));
            colorID = R.color.red;
            descText = filteredItems.get(position).getMessage();
            // Messages of 75 characters or more are cut to their first 75 and given a suffix, so
            // an 80-character message shows 75 characters plus "...more". Messages of 74 or fewer
            // show in full.
            if (descText.length() > 74) {
                descText = filteredItems.get(position).getMessage().substring(0, 75) + "...more";
            } else {
                descText = filteredItems.get(position).getMessage();
            }
        } else {
            String title = filteredItems.get(position).getTitle();
            viewHolder.titleText.setText(title);
            viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.black));
            colorID = R.color.black;
            descText = filteredItems.get(position).getMessage();
            if (descText.length() > 74) {
                descText = filteredItems.get(position).getMessage().substring(0, 75) + "...more";
            } else {
                descText = filteredItems.get(position).getMessage();
            }
        }

        viewHolder.messageText.setText(descText);
        // colorID from the branch above colors both the message and the date to match the title.
        viewHolder.messageText.setTextColor(activity.getResources().getColor(colorID));
        String date = filteredItems.get(position).getNotificationDate();
        viewHolder.dateText.setText(date);
        viewHolder.dateText.setTextColor(activity.getResources().getColor(colorID));



        return vi;
    }
}
