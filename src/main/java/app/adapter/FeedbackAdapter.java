/*
 * Shows a list of feedback questions, each with five tappable rating icons from very poor to
 * excellent. getView builds or recycles a row, sets its title and attaches listeners. Each
 * listener reports the tapped score, 1 through 5, to the hosting SFMUpdateFeedback activity by row
 * position, then highlights the tapped icon and resets the other four. The item list and inflater
 * are static, so creating a second adapter replaces them for every instance. The activity given to
 * the constructor must be an SFMUpdateFeedback, or a tap throws ClassCastException.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.FeedbackItem;

import com.norveno.tefmo.amps.HelpdeskActivity.SFMUpdateFeedback;
import com.rebha.nestien.R;

import java.util.ArrayList;

public class FeedbackAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by all adapters of this class and overwritten by each constructor
     * call.
     */
    private static ArrayList<FeedbackItem> feedbackItems = new ArrayList<>();
    /**
     * Also static and reset by each constructor; getView relies on it being set first.
     */
    private static LayoutInflater inflater = null;

    public FeedbackAdapter(Activity a, ArrayList<FeedbackItem> feedbackItems) {
        context = a;
        FeedbackAdapter.feedbackItems = feedbackItems;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Cast to SFMUpdateFeedback in every rating listener.
     */
    private Context context;

    /**
     * Cached title and icon views, stored as the row's tag so a recycled row skips findViewById.
     */
    private static class FeedbackViewHolder {
        private TextView titleText;
        private ImageView verypoorIcon;
        private ImageView poorIcon;
        private ImageView averageIcon;
        private ImageView goodIcon;
        private ImageView excellentIcon;
    }

    public int getCount() {
        return feedbackItems.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the FeedbackItem; callers that need the item must read
        // the list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {

        return super.getViewTypeCount();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        FeedbackItem item = feedbackItems.get(position);
        final FeedbackViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters from the row layout's root are not
            // applied.
            vi = inflater.inflate(R.layout.feedback_list, null);
            TextView line;
            line = (TextView) vi.findViewById(R.id.fbk_title);
            ImageView verypoorRating = (ImageView) vi.findViewById(R.id.verypoor);
            ImageView poorRating = (ImageView) vi.findViewById(R.id.poor);
            ImageView averageRating = (ImageView) vi.findViewById(R.id.average);
            ImageView goodRating = (ImageView) vi.findViewById(R.id.good);
            ImageView excellentRating = (ImageView) vi.findViewById(R.id.excellent);

            viewHolder = new FeedbackViewHolder();
            viewHolder.titleText = line;
            viewHolder.verypoorIcon = verypoorRating;
            viewHolder.poorIcon = poorRating;
            viewHolder.averageIcon = averageRating;
            viewHolder.goodIcon = goodRating;
            viewHolder.excellentIcon = excellentRating;
            // The tag lets the else branch recover these views when the row is recycled.
            vi.setTag(viewHolder);


        } else {
            vi = convertView;
            viewHolder = (FeedbackViewHolder) vi.getTag();
        }
        viewHolder.titleText.setText(item.getTitle());
        // Listeners are reattached on every call, so a recycled row reports its current position
        // instead of the one it was built for.
        viewHolder.verypoorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SFMUpdateFeedback)context).setFeedbackRating(position,1);
                // Icon images change only in these listeners. getView sets no image, so a row
                // shows whatever drawables its views last held.
                viewHolder.verypoorIcon.setImageResource(R.drawable.select_verypoor);
                viewHolder.poorIcon.setImageResource(R.drawable.poor);
                viewHolder.averageIcon.setImageResource(R.drawable.average);
                viewHolder.goodIcon.setImageResource(R.drawable.good);
                viewHolder.excellentIcon.setImageResource(R.drawable.excelllent);

            }
        });
        // Score 2; only the poor icon takes its selected drawable.
        viewHolder.poorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SFMUpdateFeedback)context).setFeedbackRating(position,2);
                viewHolder.verypoorIcon.setImageResource(R.drawable.verypoor);
                viewHolder.poorIcon.setImageResource(R.drawable.select_poor);
                viewHolder.averageIcon.setImageResource(R.drawable.average);
                viewHolder.goodIcon.setImageResource(R.drawable.good);
                viewHolder.excellentIcon.setImageResource(R.drawable.excelllent);


            }
        });


        // Score 3, for average. The same reset pattern as the other icons leaves exactly one icon
        // highlighted per row.
        viewHolder.averageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SFMUpdateFeedback)context).setFeedbackRating(position,3);
                viewHolder.verypoorIcon.setImageResource(R.drawable.verypoor);
                viewHolder.poorIcon.setImageResource(R.drawable.poor);
                viewHolder.averageIcon.setImageResource(R.drawable.select_average);
                viewHolder.goodIcon.setImageResource(R.drawable.good);
                viewHolder.excellentIcon.setImageResource(R.drawable.excelllent);


            }
        });
        viewHolder.goodIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SFMUpdateFeedback)context).setFeedbackRating(position,4);
                viewHolder.verypoorIcon.setImageResource(R.drawable.verypoor);
                viewHolder.poorIcon.setImageResource(R.drawable.poor);
                viewHolder.averageIcon.setImageResource(R.drawable.average);
                viewHolder.goodIcon.setImageResource(R.drawable.select_good);
                viewHolder.excellentIcon.setImageResource(R.drawable.excelllent);


            }
        });
        // Score 5, the top of the 1 to 5 scale sent to the activity.
        viewHolder.excellentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SFMUpdateFeedback)context).setFeedbackRating(position,5);
                viewHolder.verypoorIcon.setImageResource(R.drawable.verypoor);
                viewHolder.poorIcon.setImageResource(R.drawable.poor);
                viewHolder.averageIcon.setImageResource(R.drawable.average);
                viewHolder.goodIcon.setImageResource(R.drawable.good);
                viewHolder.excellentIcon.setImageResource(R.drawable.select_execellent);


            }
        });




        return vi;


    }
}
