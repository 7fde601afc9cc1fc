/*
 * Shows the attendance detail rows for one date, fetched over HTTP for the session's employee key.
 * The list screen sets the static selectedRecord, selectedDate and needsReload before starting
 * this screen. onResume consumes needsReload once, picks the date, clears the list and calls
 * fetchDetails. LoadDetailTask downloads the body, and its onPostExecute turns the JSON array into
 * AttendanceDetail rows through showRecords or appendRecords, which read different sets of keys.
 */
package com.norveno.tefmo.amps.AttendanceActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.AttendanceDetailAdapter;
import app.config.ApiPaths;
import app.model.AttendanceDetail;
import app.model.AttendanceRecord;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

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

public class AttendanceViewDetail extends Activity implements View.OnClickListener {
    private AttendanceDetailAdapter adapter;
    /**
     * Replaced by a new list on each parse.
     */
    public ArrayList<AttendanceDetail> records = new ArrayList();
    private ListView detailList;
    private ImageView backButton;
    private static String loadingMessage = "Loading...";
    /**
     * This screen's own dialog, like the one on the list screen; onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Never changed in this class, so appendRecords always passes 0 as the insert position.
     */
    private int pageIndex = 1;
    /**
     * Shows selectedDate; whether it is empty decides the parse path in onPostExecute.
     */
    private EditText dateField;
    private String responseText = "";
    /**
     * Set by onCreate and by a row tap on the list screen. onResume clears it after one fetch, so
     * later resumes keep the rows shown.
     */
    public static boolean needsReload;
    /**
     * The dd/MM/yyyy date from the list screen, or the record's in-date once onResume has run with
     * a record set.
     */
    public static String selectedDate;

    /**
     * The tapped list row, or null when the screen was opened for the whole date.
     */
    public static AttendanceRecord selectedRecord;

    private void handleResponse(String result) {
        showRecords(result);
    }

    private void afterBind() {
    }

    /**
     * Follows the same reuse rule as the list screen: a showing dialog only gets the new message.
     */
    private void showProgress(String message) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else
            progressDialog = ProgressDialog.show(AttendanceViewDetail.this, "", message, true);
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Sends selectedDate, which onResume takes from the chosen record's in-date when there is one.
     */
    private void fetchDetails() {
        // Built like the list URL, but for the detail endpoint and with selectedDate as the date.
        String url = "https://mobile.example/api/EmployeeAttendance/GetEmpAttendanceListDetail?"
                + ApiPaths.codeParam + "=CLIENT_CODE&"
                + ApiPaths.employeeKeyParam + "=" + SFMApp.sessionManager.getEmployeeKey() + "&"
                + ApiPaths.dateParam + "=" + selectedDate;

        new LoadDetailTask().execute(url);
    }

    class LoadDetailTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {

            // Failures follow the list task: any status other than HTTP 200, and any caught
            // exception, give null.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                String urlString = uri[0];
                Log.e("URL", urlString);

                // For the URL built in fetchDetails, neither substring in codeForUrl matches, so
                // code is -1.
                int code = codeForUrl(urlString);
                HttpGet httpGet = new HttpGet(urlString);
                response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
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

            // A null result, the literal "null" and an empty JSON array all show "No Records
            // Found".
            if (result == null || result.equals("null") || result.equals("[]")) {
                Toast.makeText(getApplicationContext(), "No Records Found", Toast.LENGTH_SHORT).show();
            } else {


                // onResume puts selectedDate in dateField, so this field is empty only when that
                // date is empty or null, and then showRecords is used.
                if (dateField.getText().length() == 0) {

                    handleResponse(result);
                } else {

                    responseText = result;
                    appendRecords(responseText);

                }
                // The dialog was dismissed above, so this call does nothing.
                hideProgress();


            }


        }

        @Override
        protected void onPreExecute() {

            showProgress(loadingMessage);
        }

    }

    // Maps a request URL to its request code
    private int codeForUrl(String url) {
        // Returns 212 or 211 when the URL contains the matching path and query start, and -1
        // otherwise; if both paths appear, the first check wins.
        if (url.contains("api/PolicynProcedure/GetPolicyGroup?"))
            return 212;
        if (url.contains("api/PolicynProcedure/GetPolicynProcedure?"))
            return 211;
        return -1;
    }

    /**
     * Must follow setContentView. The date field gets this activity as its click listener, but
     * onClick has no case for it, so tapping it does nothing.
     */
    private void bindViews() {

        detailList = (ListView) findViewById(R.id.AttListDetail);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        dateField = (EditText) findViewById(R.id.Att_frmdate);
        dateField.setOnClickListener(this);
        afterBind();
    }

    /**
     * Reads the remarks from vcInRem and vcOutRem, and builds a fresh adapter that replaces any
     * rows shown. A key missing from any object throws JSONException; the catch prints it, and no
     * adapter is set.
     */
    private void showRecords(String result) {
        try {
            Log.e("getResponse", result);
            JSONArray jArray = new JSONArray(result);

            records = new ArrayList();

            for (int i = 0; i < jArray.length(); ++i) {
                AttendanceDetail rowRecord = new AttendanceDetail();

                JSONObject rowJson = jArray.getJSONObject(i);


                rowRecord.setInDate(rowJson.getString(("vcInDate")));
                rowRecord.setOutDate(rowJson.getString(("vcOutDate")));
                rowRecord.setInTime(rowJson.getString(("vcInTime")));
                rowRecord.setOutTime(rowJson.getString(("vcOutTime")));
                rowRecord.setInRemark(rowJson.getString(("vcInRem")));
                rowRecord.setOutRemark(rowJson.getString(("vcOutRem")));

                records.add(rowRecord);
            }
            adapter = new AttendanceDetailAdapter(this, records);
            detailList.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides dates and times, reads the branch and company keys, and takes the remarks from
     * vcRemIn and vcRemOut rather than the keys showRecords uses. After onResume has cleared the
     * adapter, the else branch builds a new one; when rows are present, the batch is inserted at
     * pageIndex - 1, which is 0, ahead of the existing rows.
     */
    private void appendRecords(String result) {
        try {
            JSONArray jArray = new JSONArray(result);
            records = new ArrayList();
            for (int i = 0; i < jArray.length(); ++i) {
                AttendanceDetail rowRecord = new AttendanceDetail();
                JSONObject rowJson = jArray.getJSONObject(i);


                rowRecord.setInDate(rowJson.getString(("vcInDate")));
                rowRecord.setOutDate(rowJson.getString(("vcOutDate")));
                rowRecord.setInTime(rowJson.getString(("vcInTime")));
                rowRecord.setOutTime(rowJson.getString(("vcOutTime")));
                rowRecord.setInBranch(rowJson.getString(("vcInBrn")));
                rowRecord.setOutBranch(rowJson.getString(("vcOutBrn")));
                rowRecord.setInCompany(rowJson.getString(("vcInComp")));
                rowRecord.setOutCompany(rowJson.getString(("vcOutComp")));
                rowRecord.setInRemark(rowJson.getString(("vcRemIn")));
                rowRecord.setOutRemark(rowJson.getString(("vcRemOut")));

                records.add(rowRecord);
            }
            if (adapter != null && adapter.getCount() > 0) {
                adapter.addRecords(pageIndex - 1, records);
            } else {
                adapter = new AttendanceDetailAdapter(this, records);
                detailList.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @SuppressWarnings("deprecation")

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles only the back button.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_back:
                // As on the list screen, marks the home screen's session as active before leaving.
                AmpsHomePage.sessionActive = true;
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_view_detail);
        bindViews();
        // Makes sure the first onResume fetches even if the list screen did not set the flag.
        needsReload = true;

    }

    /**
     * Because the list screen reorders this activity to the front, onResume runs on each return;
     * needsReload keeps it from fetching again unless a new date or record was chosen.
     */
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            // The chosen record's in-date, if any, replaces whatever date the list screen stored.
            if (selectedRecord != null) selectedDate = selectedRecord.getInDate();
            // The rows of the day shown before go.
            adapter = null;
            // Clearing the ListView as well empties the screen before the new request, so a failed
            // fetch shows the toast over an empty list rather than the previous day's rows.
            detailList.setAdapter(null);

            dateField.setText(selectedDate);

            fetchDetails();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity is destroyed.
        hideProgress();
        super.onDestroy();
    }

}
