package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.AttendanceDetail;

import com.rebha.nestien.R;

import java.util.ArrayList;

/**
 * ListView adapter for one day's attendance detail; each row shows an in and out entry with its
 * date, time, branch, company and remark.
 */
public class AttendanceDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The same list object the screen passes in, so addRecords changes it too.
     */
    private ArrayList<AttendanceDetail> records;

    /**
     * The inflater is taken from the activity once and reused for every row.
     */
    public AttendanceDetailAdapter(Activity a, ArrayList<AttendanceDetail> items) {
        records = items;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inserts at position, position+1 and so on, keeping the input order; position must lie
     * between 0 and the current size.
     */
    public void addRecords(int position, ArrayList<AttendanceDetail> items) {
        for (int i = 0; i < items.size(); i++) {
            records.add(position + i, items.get(i));
        }
        // A single notify after the loop redraws the list once for the whole batch, whatever its
        // size; an empty batch still triggers one redraw.
        notifyDataSetChanged();
    }

    /**
     * Keeps a row's ten text views, found once when the row is inflated and stored in its tag, so
     * a recycled row needs no lookups.
     */
    private static class ViewHolder {
        public TextView inDateText;
        public TextView outDateText;
        public TextView inTimeText;
        public TextView outTimeText;
        public TextView inBranchText;
        public TextView outBranchText;
        public TextView inCompanyText;
        public TextView outCompanyText;
        public TextView inRemarkText;
        public TextView outRemarkText;
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * Ids follow the position, so any insert ahead of an entry shifts that entry's id.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        ViewHolder viewHolder;

        // A row is inflated only when no recycled one is offered; false leaves attaching it to the
        // ListView.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.attendance_detail_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.inDateText = (TextView) vi.findViewById(R.id.inDateTv);
            viewHolder.outDateText = (TextView) vi.findViewById(R.id.outDateTv);
            viewHolder.inTimeText = (TextView) vi.findViewById(R.id.inTimeTv);
            viewHolder.outTimeText = (TextView) vi.findViewById(R.id.outTimeTv);
            viewHolder.inBranchText = (TextView) vi.findViewById(R.id.inBranchTv);
            viewHolder.outBranchText = (TextView) vi.findViewById(R.id.outBranchTv);
            viewHolder.inCompanyText = (TextView) vi.findViewById(R.id.inCompanyTv);
            viewHolder.outCompanyText = (TextView) vi.findViewById(R.id.outCompanyTv);
            viewHolder.inRemarkText = (TextView) vi.findViewById(R.id.inRemarkTv);
            viewHolder.outRemarkText = (TextView) vi.findViewById(R.id.outRemarkTv);
            vi.setTag(viewHolder);
        } else {
            vi = convertView;
            viewHolder = (ViewHolder) vi.getTag();
        }

        // Every in and out field is written on each call, so a recycled row never shows text from
        // the entry it held before.
        AttendanceDetail detail = records.get(position);
        viewHolder.inDateText.setText(detail.getInDate());
        viewHolder.outDateText.setText(detail.getOutDate());
        viewHolder.inTimeText.setText(detail.getInTime());
        viewHolder.outTimeText.setText(detail.getOutTime());
        viewHolder.inBranchText.setText(detail.getInBranch());
        viewHolder.outBranchText.setText(detail.getOutBranch());
        viewHolder.inCompanyText.setText(detail.getInCompany());
        viewHolder.outCompanyText.setText(detail.getOutCompany());
        viewHolder.inRemarkText.setText(detail.getInRemark());
        viewHolder.outRemarkText.setText(detail.getOutRemark());

        return vi;
    }
}
