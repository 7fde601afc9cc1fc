package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.model.LeaveItem;
import app.model.StatusResponse;
import sfm.app.tne.common.data.ExpenseApi;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leave form. Opened from LeaveMainPage it applies for a leave: the type is picked in
 * LeaveTypeSelection (which hands it back through leaveName and leaveKey), the dates in date
 * pickers, and the reason is typed; Apply posts AddNewLeave. Opened from a ViewLeave or
 * ApproveViewList row (updateMode false) it shows that request, copied into the static fields by
 * LeaveAdapter; opened from ApproveViewList, a pending request's status can be set there and
 * posted with UpdateStatus.
 */
public class ApplyForLeave extends Activity implements View.OnClickListener {

    // The request shown in view mode, set by LeaveAdapter before this screen is started.
    public static String leaveTypeText, statusText, requestKey, fromDateText, toDateText,
            daysText, approvalByText, remarkText, remarksText;
    /**
     * Cleared on back together with the string fields. This screen itself reads only the strings.
     */
    public static LeaveItem leaveData;
    /**
     * True while a new leave is being filled in; LeaveAdapter sets it false to show an existing
     * request instead.
     */
    public static boolean updateMode = true;
    /** Set by LeaveAdapter: true when the request was opened from ApproveViewList, by its approver. */
    public static boolean approverView;
    // The leave type picked in LeaveTypeSelection, set by LeaveListAdapter.
    public static String leaveName = "", leaveKey;
    /** Stays true until a leave type has been picked. */
    public static boolean leaveSelectionPending = true;

    /**
     * The chosen text is posted as vcStatus, so these strings are the values the server receives.
     */
    private String[] statuses = new String[]{"Approved", "Rejected"};
    /**
     * The pattern used to show the dates, post them, and parse them again in countDays. The stored
     * texts must all be in this pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    ImageView backButton;
    TextView titleView, leaveTypeView, fromDateView, toDateView, daysView, statusView,
            approvalByView, remarksView;
    EditText reasonEdit, remarksEdit;
    Button submitButton, updateButton;
    LinearLayout statusLayout, approveLayout;
    Spinner statusSpinner;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_for_leave);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.title);
        leaveTypeView = (TextView) findViewById(R.id.leave_type);
        fromDateView = (TextView) findViewById(R.id.from_date);
        toDateView = (TextView) findViewById(R.id.to_date);
        daysView = (TextView) findViewById(R.id.days_tv);
        reasonEdit = (EditText) findViewById(R.id.reason_et);
        submitButton = (Button) findViewById(R.id.submit_btn);
        statusLayout = (LinearLayout) findViewById(R.id.status_lt);
        statusView = (TextView) findViewById(R.id.status_tv);
        approvalByView = (TextView) findViewById(R.id.approval_by_tv);
        remarksView = (TextView) findViewById(R.id.remarks_tv);
        approveLayout = (LinearLayout) findViewById(R.id.approve_lt);
        statusSpinner = (Spinner) findViewById(R.id.status_spinner);
        remarksEdit = (EditText) findViewById(R.id.remarks_et);
        updateButton = (Button) findViewById(R.id.update_btn);

        backButton.setOnClickListener(this);
        leaveTypeView.setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.sfm_spinner_text, statuses);
        statusSpinner.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        // Back can dismiss the dialog, but the call keeps running and its callback still fires.
        progressDialog.setCancelable(true);
    }

    /**
     * Fills the form from the static fields on every resume, so it also follows a return from
     * LeaveTypeSelection and a reorder to front with a new request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The reason text is left alone here, so a reason typed before the trip to
        // LeaveTypeSelection survives the return to this same instance.
        if (updateMode) {
            titleView.setText("Apply For Leave");
            leaveTypeView.setText(leaveName);
            fromDateView.setText(fromDateText);
            toDateView.setText(toDateText);
            daysView.setText(daysText);
            reasonEdit.setEnabled(true);
            submitButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
            approveLayout.setVisibility(View.GONE);
        } else {
            titleView.setText("Leave Details");
            leaveTypeView.setText(leaveTypeText);
            fromDateView.setText(fromDateText);
            toDateView.setText(toDateText);
            daysView.setText(daysText);
            // remarkText is the applicant's reason. remarksText holds the remarks shown in the
            // status block.
            reasonEdit.setText(remarkText);
            reasonEdit.setEnabled(false);
            submitButton.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusView.setText(statusText);
            approvalByView.setText(approvalByText);
            remarksView.setText(remarksText);
            // Only the approver can set the status, and only of a request still waiting for a decision.
            approveLayout.setVisibility(approverView && "Pending".equalsIgnoreCase(statusText) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.leave_type:
                if (updateMode) {
                    // REORDER_TO_FRONT brings an existing LeaveTypeSelection forward instead of
                    // stacking a new one. The pick comes back through the static fields read in
                    // onResume.
                    startActivity(new Intent(this, LeaveTypeSelection.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
                break;
            case R.id.from_date:
                // The dates are picked only in apply mode. In view mode they are display only.
                if (updateMode)
                    showDatePicker(true);
                break;
            case R.id.to_date:
                if (updateMode)
                    showDatePicker(false);
                break;
            case R.id.submit_btn:
                applyLeave();
                break;
            case R.id.update_btn:
                updateStatus();
                break;
        }
    }

    private void showDatePicker(final boolean fromDate) {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The current time of day stays in picked, but only the date is formatted.
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                if (fromDate) {
                    fromDateText = dateFormat.format(picked.getTime());
                    fromDateView.setText(fromDateText);
                } else {
                    toDateText = dateFormat.format(picked.getTime());
                    toDateView.setText(toDateText);
                }
                // Recounted after either date, so the day count follows both. It stays "" until
                // both are set.
                daysText = countDays();
                daysView.setText(daysText);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Days from the from date to the to date, both included; "" until both are picked and in
     * order.
     */
    private String countDays() {
        if (fromDateText == null || toDateText == null)
            return "";
        try {
            Date from = dateFormat.parse(fromDateText);
            Date to = dateFormat.parse(toDateText);
            // Both dates are included: from 01/03 to 03/03 is 2 days apart, plus 1 gives 3.
            // Rounding absorbs a 23- or 25-hour day at a clock change (23h / 24h = 0.96, rounded
            // to 1). The same day gives 1, and a to date before the from date gives 0 or less.
            long days = Math.round((to.getTime() - from.getTime()) / 86400000.0) + 1;
            return days > 0 ? String.valueOf(days) : "";
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void applyLeave() {
        // The pick is detected by the flag, not by leaveName.
        if (leaveSelectionPending) {
            Toast.makeText(this, "Select the Leave Type", Toast.LENGTH_SHORT).show();
        } else if (fromDateText == null || toDateText == null) {
            Toast.makeText(this, "Select the From and To Date", Toast.LENGTH_SHORT).show();
        } else if (countDays().length() == 0) {
            Toast.makeText(this, "To Date is before From Date", Toast.LENGTH_SHORT).show();
        } else if (reasonEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Enter the Reason", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject leaveRequest = new JSONObject();
            try {
                // The applicant is keyed the same way as in ViewLeave, so the request shows up there.
                leaveRequest.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
                leaveRequest.put("iLeaveKey", leaveKey);
                leaveRequest.put("dtFromDate", fromDateText);
                leaveRequest.put("dtToDate", toDateText);
                leaveRequest.put("iDays", countDays());
                leaveRequest.put("vcRemark", reasonEdit.getText().toString().trim());
                leaveRequest.put("code", SFMApp.sessionManager.getAuthToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post(ExpenseApi.getInstance().addLeave(leaveRequest.toString()), "Leave Applied");
        }
    }

    private void updateStatus() {
        JSONObject statusRequest = new JSONObject();
        try {
            // The approver is keyed the same way as in ApproveViewList.
            statusRequest.put("iRequestKey", requestKey);
            // The spinner always holds the two statuses, so a selected item is always there.
            statusRequest.put("vcStatus", statusSpinner.getSelectedItem().toString());
            statusRequest.put("vcRemarks", remarksEdit.getText().toString().trim());
            statusRequest.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
            statusRequest.put("code", SFMApp.sessionManager.getClientCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ExpenseApi.getInstance().updateLeaveStatus(statusRequest.toString()), "Status Updated");
    }

    /**
     * Sends the post; a reply with Status 1 closes the form back to the leave menu, anything else
     * keeps it open with the server's message.
     */
    private void post(Call<StatusResponse> apiCall, final String doneMessage) {
        progressDialog.show();
        Log.e("url", apiCall.request().url().toString());
        apiCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ApplyForLeave.this, "Request Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                progressDialog.dismiss();
                StatusResponse status = response.body();
                // body() is null for an HTTP error or an empty body, and that counts as a failure.
                if (status != null && status.getStatus() == 1) {
                    Toast.makeText(ApplyForLeave.this, doneMessage, Toast.LENGTH_SHORT).show();
                    // Going back also clears the static form fields, so a success leaves a blank
                    // form for the next apply.
                    onBackPressed();
                } else {
                    Toast.makeText(ApplyForLeave.this, status != null && status.getMessage() != null
                            ? status.getMessage() : "Request Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Empties the form so the next open from LeaveMainPage starts a new application, then returns
     * to the leave menu.
     */
    @Override
    public void onBackPressed() {
        // The static fields outlive this activity. Without clearing them, the next open would show
        // the old request.
        leaveTypeText = statusText = requestKey = fromDateText = toDateText = null;
        daysText = approvalByText = remarkText = remarksText = leaveKey = null;
        leaveName = "";
        leaveData = null;
        // The next open from LeaveMainPage is an apply form again. LeaveAdapter sets this to false
        // before showing a request.
        updateMode = true;
        leaveSelectionPending = true;
        // Brings the existing LeaveMainPage forward. finish then drops this screen.
        startActivity(new Intent(this, LeaveMainPage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }
}
