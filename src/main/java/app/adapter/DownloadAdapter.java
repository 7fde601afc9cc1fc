/*
 * Lists downloadable documents, filters them by name and queues a chosen file with the system
 * DownloadManager. The filter rebuilds filteredItems from items, and binding reads that list to
 * show each item's name and the file name taken from its URL. Each bind attaches a click listener
 * to the row's download area. That listener builds a request, targets the app's external files
 * directory under the item's name and enqueues it.
 */
package app.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model.DownloadItem;

import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends
        RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> implements Filterable {

    private List<DownloadItem> items;
    /**
     * The shown list; it shares its reference with items until a filter result replaces it.
     */
    private List<DownloadItem> filteredItems;
    private Context context;
    /**
     * Read once when the adapter is created and compared on each click.
     */
    int sdkVersion = Build.VERSION.SDK_INT;

    public DownloadAdapter(Context context, List<DownloadItem> items) {
        this.context = context;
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
                String charString = charSequence.toString();
                List<DownloadItem> result;
                // An empty query restores the full list. Otherwise a case-insensitive substring
                // match runs, so "pol" keeps "Leave Policy".
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<DownloadItem> filteredList = new ArrayList<>();
                    for (DownloadItem item : items) {
                        // case-insensitive match on the item name
                        if (item.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    // Only publishResults, on the UI thread, writes the field.
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapped on the UI thread, after which every row is rebound against the new list.
                filteredItems = (ArrayList<DownloadItem>) filterResults.values;
                DownloadAdapter.this.notifyDataSetChanged();
            }
        };
    }
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText,dateText;
        public LinearLayout downloadButton;
            public DownloadViewHolder(View v) {
                super(v);

                nameText = (TextView) v.findViewById(R.id.name);
                dateText = (TextView) v.findViewById(R.id.date);
                downloadButton = (LinearLayout) v.findViewById(R.id.download_lt);

            }
        }


        @Override
        public void onBindViewHolder(final DownloadViewHolder viewHolder, int i) {
            for (DownloadItem item : filteredItems)
                Log.d("Data", item.toString());

            if (filteredItems.size() == 0) {
                // no record show
                Log.d("error ", String.valueOf(filteredItems.size()));
            } else {
                // has record show
                final DownloadItem item = filteredItems.get(i);
                viewHolder.nameText.setText(item.getName());


                String url =item.getUrl();

                // last path segment of the URL
                String fileName=url.substring(url.lastIndexOf('/') + 1);

                viewHolder.dateText.setText(fileName);

                // The listener is set again on every bind, so a recycled row downloads the item it
                // now shows, captured as the final local item.
                viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                          if (item.getUrl()!=null) {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getUrl()));
                            request.setDescription("Downloading......");
                            request.setTitle(item.getName());
                            // Below KitKat the request keeps DownloadManager's default
                            // notification and scanning settings.
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            }

                            // A null type puts the file at the root of the app's external files
                            // directory, named by the item's name rather than the URL's file name.
                            request.setDestinationInExternalFilesDir(context, null, item.getName());
                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            manager.enqueue(request);
                              // Shown as soon as the request is queued; the transfer itself
                              // continues in the system download service.
                              Toast.makeText(context, "Downloaded", Toast.LENGTH_LONG).show();

                        }
                    }

                });





            }



        }
    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.download_list_items, parent, false);

        return new DownloadViewHolder(v);
    }
        public interface Callback {
        }


}
