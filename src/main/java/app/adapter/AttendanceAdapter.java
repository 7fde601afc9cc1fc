package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.AttendanceRecord;

import com.rebha.nestien.R;

import java.util.ArrayList;

/**
 * ListView adapter for the monthly attendance list; each row shows the in and out date and time,
 * the attendance status and the late status of one record.
 */
public class AttendanceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The same list object the screen passes in, so clearRecords and addRecords change it too.
     */
    private ArrayList<AttendanceRecord> records;

    /**
     * The inflater is fetched once from the activity and reused for every row this adapter
     * inflates.
     */
    public AttendanceAdapter(Activity a, ArrayList<AttendanceRecord> items) {
        records = items;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inserts at position, position+1 and so on, keeping the input order; position must lie
     * between 0 and the current size.
     */
    public void addRecords(int position, ArrayList<AttendanceRecord> items) {
        for (int i = 0; i < items.size(); i++) {
            records.add(position + i, items.get(i));
        }
        // One notify after the whole batch redraws the list once rather than once per inserted
        // record.
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list itself, so the screen's own list is emptied as well and the ListView
     * shows no rows.
     */
    public void clearRecords() {
        records.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps a row's six text views, looked up once when the row is inflated and stored in its tag,
     * so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView inDateText;
        public TextView outDateText;
        public TextView inTimeText;
        public TextView outTimeText;
        public TextView attStatusText;
        public TextView lateStatusText;
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * Ids follow the position, so inserting rows ahead of a record changes that record's id.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        ViewHolder viewHolder;

        // A row is inflated only when the ListView has none to recycle; false leaves attaching the
        // row to the ListView.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.attendance_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.inDateText = (TextView) vi.findViewById(R.id.inDateTv);
            viewHolder.outDateText = (TextView) vi.findViewById(R.id.outDateTv);
            viewHolder.inTimeText = (TextView) vi.findViewById(R.id.inTimeTv);
            viewHolder.outTimeText = (TextView) vi.findViewById(R.id.outTimeTv);
            viewHolder.attStatusText = (TextView) vi.findViewById(R.id.attStatusTv);
            viewHolder.lateStatusText = (TextView) vi.findViewById(R.id.lateStatusTv);
            vi.setTag(viewHolder);
        } else {
            vi = convertView;
            viewHolder = (ViewHolder) vi.getTag();
        }

        // All six texts are set on every call, so a recycled row never keeps text from the record
        // it showed before.
        AttendanceRecord record = records.get(position);
        viewHolder.inDateText.setText(record.getInDate());
        viewHolder.outDateText.setText(record.getOutDate());
        viewHolder.inTimeText.setText(record.getInTime());
        viewHolder.outTimeText.setText(record.getOutTime());
        viewHolder.attStatusText.setText(record.getAttStatus());
        viewHolder.lateStatusText.setText(record.getLateStatus());

        return vi;
    }
}
