package sfm.app.tne.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.BillItem;

import com.rebha.nestien.R;

import java.util.List;

/**
 * RecyclerView adapter for the bills of one travel entry (AddBilllList); each row shows the
 * bill's code, expense head, date and amount. Rows are read-only.
 */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillHolder> {

    /**
     * The list is held by reference, not copied. Changes to it show only after the owner notifies
     * this adapter.
     */
    private List<BillItem> items;
    private Context context;

    public BillAdapter(Context context, List<BillItem> items) {
        this.context = context;
        this.items = items;
    }

    public class BillHolder extends RecyclerView.ViewHolder {

        public TextView codeView, headView, dateView, amountView;

        public BillHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.bill_code);
            headView = (TextView) v.findViewById(R.id.bill_head);
            dateView = (TextView) v.findViewById(R.id.bill_date);
            amountView = (TextView) v.findViewById(R.id.bill_amount);
        }
    }

    @Override
    public BillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: RecyclerView adds the row itself, and the parent's
        // layout params still apply to it.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.bill_item, parent, false);
        return new BillHolder(v);
    }

    @Override
    public void onBindViewHolder(BillHolder holder, int position) {
        // The position comes from RecyclerView and stays below getItemCount(), so the list must
        // not shrink without a notify call.
        BillItem item = items.get(position);
        holder.codeView.setText(item.getCode());
        holder.headView.setText(item.getExpenseHead());
        holder.dateView.setText(item.getBillDate());
        holder.amountView.setText(item.getAmount());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
