/*
 * Lists attendance rows fetched over HTTP for the session's employee key and a selected date, and
 * opens AttendanceViewDetail for a tapped row or for the whole date. Each resume, search tap or
 * date pick clears the adapter, resets pageIndex and calls fetchAttendance, which runs
 * LoadAttendanceTask. That task's onPostExecute parses the JSON array into AttendanceRecord
 * objects and binds them through AttendanceAdapter. requestDate, formatted dd/MM/yyyy, is the date
 * sent to the API, while displayMonth is only shown in the date field. The detail screen receives
 * its inputs through its static fields, which are set here before each startActivity.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.AttendanceAdapter;
import app.config.ApiPaths;
import app.model.AttendanceRecord;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceView extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Text shown in the progress dialog while a fetch runs.
     */
    private static String loadingMessage = "Loading...";
    /**
     * This screen's own dialog; showProgress reuses it while it is still showing instead of
     * stacking a second one, and onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * One-shot flag that onResume reads and clears; when it is set, the header label and search
     * button text are reset there. Nothing in this class sets it to true.
     */
    public static boolean reloadFlag;
    private ImageView backButton;
    private Button searchButton;
    private ListView attendanceList;
    private LinearLayout layoutAttendance;
    private AttendanceAdapter adapter;
    /**
     * Replaced by a new list on each parse; the adapter is either built from that list or extended
     * with it.
     */
    public ArrayList<AttendanceRecord> records = new ArrayList();
    public String headerText = "";
    /**
     * Together with totalItemCount and visibleItemCount, holds the last values reported by
     * onScroll, which onScrollStateChanged reads to detect a stop at the list's end.
     */
    int firstVisibleItem = 0;
    private EditText fromDateField;

    /**
     * Body of the last response that went through appendRecords.
     */
    private String responseText = "";
    /**
     * Date sent as the API's date parameter, formatted dd/MM/yyyy; bindViews sets it to today and
     * onDateSet replaces it.
     */
    private String requestDate;
    private TextView dateLabel;
    private String displayMonth;

    /**
     * Set to 0 before each fetch, and to the item total when scrolling stops at the end; the
     * request URL does not include it.
     */
    private int pageIndex = 1;
    public int totalItemCount = 0;
    public int visibleItemCount = 0;

    /**
     * Picker state. onCreate fills it from the current Calendar, whose MONTH is zero-based as
     * DatePickerDialog expects, and onDateSet overwrites it with the picked values, storing the
     * month one-based.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Runs when the user confirms the picker: it reformats the pick into the two strings the
        // screen uses, then reloads the list for the new date.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedYear = year;
            selectedMonth = monthOfYear + 1;
            selectedDay = dayOfMonth;
            SimpleDateFormat parseFormat = null;
            Date pickedDate = null;
            try {
                parseFormat = new SimpleDateFormat("dd/MM/yyyy");
                // The string is built without zero padding, e.g. day 5 of month 3 gives 5/3/
                // followed by the year; the dd/MM/yyyy pattern still parses it, and the + 1 above
                // turns the picker's zero-based month into the calendar month this pattern reads.
                pickedDate = parseFormat.parse(selectedDay + "/" + selectedMonth + "/" + selectedYear);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The same Date yields the shown label, e.g. Mar and the year, and the padded request
            // date, e.g. 05/03 and the year.
            SimpleDateFormat desiredFormat = new SimpleDateFormat("MMM yyyy");
            displayMonth = desiredFormat.format(pickedDate);

            SimpleDateFormat apiFormat = new SimpleDateFormat("dd/MM/yyyy");
            requestDate = apiFormat.format(pickedDate);
            fromDateField.setText(displayMonth);


            // Clearing first keeps appendRecords from adding the new date's rows after the old
            // ones, since it appends only when the adapter already holds rows.
            if (adapter != null) {
                adapter.clearRecords();
            }
            pageIndex = 0;
            fetchAttendance();
        }

    };


    /**
     * Replaces the list outright; onPostExecute uses it only when fromDateField is empty, and
     * otherwise goes through appendRecords.
     */
    private void handleResponse(String result) {
        showRecords(result);
    }

    private void afterBind() {
    }

    /**
     * Updates the message if the dialog is already up; otherwise it opens a new,
     * indeterminate one.
     */
    private void showProgress(String message) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else
            progressDialog = ProgressDialog.show(AttendanceView.this, "", message, true);
    }

    /**
     * Dismisses only a dialog that is showing, so extra calls, such as the second one in
     * onPostExecute, do nothing.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void fetchAttendance() {


        // The query carries a fixed client code, the employee key from SFMApp.sessionManager and
        // requestDate, appended exactly as formatted.
        String url = "https://mobile.example/api/EmployeeAttendance/GetEmpAttendanceList?"
                + ApiPaths.codeParam + "=CLIENT_CODE&"
                + ApiPaths.employeeKeyParam + "=" + SFMApp.sessionManager.getEmployeeKey() + "&"
                + ApiPaths.dateParam + "=" + requestDate;

        // The request runs on a background thread, and its result comes back through onPostExecute
        // on the UI thread.
        new LoadAttendanceTask().execute(url);

    }

    /**
     * Opens the detail screen for requestDate with no record chosen. selectedRecord is nulled so
     * that the detail onResume keeps this date instead of a record's in-date. Unlike the row
     * click, this does not set needsReload, so the detail screen fetches only if that flag is
     * still set, as it is after that screen's onCreate.
     */
    private void openDetail() {
        AttendanceViewDetail.selectedRecord = null;
        AttendanceViewDetail.selectedDate = requestDate;
        Intent detailIntent = new Intent(this, AttendanceViewDetail.class);
        // REORDER_TO_FRONT brings an existing instance of the detail activity forward instead of
        // starting another, so its onResume runs but its onCreate may not.
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(detailIntent);
    }

    class LoadAttendanceTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            // Returns the body text only for HTTP 200. Any other status becomes an IOException,
            // and both exception types are caught with nothing done, so every failure yields null.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                String urlString = uri[0];
                Log.e("URL", urlString);

                HttpGet httpGet = new HttpGet(urlString);
                response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // toString decodes the bytes with the platform's default charset.
                    responseString = out.toString();
                    Log.e("URLresponseString", responseString);


                } else {
                    // Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("responseString : ", "" + result);
            hideProgress();

            // A null result, the literal text null and an empty JSON array all end in the toast
            // and leave the current rows as they are.
            if (result == null || result.equals("null") || result.equals("[]")) {
                Toast.makeText(getApplicationContext(), "No Records Found", Toast.LENGTH_SHORT).show();
            } else {


                // bindViews puts the month label in fromDateField, so this field is normally
                // non-empty and the rows go through appendRecords.
                if (fromDateField.getText().length() == 0) {

                    handleResponse(result);
                } else {

                    responseText = result;
                    appendRecords(responseText);

                }
                // The dialog was already dismissed above, so this call does nothing.
                hideProgress();


            }


        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the dialog stays up for the whole
            // request.
            showProgress(loadingMessage);
        }

    }


    /**
     * Must run after setContentView, since every findViewById here reads that layout; it sets
     * today's date as both the shown month and requestDate.
     */
    private void bindViews() {
        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        attendanceList = (ListView) findViewById(R.id.AttendanceList);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        fromDateField = (EditText) findViewById(R.id.Att_frmdate);

        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        Date monthDate = new Date();
        displayMonth = dateFormatMonth.format(monthDate);

        SimpleDateFormat formatterDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date todayDate = new Date();
        requestDate = formatterDate.format(todayDate);


        Log.e("date", displayMonth);

        fromDateField.setText(displayMonth);
        layoutAttendance = (LinearLayout) findViewById(R.id.layout_Attendance);
        // Tapping this layout opens the detail screen for the whole date through openDetail.
        layoutAttendance.setOnClickListener(this);


        afterBind();
    }

    /**
     * Builds a new list and a new adapter from the array, discarding the rows shown. getString
     * throws JSONException when a key is absent; the catch only prints it, and the adapter is then
     * left unchanged.
     */
    private void showRecords(String result) {
        try {
            Log.e("getResponse", result);
            JSONArray jArray = new JSONArray(result);

            records = new ArrayList();

            for (int i = 0; i < jArray.length(); ++i) {
                AttendanceRecord rowRecord = new AttendanceRecord();

                JSONObject rowJson = jArray.getJSONObject(i);


                rowRecord.setInDate(rowJson.getString(("vcInDate")));
                rowRecord.setOutDate(rowJson.getString(("vcOutDate")));
                rowRecord.setInTime(rowJson.getString(("vcInTime")));
                rowRecord.setOutTime(rowJson.getString(("vcOutTime")));
                rowRecord.setAttStatus(rowJson.getString(("vcAttStatus")));
                rowRecord.setLateStatus(rowJson.getString(("vcLateStatus")));

                records.add(rowRecord);
            }
            adapter = new AttendanceAdapter(this, records);
            attendanceList.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker opens from the date field's own listener, not through the onClick switch.
     * showDialog(0) uses the Activity's managed dialogs, which call onCreateDialog the first time
     * and reuse that dialog afterwards.
     */
    public void bindDatePicker() {
        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(0);
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A single listener for the search button, the back button and the header layout, each matched
     * by a view id registered in bindViews.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.layout_Attendance:
                openDetail();
                break;

            case R.id.btn_search:
                // This is the same reset as in onDateSet, so a search reloads requestDate from
                // scratch.
                if (adapter != null) {
                    adapter.clearRecords();
                }
                pageIndex = 0;
                fetchAttendance();
                break;

            case R.id.btn_back:

                // Set before leaving so that the home screen sees the session as still active.
                AmpsHomePage.sessionActive = true;
                onBackPressed();
                break;

            case R.id.Att_frmdate:
                bindDatePicker();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_view);
        bindViews();

        // Hands the tapped row and the current requestDate to the detail screen through its static
        // fields, and sets needsReload so that its onResume fetches the details again.
        attendanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // adapter is non-null here, because a row can be tapped only after an adapter has
                // been set.
                AttendanceViewDetail.selectedRecord = (AttendanceRecord) adapter.getItem(position);
                AttendanceViewDetail.selectedDate = requestDate;
                AttendanceViewDetail.needsReload = true;

                Intent detailIntent = new Intent(AttendanceView.this, AttendanceViewDetail.class)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(detailIntent);
            }
        });

        attendanceList.setOnScrollListener(this);
        AttendanceViewDetail.needsReload = true;


        final Calendar cal = Calendar.getInstance();
        selectedYear = cal.get(Calendar.YEAR);
        selectedMonth = cal.get(Calendar.MONTH);
        selectedDay = cal.get(Calendar.DAY_OF_MONTH);

        bindDatePicker();

    }

    /**
     * Handles only id 0, the date picker; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new DatePickerDialog(this, dateSetListener, selectedYear, selectedMonth, selectedDay);
        }
        return null;
    }

    /**
     * Reloads on every resume, including the first one right after onCreate, so the list follows
     * requestDate as it is now.
     */
    protected void onResume() {
        super.onResume();
        if (reloadFlag) {
            reloadFlag = false;
            dateLabel.setText(headerText);
            searchButton.setText("SEARCH");
        }

        if (adapter != null)
            adapter.clearRecords();
        pageIndex = 0;
        fetchAttendance();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing, so it is not left attached to a destroyed
        // activity.
        hideProgress();
        super.onDestroy();
    }

    /**
     * If the adapter already holds rows, the new rows are added after them. Otherwise a new adapter
     * is built, as in showRecords.
     */
    private void appendRecords(String result) {
        try {
            JSONArray jArray = new JSONArray(result);
            records = new ArrayList();
            for (int i = 0; i < jArray.length(); ++i) {
                AttendanceRecord rowRecord = new AttendanceRecord();
                JSONObject rowJson = jArray.getJSONObject(i);


                rowRecord.setInDate(rowJson.getString(("vcInDate")));
                rowRecord.setOutDate(rowJson.getString(("vcOutDate")));
                rowRecord.setInTime(rowJson.getString(("vcInTime")));
                rowRecord.setOutTime(rowJson.getString(("vcOutTime")));
                rowRecord.setAttStatus(rowJson.getString(("vcAttStatus")));
                rowRecord.setLateStatus(rowJson.getString(("vcLateStatus")));

                records.add(rowRecord);
            }
            if (adapter != null && adapter.getCount() > 0) {
                // Inserting at getCount() puts the new rows after the last one; with 12 rows, for
                // example, the batch starts at position 12.
                adapter.addRecords(adapter.getCount(), records);
            } else {
                adapter = new AttendanceAdapter(this, records);
                attendanceList.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records the positions; any reaction happens in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItemLocal, int visibleItemCountLocal, int totalItemCountLocal) {
        firstVisibleItem = firstVisibleItemLocal;
        totalItemCount = totalItemCountLocal;
        visibleItemCount = visibleItemCountLocal;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // visibleItemCount stays 0 until onScroll has reported visible rows.
        if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE) {
            // Scrolling stopped at the end of the list
            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                // This only runs when the list is longer than the screen. It stores the total in
                // pageIndex, and does not start a fetch.
                if (visibleItemCount != totalItemCount) {
                    // For example, with first visible 10, visible 6 and total 16: 10 + 6 equals 16
                    // and 6 differs from 16, so pageIndex becomes 16.
                    pageIndex = totalItemCount;
                }

            }
        }
    }
}
