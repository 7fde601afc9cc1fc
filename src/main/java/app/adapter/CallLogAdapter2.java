/*
 * Binds call log records to cards in a RecyclerView, inflating one sfm_call_log_list card per
 * record. onBindViewHolder fills the fixed fields and then compares the record's status with a
 * chain of string resources to pick the card colour, the text under the status, and the labels and
 * visibility of the two action buttons. The click handlers read the label that the bind step set.
 * They forward cancel, feedback, reopen, postpone and dial requests to the MyCallFragment callback
 * with the row position. A tap on the card stores the record in static fields of SFMViewCalls and
 * opens that activity.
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

import com.norveno.tefmo.amps.HelpdeskActivity.MyCallFragment;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMViewCalls;
import com.rebha.nestien.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.model.CallLogRecord;

public class CallLogAdapter2 extends RecyclerView.Adapter<CallLogAdapter2.CallLogViewHolder> {
    /**
     * The caller's list is kept as passed, not copied, so the row count and every click lookup
     * follow that list.
     */
    private ArrayList<CallLogRecord> callLogs;
    private MyCallFragment callback;
    /**
     * Gates the card, dial and button click handlers. The constructor sets it to true.
     */
    private boolean actionsEnabled = false;
    /**
     * Supplies the resources for the colours and status strings, and is the context used to start
     * SFMViewCalls.
     */
    private Activity activity;


    /**
     * The callback receives the cancel, reopen, postpone, feedback and dial requests raised by the
     * row buttons.
     */
    public CallLogAdapter2(Activity activity, ArrayList<CallLogRecord> callLogs, MyCallFragment callback) {
        this.activity = activity;
        this.callLogs = callLogs;
        this.callback = callback;
        actionsEnabled = true;
    }
    /**
     * Turns a "dd/MM/yyyy HH:mm" string into "dd MMM yyyy hh:mm a". A string that does not match
     * makes parse throw ParseException, which is passed on to the caller.
     */
    public String formatDateTime(String dateTime) throws ParseException {
        // An empty string is returned unchanged rather than parsed. A null argument throws
        // NullPointerException from equals.
        if(dateTime.equals("")){
            return dateTime;
        }
        // The input "dd/MM/yyyy HH:mm" uses a 24-hour hour, so the "a" in the output is taken
        // from the parsed hour. "05/03/2024 14:30" becomes "05 Mar 2024 02:30 PM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date d = simpleDateFormat.parse(dateTime);
        // A second formatter is needed because the output pattern differs. Both are built with the
        // device's default locale, so the month abbreviation and the AM/PM marker follow it.
        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        String formattedDateTime = simpleDateFormat.format(d);
        return formattedDateTime;
    }

    /**
     * Returning the position gives every row its own view type. RecyclerView pools recycled
     * holders by view type, so a holder is only handed back to the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the views of one card, looked up once when the holder is created so that binding does
     * not search the layout again.
     */
    public static class CallLogViewHolder extends RecyclerView.ViewHolder {
        public TextView logIdText, dateText;
        public TextView titleText, categoryText, expectedDateText, statusText, clientNameText;
        public Button confirmButton;
        public Button reopenButton;
        public LinearLayout statusLayout;
        public RelativeLayout buttonLayout;
        public LinearLayout callLayout;
        public LinearLayout clientNoLayout;

        public CallLogViewHolder(View itemView) {
            super(itemView);
            logIdText = itemView.findViewById(R.id.calllogid);
            dateText = itemView.findViewById(R.id.date);
            titleText = itemView.findViewById(R.id.calllogtitle);
            categoryText = itemView.findViewById(R.id.calllogcategory);
            expectedDateText = itemView.findViewById(R.id.expecteddate);
            statusText = itemView.findViewById(R.id.callstatus);
            clientNameText = itemView.findViewById(R.id.clientname);
            confirmButton = itemView.findViewById(R.id.confirm);
            reopenButton = itemView.findViewById(R.id.reopencall);
            statusLayout = itemView.findViewById(R.id.statuslayout);
            buttonLayout = itemView.findViewById(R.id.buttonlayout);
            RatingBar ratingBar;
            ratingBar = itemView.findViewById(R.id.ratingBar);
            callLayout = itemView.findViewById(R.id.callview);
            clientNoLayout = itemView.findViewById(R.id.clientno);


        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of the shared list, so changes to that list only show once the
        // adapter is notified.
        return callLogs.size();
    }

    /**
     * Fills one card in three steps: number, dates, detail and category; then the status-dependent
     * views; then fresh click listeners that capture this holder and this position.
     */
    @Override
    public void onBindViewHolder(final CallLogViewHolder holder, final int position) {

        CallLogRecord callLog = callLogs.get(position);
        final String status = callLog.getStatusFlag();
        // A call number of six dashes is shown as red "Sync Pending" text. Any other number is
        // shown in black, which also undoes the red on a reused view.
        if(callLog.getCallNo().equals("------"))
        {
            holder.logIdText.setTextColor(activity.getResources().getColor(R.color.red));
            holder.logIdText.setText("Sync Pending");
        }
        else {

            holder.logIdText.setText(callLog.getCallNo());
            holder.logIdText.setTextColor(activity.getResources().getColor(R.color.black));
        }
        // A date that fails to parse is only logged, and the text view keeps whatever text it
        // already had.
        try {
            holder.dateText.setText(formatDateTime(callLog.getCallDateTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.titleText.setText(callLog.getCallDetail());
        // Service and category names are joined with " ; ", so service "AC" and category "Repair"
        // show as "AC ; Repair".
        holder.categoryText.setText(callLog.getServiceName()+" ; "+callLog.getCallCategoryName());
        try {
            holder.expectedDateText.setText(formatDateTime(callLog.getExpectedDateTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Adjust card colour, client text and buttons to the call status
        if (status.equals(activity.getResources().getString(R.string.Open)) || status.equals(activity.getResources().getString(R.string.Intimated)) || status.equals(activity.getResources().getString(R.string.Escalated))) {
            // Open, Intimated and Escalated share one layout. It shows the assignee name only,
            // hides the client number row, and labels the confirm button as cancel.
            holder.statusText.setText(status);
            holder.clientNameText.setText(callLog.getAssignEmpName());
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            holder.reopenButton.setVisibility(View.GONE);
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
            holder.clientNoLayout.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
        } else if (status.equals(activity.getResources().getString(R.string.Allocated))) {
            holder.statusText.setText(status);
            holder.clientNameText.setText(callLog.getAssignEmpName() + " - " + callLog.getAssignMobile());
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            holder.reopenButton.setVisibility(View.GONE);
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
            holder.clientNoLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
        } else if (status.equals(activity.getResources().getString(R.string.Re_Assigned))) {
            holder.statusText.setText(status);
            holder.clientNameText.setText(callLog.getAssignEmpName() + " - " + callLog.getAssignMobile());
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            holder.reopenButton.setVisibility(View.GONE);
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_re_assigned));
            holder.clientNoLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
        } else if (status.equals(activity.getResources().getString(R.string.In_Process))) {
            holder.statusText.setText(status);
            holder.clientNameText.setText(callLog.getAssignEmpName() + " - " + callLog.getAssignMobile());
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            holder.reopenButton.setVisibility(View.GONE);
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_in_process));
            holder.clientNoLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
        } else if (status.equals(activity.getResources().getString(R.string.Finish_Approval))) {
            holder.statusText.setText(status);
            holder.clientNameText.setText(callLog.getAssignEmpName() + " - " + callLog.getAssignMobile());
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            holder.reopenButton.setVisibility(View.GONE);
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_finish_approval));
            holder.clientNoLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
        } else if (status.equals(activity.getResources().getString(R.string.Reopened))) {
            // Reopened puts the reopen remarks into the client text in place of the assignee.
            holder.statusText.setText(status);
            holder.clientNameText.setText(callLog.getReopenRemarks());
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            holder.reopenButton.setVisibility(View.GONE);
            holder.clientNameText.setText(callLog.getReopenRemarks());
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
            holder.buttonLayout.setVisibility(View.VISIBLE);
        } else if (status.equals(activity.getResources().getString(R.string.Postponed))) {
            holder.statusText.setText(status);
            // Postponed shows the general remarks and keeps the number row visible.
            holder.clientNameText.setText(callLog.getRemarks());
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusassigned));
            holder.reopenButton.setVisibility(View.GONE);
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
            holder.clientNoLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
        } else if (status.equals(activity.getResources().getString(R.string.Finished))) {
            // Finished shows a separate display string rather than the raw status. It is where the
            // confirm button gets the confirm label and the reopen button is shown, so clicks open
            // feedback or request a reopen.
            holder.statusText.setText(activity.getResources().getString(R.string.status_text_finished));
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            holder.clientNameText.setText(callLog.getAssignEmpName() + "-" + callLog.getAssignMobile());
            holder.reopenButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_reopencall));
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_confirm));
            holder.reopenButton.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
        } else if (status.equals(activity.getResources().getString(R.string.ConfirmationClosed))) {
            // ConfirmationClosed blanks the client text and hides both the number row and the
            // whole button area, so no action is offered.
            holder.statusText.setText(status);
            holder.clientNameText.setText("");
            holder.clientNoLayout.setVisibility(View.GONE);
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            holder.buttonLayout.setVisibility(View.GONE);
        } else if (status.equals(activity.getResources().getString(R.string.CancelAllocated)) || status.equals(activity.getResources().getString(R.string.CallUnfinished))) {
            // CancelAllocated and CallUnfinished get the same finished colour and confirm/reopen
            // buttons as Finished, but show the raw status text.
            holder.statusText.setText(status);
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            holder.clientNameText.setText(callLog.getAssignEmpName() + "-" + callLog.getAssignMobile());
            holder.reopenButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_reopencall));
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_confirm));
            holder.reopenButton.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
        } else if (status.equals(activity.getResources().getString(R.string.UserCancelled))) {
            // UserCancelled shows the remarks and hides the button area.
            holder.statusText.setText(status);
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            holder.clientNameText.setText(callLog.getRemarks());
            holder.buttonLayout.setVisibility(View.GONE);
        } else if (status.equals(activity.getResources().getString(R.string.PostponedApproval))) {
            // PostponedApproval shows the remarks with the finished colour, hides reopen and
            // labels the confirm button as cancel.
            holder.statusText.setText(status);
            holder.clientNameText.setText(callLog.getRemarks());
            holder.statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.cardviewstatusfinished));
            holder.reopenButton.setVisibility(View.GONE);
            holder.confirmButton.setText(activity.getResources().getString(R.string.helpdsk_btn_status_callCancle));
        }

        // To listen for button clicks

        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by the label set above. The confirm label (Finished,
                // CancelAllocated, CallUnfinished) opens feedback for the record, and any other
                // label asks the callback to cancel the call at this position.
                if (actionsEnabled) {
                    if (!holder.confirmButton.getText().equals(
                            activity.getResources().getString(R.string.helpdsk_btn_status_confirm)))
                        callback.requestCancel(position);
                    else
                        callback.openFeedback(callLogs.get(position));
                } else {
                    if (holder.confirmButton.getText().equals(
                            activity.getResources().getString(R.string.helpdsk_btn_status_confirm)))
                        callback.openFeedback(callLogs.get(position));
                }
            }

        });

        holder.reopenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button labelled with the reopen string sends requestReopen for this position.
                // Any other label sends requestPostpone.
                if (actionsEnabled) {
                    if (holder.reopenButton.getText().equals(
                            activity.getResources().getString(R.string.helpdsk_btn_status_reopencall)))
                        callback.requestReopen(position);
                    else
                        callback.requestPostpone(position);
                } else {
                    holder.reopenButton.getText().equals(
                            activity.getResources().getString(R.string.helpdsk_btn_status_reopencall));
                }
            }
        });

        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionsEnabled) {
                    // The record and the reload flag are stored in static fields of SFMViewCalls
                    // before the start call. REORDER_TO_FRONT brings an instance already in the
                    // task forward instead of stacking a new one.
                    SFMViewCalls.callRecord = callLogs.get(position);
                    SFMViewCalls.reloadPending = true;
                    activity.startActivity((new Intent(activity, SFMViewCalls.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)));
                }
            }
        });

        holder.clientNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionsEnabled) {
                    // Dialling is left to the callback, which is given only the position, not the
                    // number.
                    callback.dialNumber(position);
                }
            }
        });

    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card is inflated without attaching it to the parent, because RecyclerView adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sfm_call_log_list, parent, false);
        return new CallLogViewHolder(view);
    }

}
