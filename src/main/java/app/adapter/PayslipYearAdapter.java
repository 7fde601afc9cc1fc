/*
 * Lists payslips in a RecyclerView, one row per PayslipData, showing the amount and the month and
 * year rebuilt from its "MM/yyyy" string. Binding splits that string into raw month and year and
 * reformats it for display. Tapping a row's arrow stores the payslip in static fields of
 * ISSPayslipMonth and starts it with the month, year and day counts as extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPayslipMonth;
import com.rebha.nestien.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import app.model.PayslipData;

public class PayslipYearAdapter extends RecyclerView.Adapter<PayslipYearAdapter.PayslipViewHolder> {

    private List<PayslipData> payslips;
    private Context context;
    /**
     * These are scratch values shared by all rows: month and year hold the raw tokens, and
     * displayMonth and displayYear hold the reformatted ones.
     */
    String month,year,formattedMonthYear,displayMonth,displayYear;

    public PayslipYearAdapter(Context context, List<PayslipData> payslips) {
        this.context =context;
        this.payslips = payslips;
    }

    public class PayslipViewHolder extends RecyclerView.ViewHolder {
        public TextView monthText, amountText, arrowText;

        public PayslipViewHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.month_tv);
            amountText = itemView.findViewById(R.id.amount_tv);
            arrowText = itemView.findViewById(R.id.arrow_tv);
        }
    }

    @Override
    public int getItemCount() {
        return payslips.size();
    }

    @Override
    public void onBindViewHolder(PayslipViewHolder holder, int position) {
        final PayslipData payslip = payslips.get(position);

        // The amount is followed by "/-", so 2500 shows as "2500/-".
        holder.amountText.setText(payslip.getAmount()+"/-");
        String vcMonthYear = payslip.getMonthYear();
        // The value is split at the slash, so "04/" followed by a year gives month "04". A value
        // without a slash makes the second nextToken throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(vcMonthYear,"/");
        month = st.nextToken();
        year = st.nextToken();
        try{
        // Input is parsed in English, but output is formatted in the default locale, so the month
        // abbreviation follows the device language. With an English default, month "04" shows as
        // "Apr".
        DateFormat inputFormat = new SimpleDateFormat("MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM/yyyy");
        formattedMonthYear=outputFormat.format(inputFormat.parse(payslip.getMonthYear()));
        Log.e("formattedDate", formattedMonthYear);

            StringTokenizer st1 = new StringTokenizer(formattedMonthYear,"/");
            displayMonth = st1.nextToken();
            displayYear = st1.nextToken();
            // Month and year are shown with two spaces between them. If parsing fails, this line
            // is skipped and the month text keeps its previous value.
            holder.monthText.setText(displayMonth + "  " + displayYear);

        }catch (ParseException e) {
        }

        Log.e("vcMonth",month);
        Log.e("vcYear",year);
        // The fields are overwritten by later rows, so keep this row's month and year for the click
        final String rowMonth = month;
        final String rowYear = year;
        holder.arrowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payslip is taken by the bound position and stored statically with a selected
                // flag before the start call. FLAG_ACTIVITY_NEW_TASK lets a context that is not an
                // activity start it.
                ISSPayslipMonth.payslipData = payslips.get(position);
                ISSPayslipMonth.payslipSelected = true;
                context.startActivity(new Intent(context, ISSPayslipMonth.class)
                        .putExtra("vcMonth",rowMonth)
                        .putExtra("vcYear",rowYear)
                        .putExtra("iPresent", payslip.getDaysPresent())
                        .putExtra("iPayDays", payslip.getDaysPaid())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public PayslipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated without attaching it to the parent, because RecyclerView adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payslip_year_list_items, parent, false);
        return new PayslipViewHolder(view);
    }
}
