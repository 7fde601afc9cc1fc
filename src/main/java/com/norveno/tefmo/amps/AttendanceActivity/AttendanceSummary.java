/*
 * Shows one month's attendance counts for either the signed-in employee or a chosen team member. A
 * radio group picks "My" or "Team"; choosing Team loads the team through a Volley request into a
 * spinner, with names and keys kept in two lists that share one index. Tapping the month field
 * opens a date picker with its day spinner hidden; the pick is written as MM/yyyy and cleared
 * again if it falls after the current month. The view-detail button builds a GET query from the
 * employee key, the month and the session code. FetchAttendanceTask runs that query off the main
 * thread under a shared progress dialog, then writes each returned count into the approved column,
 * showing 0 for null.
 */
package com.norveno.tefmo.amps.AttendanceActivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.config.ApiUrls;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceSummary extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Static, so one dialog reference is shared by every instance; showProgress reuses it while it
     * is showing and dismissProgress clears it from the screen.
     */
    private static ProgressDialog progressDialog;
    private static String loadingMessage = "Loading...";
    private TextView presentApprovedView;
    private TextView absentApprovedView;
    private TextView halfDayApprovedView;
    private TextView dayHolidayApprovedView;
    private TextView leaveApprovedView;
    private TextView arrearsApprovedView;
    RadioButton myAttendanceRadio, teamRadio;
    RadioGroup attendanceGroup;
    ImageView back_btn;
    EditText monthInput;
    Button viewdetailBtn;
    /**
     * Holds the label of the checked radio button; onClick compares it with "My" and "Team"
     * exactly, so the labels in the layout must match these strings.
     */
    String attendanceType;
    Spinner teamSpinner;
    String empKey = "";
    String selectedTeamMemberName;
    String selectedMonth;
    Calendar calendar;
    String teamMembersUrl;
    /**
     * Last key read from a team response. onClick only tests it for null: once any team entry has
     * been read, the spinner position picks from teamMemberKeys, otherwise "0" is sent as the key.
     */
    String teamMemberKey;
    /**
     * Filled in step with teamMemberKeys, so index i in both lists is the same employee; both are
     * cleared together when Team is chosen.
     */
    ArrayList<String> teamMemberNames = new ArrayList<String>();
    ArrayList<String> teamMemberKeys = new ArrayList<String>();
    private boolean isValidMonth = true;

    /**
     * Parses and reformats the text so the month always has two digits, e.g. a month of 3 comes
     * back as 03. Text that fails to parse yields an empty string, which isMonthSelected then
     * treats as no month chosen.
     */
    private String normalizeMonth(String monthStr) {
        DateFormat sdf = new SimpleDateFormat("MM/yyyy");
        try
        {
            return sdf.format(sdf.parse(monthStr));
        } catch (ParseException e)
        {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * The dialog opens on the year, month and day held in calendar, so it starts from the last
     * pick. Any reflection failure is swallowed and the dialog is still returned, just with the
     * day spinner left visible.
     */
    private DatePickerDialog showMonthPickerDialog(DatePickerDialog.OnDateSetListener listener)
    {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Hide the day spinner so that only month and year can be picked
        try
        {
            // The search walks the fields declared on the dialog's runtime class; if no field has
            // the expected name, nothing is hidden.
            Field[] datePickerDialogFields = datePickerDialog.getClass().getDeclaredFields();

            for (Field datePickerDialogField : datePickerDialogFields)
            {
                if (datePickerDialogField.getName().equals("mDatePicker"))
                {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(datePickerDialog);

                    // getType gives the field's declared type, whose own declared fields are
                    // searched for the day spinner.
                    Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields)
                    {
                        Log.i("test", datePickerField.getName());
                        if ("mDaySpinner".equals(datePickerField.getName()))
                        {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
        }
        // The caller must call show on the returned dialog; nothing here displays it.
        return datePickerDialog;
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so it can run after any request.
     */
    private void dismissProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * An empty month field shows a toast and returns false; both branches in onClick stop right
     * there without sending a request.
     */
    private boolean isMonthSelected()
    {
        if (monthInput.getText().length() == 0)
        {
            Toast.makeText(this, "Select Month", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Updates the message of a dialog that is already showing instead of opening a second one over
     * it.
     */
    private void showProgress(String message)
    {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(this, "", message, true);
        }
    }

    /**
     * The month is read from the field at call time, so the request always uses what the field
     * shows now.
     */
    private void fetchAttendance(String iEmpKey)
    {
        selectedMonth = this.monthInput.getText().toString();
        Log.e("emp_key", iEmpKey);
        String urlForView = "https://app.service.example/" + ApiUrls.attendanceDetailPath + "?iEmpKey=" + iEmpKey + "&vcMonth=" + this.selectedMonth + "&code=" + SFMApp.sessionManager.getCode();
        Log.e("URLView", urlForView);
        // A fresh task is created for each request because an AsyncTask instance can be executed
        // only once.
        new FetchAttendanceTask().execute(urlForView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run after setContentView, since every findViewById inside it needs the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iss_attendance_screen);
        initViews();

        Date currentDate = new Date(System.currentTimeMillis());
        Log.e("currentDate", String.valueOf(currentDate));
    }

    /**
     * Parses MM/yyyy as the first instant of that month in local time; returns 0 when the text
     * cannot be parsed.
     */
    public long parseMonthToMillis(String monthStr) {
        DateFormat sdf = new SimpleDateFormat("MM/yyyy");
        long millis;
        try
        {
            Date parsedDate = sdf.parse(monthStr);
            millis = parsedDate.getTime();
        } catch (ParseException e)
        {
            e.printStackTrace();
            return 0;
        }
        return millis;
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Both branches clear the month, so a month chosen under one mode is never sent under the
        // other.
        if (myAttendanceRadio.isChecked()) {
            monthInput.setText("");
            attendanceType = myAttendanceRadio.getText().toString();
            Log.e("my_attleaveRb ", attendanceType);
            teamSpinner.setVisibility(View.GONE);

        } else if (teamRadio.isChecked()) {
            monthInput.setText("");
            // Clearing both lists before the new request lets the reloaded names and keys start
            // again at index 0 in matching order.
            teamMemberNames.clear();
            teamMemberKeys.clear();
            attendanceType = teamRadio.getText().toString();
            Log.e("my_teamleaveRb ", attendanceType);
            teamSpinner.setVisibility(View.VISIBLE);
            teamMembersUrl = "https://app.service.example/api/Employee/GetTeamMember?iEmpKey=" + SFMApp.sessionManager.getEmpKey() + "&code=" + SFMApp.sessionManager.getCode();
            Log.e("-------url ", teamMembersUrl);

            // Each switch to Team sends a new request; its results fill the lists asynchronously.
            loadTeamMembers(teamMembersUrl);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for every id, so the showDialog(1) call in onClick shows nothing; the month
        // picker is built and shown directly instead.
        return null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.atten_month:
                showDialog(1);
                DatePickerDialog monthPickerDialog = showMonthPickerDialog(new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Storing the pick in calendar makes the next opening of the picker start
                        // on it.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // monthOfYear is 0-based, so 1 is added: picking March gives monthOfYear
                        // 2, the string "3/" plus the year, and normalizeMonth turns it into "03/"
                        // plus the year.
                        monthInput.setText(normalizeMonth((monthOfYear + 1) + "/" + year));
                        // When the check fails the field is emptied, so the view-detail button
                        // then stops at isMonthSelected.
                        isValidMonth = isNotFutureMonth((monthOfYear + 1) + "/" + year);
                        if (!isValidMonth)
                        {
                            monthInput.requestFocus();
                            monthInput.setText("");
                            Toast.makeText(AttendanceSummary.this, "Enter the Previous Month", Toast.LENGTH_SHORT).show();

                        }
                    }
                });

                monthPickerDialog.show();
                break;
            case R.id.btn_viewdetail:
                Log.e("RadioButton value", attendanceType);
                if (attendanceType.equals("My"))
                {
                    if (!isMonthSelected())
                    {
                        return;
                    }

                    empKey = SFMApp.sessionManager.getEmpKey();
                    fetchAttendance(empKey);
                }
                else if (attendanceType.equals("Team"))
                {
                    if (!isMonthSelected())
                    {
                        return;
                    }

                    // The spinner position indexes teamMemberKeys, which works because keys were
                    // added in the same order as the names shown.
                    empKey = teamMemberKey != null ? teamMemberKeys.get(teamSpinner.getSelectedItemPosition()) : "0";
                    fetchAttendance(empKey);
                }
                break;
            case R.id.btn_back:
                // REORDER_TO_FRONT brings an existing AttendanceMainPage instance forward rather
                // than stacking a new one; finish then removes this screen.
                startActivity(new Intent(AttendanceSummary.this, AttendanceMainPage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Expects a JSON array of objects carrying vcEmployeeName and iEmpKey, appending one key and
     * one name per element. A JSONException stops the loop, keeping the entries read before it.
     */
    public void loadTeamMembers(String URL) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String teamMemberName = jsonObject.getString("vcEmployeeName");
                                // The keys follow the names, so the spinner position picks the key.
                                teamMemberKey = jsonObject.getString("iEmpKey");
                                teamMemberKeys.add(teamMemberKey);
                                jsonObject.getString("vcEmpID");
                                teamMemberNames.add(teamMemberName);
                                // The adapter is rebuilt for every element, so after the loop the
                                // spinner shows the full list of names.
                                ArrayAdapter teamAdapter = new ArrayAdapter<String>(AttendanceSummary.this,
                                        R.layout.spinner_item, teamMemberNames);
                                teamSpinner.setAdapter(teamAdapter);
                                // Right after setAdapter the selection is the first item, so this
                                // logs the first name.
                                selectedTeamMemberName = teamSpinner.getSelectedItem().toString();
                                Log.e(".>>> teamItem", selectedTeamMemberName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, whatever its cause, shows the same connection message and
                // leaves the lists as they were.
                Toast.makeText(AttendanceSummary.this, "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // A new request queue is created on every call.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Both strings go through parseMonthToMillis, so the first instants of two months are
     * compared; an equal month passes, and input that fails to parse becomes 0 and also passes.
     */
    public boolean isNotFutureMonth(String monthYear) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        long currentMillis = parseMonthToMillis(currentMonth + "/" + currentYear);
        long inputMillis = parseMonthToMillis(monthYear);

        return ((currentMillis >= inputMillis));
    }

    public void initViews() {
        viewdetailBtn = (Button) findViewById(R.id.btn_viewdetail);
        viewdetailBtn.setOnClickListener(this);
        monthInput = (EditText) findViewById(R.id.atten_month);
        attendanceGroup = (RadioGroup) findViewById(R.id.attnd_group);
        attendanceGroup.setOnCheckedChangeListener(this);
        monthInput.setOnClickListener(this);

        presentApprovedView = (TextView) findViewById(R.id.present_appr);
        TextView presentRejected = (TextView) findViewById(R.id.present_reject);
        TextView presentPending = (TextView) findViewById(R.id.present_pending);
        TextView presentTotal = (TextView) findViewById(R.id.present_tot);
        absentApprovedView = (TextView) findViewById(R.id.abs_appr);
        TextView absentRejected = (TextView) findViewById(R.id.abs_reject);
        TextView absentPending = (TextView) findViewById(R.id.abs_pending);
        TextView absentTotal = (TextView) findViewById(R.id.abs_total);
        halfDayApprovedView = (TextView) findViewById(R.id.hd_appr);
        TextView halfDayRejected = (TextView) findViewById(R.id.hd_reject);
        TextView halfDayPending = (TextView) findViewById(R.id.hd_pending);
        TextView halfDayTotal = (TextView) findViewById(R.id.hd_total);
        dayHolidayApprovedView = (TextView) findViewById(R.id.dh_appr);
        TextView dayHolidayRejected = (TextView) findViewById(R.id.dh_reject);
        TextView dayHolidayPending = (TextView) findViewById(R.id.dh_pending);
        TextView dayHolidayTotal = (TextView) findViewById(R.id.dh_total);
        leaveApprovedView = (TextView) findViewById(R.id.l_appr);
        TextView leaveRejected = (TextView) findViewById(R.id.l_reject);
        TextView leavePending = (TextView) findViewById(R.id.l_pending);
        TextView leaveTotal = (TextView) findViewById(R.id.l_total);

        arrearsApprovedView = (TextView) findViewById(R.id.arr_appr);
        TextView arrearsRejected = (TextView) findViewById(R.id.arr_reject);
        TextView arrearsPending = (TextView) findViewById(R.id.arr_pending);
        TextView arrearsTotal = (TextView) findViewById(R.id.arr_total);
        teamSpinner = (Spinner) findViewById(R.id.spin_year);
        teamRadio = (RadioButton) findViewById(R.id.my_teamleave);
        myAttendanceRadio = (RadioButton) findViewById(R.id.my_attleave);
        back_btn = (ImageView) findViewById(R.id.btn_back);
        back_btn.setOnClickListener(this);
        // Checking My here ensures a button is checked before its id is read below, so
        // attendanceType starts as that button's label.
        myAttendanceRadio.setChecked(true);


        int selectedId = attendanceGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) findViewById(selectedId);
        attendanceType = radioButton.getText().toString();
        Log.e("radiovalue", attendanceType);
        // The picker reads calendar, so it has to be set before the month field can be tapped.
        calendar = Calendar.getInstance();
    }

    /**
     * An inner, non-static class, so it can reach the activity's views and progress helpers.
     */
    class FetchAttendanceTask extends AsyncTask<String, String, String>
    {
        private String requestUrl;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... strings) {
            requestUrl = strings[0];
            Log.e("getUrl : ", requestUrl);
            // A blocking GET; BasicResponseHandler returns the body for 2xx codes and throws a
            // ClientProtocolException subtype for status 300 or higher, which is caught below so
            // null is returned.
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(requestUrl);
            String responseString = null;
            try {
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                responseString = httpclient.execute(getRequest, responseHandler);

            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolExcep : ", e.toString());
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            dismissProgress();
            Log.e("responseString", " : " + responseString);

            // A null result, the literal text null, or an empty array shows the toast and leaves
            // the counts already on screen untouched.
            if (responseString == null || responseString.equals("null") || responseString.equals("[]"))
            {
                Toast.makeText(getApplicationContext(), "No Attendance Found", Toast.LENGTH_SHORT).show();
            }
            else
            {
                try {
                    String presentCount, leaveCount, halfDayCount, absentCount, restholidayCount, arrearsCount;
                    JSONArray jsonArray = new JSONArray(responseString);
                    // Every element writes into the same six views, so with two elements the
                    // second one's counts are what remain shown.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        presentCount = object.getString("iPresent");
                        leaveCount = object.getString("iLeave");
                        halfDayCount = object.getString("iHalfDay");
                        absentCount = object.getString("iAbsent");
                        restholidayCount = object.getString("iHoliday");
                        arrearsCount = object.getString("iArrears");

                        // org.json's getString turns a JSON null into the text "null", which is
                        // shown as 0.
                        if (presentCount.equalsIgnoreCase("null")) {
                            presentApprovedView.setText("0");
                        } else {
                            presentApprovedView.setText(presentCount);
                        }
                        if (leaveCount.equalsIgnoreCase("null")) {
                            leaveApprovedView.setText("0");
                        } else {
                            leaveApprovedView.setText(leaveCount);
                        }
                        if (halfDayCount.equalsIgnoreCase("null")) {
                            halfDayApprovedView.setText("0");
                        } else {
                            halfDayApprovedView.setText(halfDayCount);
                        }
                        if (absentCount.equalsIgnoreCase("null")) {
                            absentApprovedView.setText("0");
                        } else {
                            absentApprovedView.setText(absentCount);
                        }
                        if (restholidayCount.equalsIgnoreCase("null")) {
                            dayHolidayApprovedView.setText("0");
                        } else {
                            dayHolidayApprovedView.setText(restholidayCount);
                        }
                        if (arrearsCount.equalsIgnoreCase("null")) {
                            arrearsApprovedView.setText("0");
                        } else {
                            arrearsApprovedView.setText(arrearsCount);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }
}
