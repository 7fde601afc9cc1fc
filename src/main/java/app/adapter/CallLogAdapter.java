/*
 * Binds call records to cards in a RecyclerView and sends taps on those cards back to the owning
 * fragment or to the call detail screen. onBindViewHolder reads each record's status flag and
 * compares it with localized status strings. The matching branch sets the status text, colour,
 * assignee line, button labels and which views are visible. The click handlers then choose an
 * action from each button's current label, so the labels written during binding decide which
 * listener method runs. formatDate converts both date fields from a 24-hour input form to a
 * display form.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CallLogRecord;
import com.norveno.tefmo.amps.IncidentActivity.CallLogFragment;
import com.norveno.tefmo.amps.IncidentActivity.IncidentViewCalls;
import com.rebha.nestien.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallLogAdapter extends  RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder>{
    /**
     * Used to read colours and strings for the status comparisons and to start the detail
     * activity.
     */
    private Activity activity;
    /**
     * Receives the row actions: feedback, cancel, reopen, postpone and dialling. Each is
     * identified by list position except feedback, which gets the record itself.
     */
    private CallLogFragment listener;
    /**
     * Held by reference as passed in. Positions handed to the listener index into this same list,
     * so the list must not change without notifying the adapter.
     */
    private ArrayList<CallLogRecord> calls;
    /**
     * The constructor sets this to true, and every click handler below checks it before acting.
     */
    private boolean actionsEnabled=false;


    public CallLogAdapter(Activity activity,
                          ArrayList<CallLogRecord> calls,
                          CallLogFragment listener) {
        this.activity = activity;
        this.calls = calls;
        this.listener =listener;
        actionsEnabled=true;
    }


    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing the parent
        // still lets the layout's size attributes resolve against it.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.sfm_call_log_list, parent, false);
        return new CallLogViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, final int position) {
        // Final copy that the anonymous click listeners created at the end of this method capture.
        final CallLogViewHolder ViewHolder=holder;
        CallLogRecord item=calls.get(position);
        // The status is compared with string resources, so it must match the localized text
        // exactly. The first matching branch wins. A status that matches none leaves the status
        // views as the layout or this holder's last bind left them.
        String callStatus = item.getStatusFlag();

        // A call number of six dashes is shown as red "Sync Pending". The other branch sets the
        // colour back to black, so a reused card does not stay red.
        if(item.getCallNo().equals("------")){
            ViewHolder.logIdView.setTextColor(activity.getResources().getColor(R.color.red));
            ViewHolder.logIdView.setText("Sync Pending");
        }else {
            ViewHolder.logIdView.setText(item.getCallNo());
            ViewHolder.logIdView.setTextColor(activity.getResources().getColor(R.color.black));
        }

        // On a ParseException the stack trace is printed and the date view keeps its previous
        // text. An empty date string is shown as empty.
        try {
            ViewHolder.dateView.setText(formatDate(item.getCallDateTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ViewHolder.titleView.setText(item.getCallDetail());
        // Service and category are joined by " ; ", for example "Plumbing ; Leak".
        ViewHolder.categoryView.setText(item.getServiceName()+" ; "+item.getCallCategoryName());
        try {
            ViewHolder.expectedDateView.setText(formatDate(item.getExpectedDateTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Open, Intimated and Escalated share one layout: the assignee name without a mobile
        // number, the client number row and reopen button hidden, and the confirm button given the
        // cancel label, so a tap on it calls cancelCall.
        if(callStatus.equals(activity.getResources().getString(R.string.Open))||
                callStatus.equals(activity.getResources().getString(R.string.Intimated))
                ||callStatus.equals(activity.getResources().getString(R.string.Escalated))){
            ViewHolder.statusView.setText(callStatus);
            ViewHolder.clientNameView.setText(item.getAssignEmpName());
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            ViewHolder.reopenButton.setVisibility(View.GONE);
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
            ViewHolder.clientNoLayout.setVisibility(View.GONE);
            ViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }
        else if(callStatus.equals(activity.getResources().getString(R.string.Allocated))){
            // From Allocated on, the assignee line reads "name - mobile" and the client number row
            // is shown, so tapping it reaches listener.dialCallNumber.
            ViewHolder.statusView.setText(callStatus);
            ViewHolder.clientNameView.setText(item.getAssignEmpName()+" - "+item.getAssignMobile());
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            ViewHolder.reopenButton.setVisibility(View.GONE);
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
            ViewHolder.clientNoLayout.setVisibility(View.VISIBLE);
            ViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }
        else if(callStatus.equals(activity.getResources().getString(R.string.Re_Assigned))){
            ViewHolder.statusView.setText(callStatus);
            ViewHolder.clientNameView.setText(item.getAssignEmpName()+" - "+item.getAssignMobile());
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            ViewHolder.reopenButton.setVisibility(View.GONE);
            // Re-Assigned, In Process and Finish Approval differ from Allocated only in the
            // confirm button label. Any label other than the confirm text still routes the tap to
            // cancelCall.
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_re_assigned));
            ViewHolder.clientNoLayout.setVisibility(View.VISIBLE);
            ViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }else if(callStatus.equals(activity.getResources().getString(R.string.In_Process))){
            ViewHolder.statusView.setText(callStatus);
            ViewHolder.clientNameView.setText(item.getAssignEmpName()+" - "+item.getAssignMobile());
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            ViewHolder.reopenButton.setVisibility(View.GONE);
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_in_process));
            ViewHolder.clientNoLayout.setVisibility(View.VISIBLE);
            ViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }else if(callStatus.equals(activity.getResources().getString(R.string.Finish_Approval))){
            ViewHolder.statusView.setText(callStatus);
            ViewHolder.clientNameView.setText(item.getAssignEmpName()+" - "+item.getAssignMobile());
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            ViewHolder.reopenButton.setVisibility(View.GONE);
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_finish_approval));
            ViewHolder.clientNoLayout.setVisibility(View.VISIBLE);
            ViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }else if(callStatus.equals(activity.getResources().getString(R.string.Reopened))){
            ViewHolder.statusView.setText(callStatus);
            // Reopened puts the reopen remarks in the name line and does not change the client
            // number row's visibility.
            ViewHolder.clientNameView.setText(item.getReopenRemarks());
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            ViewHolder.reopenButton.setVisibility(View.GONE);
            ViewHolder.clientNameView.setText(item.getReopenRemarks());
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
            ViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }else if(callStatus.equals(activity.getResources().getString(R.string.Postponed))){
            ViewHolder.statusView.setText(callStatus);
            // Postponed shows the record's general remarks where the assignee would be.
            ViewHolder.clientNameView.setText(item.getRemarks());
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            ViewHolder.reopenButton.setVisibility(View.GONE);
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
            ViewHolder.clientNoLayout.setVisibility(View.VISIBLE);
            ViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }
        else if(callStatus.equals(activity.getResources().getString(R.string.Finished))){
            // Finished and the cancel/unfinished branches show the button area with both buttons.
            ViewHolder.statusView.setText(activity.getResources().getString(R.string.status_text_finished));
            // Shows a fixed status text rather than the raw flag, together with the finished
            // colour. The confirm label makes a confirm tap call updateFeedback, and the reopen
            // label makes a reopen tap call reopenCall.
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            ViewHolder.clientNameView.setText(item.getAssignEmpName()+"-"+item.getAssignMobile());
            ViewHolder.reopenButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_reopencall));
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_confirm));
            ViewHolder.reopenButton.setVisibility(View.VISIBLE);
            ViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }else if(callStatus.equals(activity.getResources().getString(R.string.ConfirmationClosed))){
            // Clears the name line and hides both the client number row and the whole button area,
            // so neither button can be tapped on this card.
            ViewHolder.statusView.setText(callStatus);
            ViewHolder.clientNameView.setText("");
            ViewHolder.clientNoLayout.setVisibility(View.GONE);
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            ViewHolder.buttonLayout.setVisibility(View.GONE);
        }
        else if(callStatus.equals(activity.getResources().getString(R.string.CancelAllocated))||
                callStatus.equals(activity.getResources().getString(R.string.CallUnfinished))){
            ViewHolder.statusView.setText(callStatus);
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            ViewHolder.clientNameView.setText(item.getAssignEmpName()+"-"+item.getAssignMobile());
            ViewHolder.reopenButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_reopencall));
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_confirm));
            ViewHolder.reopenButton.setVisibility(View.VISIBLE);
            ViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }else if(callStatus.equals(activity.getResources().getString(R.string.UserCancelled))){
            // UserCancelled shows the remarks and hides the button area, but leaves the client
            // number row as it was.
            ViewHolder.statusView.setText(callStatus);
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            ViewHolder.clientNameView.setText(item.getRemarks());
            ViewHolder.buttonLayout.setVisibility(View.GONE);
        } else if(callStatus.equals(activity.getResources().getString(R.string.PostponedApproval))){
            // PostponedApproval sets the texts and hides the reopen button, but does not set the
            // visibility of the button area or the client row.
            ViewHolder.statusView.setText(callStatus);
            ViewHolder.clientNameView.setText(item.getRemarks());
            ViewHolder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            ViewHolder.reopenButton.setVisibility(View.GONE);
            ViewHolder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
        }
//Button click actions
        ViewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label set during binding picks the action. The confirm label sends the
                // record to updateFeedback, and any other label sends the position to cancelCall.
                // For example, an Open card carries the cancel label, so its tap cancels, while a
                // Finished card asks for feedback.
                if(actionsEnabled){
                    if(ViewHolder.confirmButton.getText().
                            equals(activity.getResources().getString(R.string.helpdsk_btn_status_confirm)))
                    {
                        listener.updateFeedback(calls.get(position));
                    }else{
                        listener.cancelCall(position);
                    }
                }
                else {
                    if(ViewHolder.confirmButton.getText().
                            equals(activity.getResources().getString(R.string.helpdsk_btn_status_confirm)))
                    {
                        listener.updateFeedback(calls.get(position));
                    }
                }
            }
        });
        ViewHolder.reopenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reopen button uses the same label test: the reopen label calls reopenCall,
                // and any other text calls postponeCall. The reopen label is set only in the
                // Finished, CancelAllocated and CallUnfinished branches.
                if(actionsEnabled)
                {
                    if(ViewHolder.reopenButton.getText().
                            equals(activity.getResources().getString(R.string.helpdsk_btn_status_reopencall))){
                        listener.reopenCall(position);
                    }else{
                        listener.postponeCall(position);
                    }
                }else{
                    ViewHolder.reopenButton.getText().
                            equals(activity.getResources().getString(R.string.helpdsk_btn_status_reopencall));
                }
            }
        });
        ViewHolder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionsEnabled){
                    // The record reaches IncidentViewCalls through static fields rather than
                    // Intent extras, so both fields must be set before startActivity.
                    // REORDER_TO_FRONT brings an existing instance of that activity forward
                    // instead of stacking a new one.
                    IncidentViewCalls.callData     =   calls.get(position);
                    IncidentViewCalls.needsReload  =   true;
                    activity.startActivity(new Intent(activity,
                            IncidentViewCalls.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }
        });
        ViewHolder.clientNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionsEnabled){
                    // Tapping the client number row asks the fragment to dial the number for this
                    // position.
                    listener.dialCallNumber(position);
                }
            }
        });
    }

    /**
     * Used for both date fields on the card. A null argument throws NullPointerException at the
     * empty check, not a ParseException.
     */
    public String formatDate(String stringDate) throws ParseException {
        // An empty string is returned as is; any other text must match "dd/MM/yyyy HH:mm" or a
        // ParseException is thrown.
        if(stringDate.equals("")) return stringDate;

        // The input hour is 24-hour ("HH"), so "05/03/2021 12:30" is output as
        // "05 Mar 2021 12:30 PM". The month name follows the default locale.
        DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date date = originalFormat.parse(stringDate);
        DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        String formattedDate = targetFormat.format(date);

        return formattedDate;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for a row at the same position.
        return position;
    }

    @Override
    public int getItemCount()
    {
        // The count comes straight from the shared list, so records added or removed there need a
        // matching notify call.
        return calls.size();
    }

    /**
     * Looks up the card's views once per inflated layout, so each bind does not search the view
     * tree again.
     */
    public static class CallLogViewHolder extends RecyclerView.ViewHolder
    {
        public TextView logIdView,dateView,titleView,
                statusView,clientNameView,expectedDateView,
                categoryView;
        public LinearLayout statusLayout,callView,clientNoLayout;
        public RelativeLayout buttonLayout;
        public Button confirmButton,reopenButton;
        public CallLogViewHolder(View v)
        {
            super(v);
            logIdView = (TextView) v.findViewById(R.id.calllogid);
            dateView = (TextView) v.findViewById(R.id.date);
            titleView =(TextView)v.findViewById(R.id.calllogtitle);
            categoryView =(TextView)v.findViewById(R.id.calllogcategory);
            expectedDateView =(TextView)v.findViewById(R.id.expecteddate);
            statusView=(TextView)v.findViewById(R.id.callstatus);
            clientNameView =(TextView)v.findViewById(R.id.clientname);
            confirmButton =(Button)v.findViewById(R.id.confirm);
            reopenButton =(Button)v.findViewById(R.id.reopencall);
            statusLayout =(LinearLayout)v.findViewById(R.id.statuslayout);
            buttonLayout =(RelativeLayout)v.findViewById(R.id.buttonlayout);
            RatingBar  rating_bar =(RatingBar )v.findViewById(R.id.ratingBar);

            callView =(LinearLayout) v.findViewById(R.id.callview);
            clientNoLayout =(LinearLayout) v.findViewById(R.id.clientno);
        }
    }

}
