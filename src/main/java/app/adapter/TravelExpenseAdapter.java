/*
 * Shows travel expense entries as cards, taking a month label from each entry's from-date and
 * choosing which buttons appear from its status text. The card body and the reopen button both
 * store the entry and its month in static fields of AddBilllList and AddBill, then start
 * AddBilllList. Those fields must therefore be written before the activity starts. The client
 * number area instead reports the position to the fragment listener. Month parsing writes into
 * fields shared by all rows, and each bind copies them into final locals for its own listeners.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ExpenseItem;
import com.norveno.tefmo.amps.TnE.AddBill;
import com.norveno.tefmo.amps.TnE.AddBilllList;
import com.norveno.tefmo.amps.TnE.CallLogFragment;
import com.rebha.nestien.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class TravelExpenseAdapter extends RecyclerView.Adapter<TravelExpenseAdapter.ExpenseViewHolder>{
    private Activity activity;
    private CallLogFragment listener;
    private ArrayList<ExpenseItem> expenses;
    /**
     * The constructor sets this to true. The card body and client number taps check it; the reopen
     * button does not.
     */
    private boolean actionsEnabled=false;
    /**
     * These are shared by all rows and overwritten on each bind; the click handlers use the
     * row's own copies taken in onBindViewHolder.
     */
    String month,year,monthYear, monthYearNumeric;

    /**
     * The view ids come from the call-log card layout, so titleView is the view with id date and
     * periodView is the one with id calllogtitle.
     */
    public static class ExpenseViewHolder extends RecyclerView.ViewHolder
    {
        public TextView logIdView,titleView,
                periodView,expectedDateView,
                netAmountView;
        public LinearLayout callView,clientNoView;
        public Button confirmButton,reopenButton;
        public TextView statusView;
        public TextView clientNameView;
        public ExpenseViewHolder(View v)
        {
            super(v);
            logIdView = (TextView) v.findViewById(R.id.calllogid);
            titleView = (TextView) v.findViewById(R.id.date);
            periodView =(TextView)v.findViewById(R.id.calllogtitle);
            TextView categoryView =(TextView)v.findViewById(R.id.calllogcategory);
            expectedDateView =(TextView)v.findViewById(R.id.expecteddate);
            netAmountView =(TextView)v.findViewById(R.id.net_amt);
            statusView=(TextView)v.findViewById(R.id.callstatus);
            clientNameView =(TextView)v.findViewById(R.id.clientname);
            confirmButton =(Button)v.findViewById(R.id.confirm);
            reopenButton =(Button)v.findViewById(R.id.reopencall);
            LinearLayout statusLayout =(LinearLayout)v.findViewById(R.id.statuslayout);
            RelativeLayout buttonLayout =(RelativeLayout)v.findViewById(R.id.buttonlayout);
            RatingBar  rating_bar =(RatingBar )v.findViewById(R.id.ratingBar);
            callView =(LinearLayout) v.findViewById(R.id.callview);
            clientNoView =(LinearLayout) v.findViewById(R.id.clientno);
        }
    }

    public TravelExpenseAdapter(Activity activity,
                                ArrayList<ExpenseItem> expenses, CallLogFragment listener) {
        this.activity = activity;
        this.expenses = expenses;
        this.listener =listener;
        actionsEnabled=true;
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_expense_list_items, parent, false);
        return new ExpenseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, final int position) {
        final ExpenseViewHolder ViewHolder=holder;
        ExpenseItem item=expenses.get(position);
        String expenseStatus = item.getExpStatus();


        String dt = item.getFromDate();

        // The two nextToken calls discard their results, but they throw NoSuchElementException if
        // the from-date has fewer than two '/'-separated parts, before any parse is tried.
        StringTokenizer dateTokens = new StringTokenizer(dt, "/");
        dateTokens.nextToken();
        dateTokens.nextToken();
        try {
            // The English locale keeps the month abbreviation independent of the device language.
            // A from-date in month 03 gives monthYear "Mar/yyyy" and monthYearNumeric "03/yyyy",
            // and splitting monthYear on '/' gives month "Mar" and the year.
            DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            DateFormat targetFormat = new SimpleDateFormat("MMM/yyyy", Locale.ENGLISH);
            DateFormat numericFormat = new SimpleDateFormat("MM/yyyy", Locale.ENGLISH);
            Date date = originalFormat.parse(item.getFromDate());
            monthYear = targetFormat.format(date);
            monthYearNumeric = numericFormat.format(date);
            Log.e("originalFormat", String.valueOf(originalFormat));
            Log.e("formattedDate", monthYear + monthYearNumeric);
            StringTokenizer monthTokens = new StringTokenizer(monthYear, "/");
            month = monthTokens.nextToken();
            year = monthTokens.nextToken();
            Log.e("month,y", month + year);

        }catch (ParseException e){

        }
        // If parsing fails nothing is reassigned, so these copies take whatever the shared fields
        // held from the previous bind, or null before any parse has succeeded. The copies stay
        // with this row's listeners even when later binds overwrite the fields.
        final String rowMonthYear = monthYear, rowMonthYearNumeric = monthYearNumeric;

        // An empty code is displayed as a single space.
        if(item.getVcTeCode().equals("")){
            ViewHolder.logIdView.setTextColor(activity.getResources().getColor(R.color.red));
            ViewHolder.logIdView.setText(" ");
        }else {
            ViewHolder.logIdView.setText(item.getVcTeCode());
            ViewHolder.logIdView.setTextColor(activity.getResources().getColor(R.color.black));
        }
        ViewHolder.logIdView.setTextColor(activity.getResources().getColor(R.color.black));

        ViewHolder.titleView.setText(item.getTripPurpose());
        // Day counts of "0" or "1" use the singular, so "1" gives " (1 Day)" and "3" gives " (3
        // Days)". The dates appear exactly as stored.
        if(item.getDays().equals("0")||item.getDays().equals("1")){
            ViewHolder.periodView.setText(item.getFromDate()+" to "+item.getToDate()+" ("+item.getDays()+" Day)");
        }else {
            ViewHolder.periodView.setText(item.getFromDate()+" to "+item.getToDate()+" ("+item.getDays()+" Days)");
        }

        ViewHolder.expectedDateView.setText(item.getTravelFinishDate());
        ViewHolder.netAmountView.setText(item.getNetAmount());
        ViewHolder.clientNameView.setText(item.getExpGroupName());
        ViewHolder.statusView.setText(expenseStatus);

        // The status decides which buttons show. "Pending Expense" and "Pending" show only the
        // reopen button, "ENTRY" shows both, and "Pending Approval" and "Approved" hide both. Any
        // other status leaves the visibility set by the layout or an earlier bind.
        if(expenseStatus.equals("Pending Expense")||
                expenseStatus.equals("Pending")){
            ViewHolder.confirmButton.setVisibility(View.GONE);
            ViewHolder.reopenButton.setVisibility(View.VISIBLE);
        }
        else if(expenseStatus.equals("ENTRY")){
            ViewHolder.confirmButton.setVisibility(View.VISIBLE);
            ViewHolder.reopenButton.setVisibility(View.VISIBLE);
        }
        else if(expenseStatus.equals("Pending Approval")){
            ViewHolder.confirmButton.setVisibility(View.GONE);
            ViewHolder.reopenButton.setVisibility(View.GONE);
        }
        else if(expenseStatus.equals("Approved")){
            ViewHolder.confirmButton.setVisibility(View.GONE);
            ViewHolder.reopenButton.setVisibility(View.GONE);
        }


        // No listener is set on confirmButton here. This handler and the card body handler below
        // write the same static fields and start the same activity, so a change to one usually
        // belongs in both.
        ViewHolder.reopenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddBilllList.travelInfo     =   expenses.get(position);
                AddBill.travelEntry=expenses.get(position);
                AddBilllList.refreshNeeded  =   true;
                AddBilllList.month = rowMonthYear;
                AddBill.expenseMonth = rowMonthYearNumeric;
                activity.startActivity(new Intent(activity,
                        AddBilllList.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        ViewHolder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionsEnabled){

                    AddBilllList.travelInfo     =   expenses.get(position);
                    AddBill.travelEntry = expenses.get(position);
                    AddBilllList.refreshNeeded  =   true;
                    AddBilllList.month = rowMonthYear;
                    AddBill.expenseMonth = rowMonthYearNumeric;
                    activity.startActivity(new Intent(activity,
                            AddBilllList.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }

            }
        });
        ViewHolder.clientNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionsEnabled){
                    // The client number area forwards only the position to the listener.
                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for rows at the same
        // position.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return expenses.size();
    }
}
