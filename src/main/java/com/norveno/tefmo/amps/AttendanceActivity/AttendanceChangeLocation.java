/*
 * Screen for choosing the work location used when marking attendance. On creation it fetches
 * location type 0 from the company-branch endpoint and shows the result in a RecyclerView that the
 * search box filters. Checking the branch or client radio button clears the shared list and
 * fetches type 0 or 1. BranchFetchTask downloads the response off the main thread, then turns each
 * JSON element into an AttendanceRecord and sets a new LocationAdapter over the list. The
 * other-location choice and the back button both return to MarkAttendance.
 */
package com.norveno.tefmo.amps.AttendanceActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocationAdapter;
import app.model.AttendanceRecord;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class AttendanceChangeLocation extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    ImageView backButton;
    RecyclerView branchList;
    /**
     * The same list object backs every adapter created here: loadBranches clears it, and
     * onPostExecute appends to it.
     */
    List<AttendanceRecord> branches=new ArrayList<>();
    LocationAdapter branchAdapter;
    EditText searchField;
    RadioGroup typeGroup;
    RadioButton branchRadio,clientRadio,otherRadio;
    /**
     * requestUrl holds the last URL built, and selectedName and selectedType hold the last radio
     * choice.
     */
    String requestUrl,selectedName,selectedType;
    private int pageNumber=1;
    /**
     * The dialog is this activity's own; onDestroy dismisses it.
     */
    private static String loadingText = "Loading...";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_change_loc);
        initViews();

    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }


    /**
     * Does nothing when no dialog exists or it is already hidden, so onDestroy and every fetch
     * outcome can call it.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * A visible dialog only gets its message changed, so back-to-back fetches share one dialog
     * instead of stacking them; otherwise a new indeterminate one is shown.
     */
    private void showProgress(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog = ProgressDialog.show(this, "", msg, true);
        }

    }
    
    /**
     * strType becomes iLocType, and the city key, employee key and code come from the session
     * store created in SFMApp.
     */
    private void loadBranches(String strType) {
        Log.i("-------gotoGetMethod ",strType);
        branches.clear();
        requestUrl = "https://service.example/API/Company/GetCompBranch?iLocType="+strType+"&iCityKey="+SFMApp.sessionManager.getCityKey()+"&iEmpKey="+SFMApp.sessionManager.getEmpKey()+"&code="+SFMApp.sessionManager.getCode();
        Log.e("-------url ",requestUrl);
        new BranchFetchTask().execute(requestUrl);
    }

    /**
     * onPostExecute runs on the main thread only after onCreate returns, so the layout manager and
     * adapter below are in place before results arrive, even though the fetch starts first.
     */
    private void setupRecyclerView() {
        requestUrl = "https://service.example/API/Company/GetCompBranch?iLocType=0&iCityKey="+SFMApp.sessionManager.getCityKey()+"&iEmpKey="+SFMApp.sessionManager.getEmpKey()+"&code="+SFMApp.sessionManager.getCode();
        Log.e("-------url ",requestUrl);
        new BranchFetchTask().execute(requestUrl);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        branchList.setLayoutManager(linearLayoutManager);
        branchAdapter = new LocationAdapter(AttendanceChangeLocation.this, branches);
        branchList.setAdapter(branchAdapter);
        branchList.setNestedScrollingEnabled(false);

    }

    private void initViews() {
        branchList = (RecyclerView)findViewById(R.id.recycler);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        searchField = (EditText) findViewById(R.id.searchEt);
        Spinner citySpinner  =(Spinner) findViewById(R.id.citySp);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
        // No fetch comes from the radio listener at startup; the first request is made by
        // setupRecyclerView with type 0.
        typeGroup =  findViewById(R.id.radio_group);
        branchRadio =  findViewById(R.id.branch_rb);
        clientRadio =  findViewById(R.id.client_rb);
        otherRadio =  findViewById(R.id.other_rb);
        typeGroup.setOnCheckedChangeListener(this);
        setupRecyclerView();
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters through whatever adapter the field holds at that moment, which
                // onPostExecute replaces after each fetch.
                branchAdapter.getFilter().filter(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Takes a URL, uses no progress updates, and yields the raw response body, or null when the
     * request fails.
     */
    class BranchFetchTask extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            showProgress(loadingText);
           

        }
        @Override
        protected String doInBackground(String... uri) {
            // A new client is built for each request, on the background thread.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                String fetchUrl =uri[0];
                Log.e("URL",""+fetchUrl);
                response = httpclient.execute(new HttpGet(fetchUrl));
                StatusLine statusLine = response.getStatusLine();
                // Any status other than 200 closes the body stream and throws an IOException that
                // the catch below only logs, so the task returns null.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // Decodes the bytes with the platform default charset.
                    responseString = out.toString();
                    Log.e("responseString : ",""+responseString);

                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolException",e.toString());

            } catch (IOException e) {
                Log.e("IOException",e.toString());

            }
            return responseString;
        }
        @Override
        protected void onPostExecute(String branchesJson) {
            Log.e("responseString : ",""+branchesJson);
            Log.e("page_number : ",""+pageNumber);
            // A null body means the request failed; the dialog is closed and the list is left as
            // it was.
            if (branchesJson != null) {
                try {
                    JSONArray branchArray = new JSONArray(branchesJson);
                    for(int i=0;i<branchArray.length();i++) {
                        JSONObject jsonObject = branchArray.getJSONObject(i);
                        String compName = jsonObject.getString("vcCompName");
                        String branchName = jsonObject.getString("vcBranchName");
                        String compKey = jsonObject.getString("iCompKey");
                        String brnKey = jsonObject.getString("iBrnKey");
                        String compType = jsonObject.getString("iCompType");
                        AttendanceRecord record =new AttendanceRecord(jsonObject.getString("vcCompName"));
                        record.setCompName(compName);
                        record.setBranchName(branchName);
                        record.setCompKey(compKey);
                        record.setBranchKey(brnKey);
                        record.setCompType(compType);
                        branches.add(record);
                    }
                    // A new adapter over the same list replaces the old one instead of notifying
                    // it.
                    branchAdapter = new LocationAdapter(AttendanceChangeLocation.this, branches);
                    branchList.setAdapter(branchAdapter);
                    Log.e("size",String.valueOf(branches.size()));

                    // The Handler is created on the main thread, so the delayed dismissal runs
                    // there, and the dialog stays up for two seconds after the list appears.
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 2000);


                }  catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                }

            }else{
                dismissProgress();
            }

        }
    }

    public void openLocationPage(){
        // REORDER_TO_FRONT brings an existing MarkAttendance forward instead of stacking a new
        // one.
        startActivity(new Intent(getApplicationContext(), MarkAttendance.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        // Finishing removes this picker from the back stack once MarkAttendance is in front.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {


        // Type 2 fetches nothing; it stores the label with branch key 0 for MarkAttendance and
        // closes this screen.
        if(branchRadio.isChecked()){
            selectedName = branchRadio.getText().toString();
            selectedType = "0";
            Log.e("branchRb ",selectedName);

            // Type 0 is the same query made at startup, so checking the branch button loads that
            // list again.
            loadBranches(selectedType);
        } else if(clientRadio.isChecked()){
            selectedName = clientRadio.getText().toString();
            selectedType = "1";
            Log.e("clientRb ",selectedName);
            loadBranches(selectedType);
        }else if(otherRadio.isChecked()){
            branches.clear();
            selectedName = otherRadio.getText().toString();
            selectedType = "2";
            Log.e("otherRb ",selectedName);
            // Set before openLocationPage, so the values are already in place when MarkAttendance
            // comes to the front.
            MarkAttendance.selectedLocation = selectedName;
            MarkAttendance.branchKey = "0";
            openLocationPage();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled. It returns to MarkAttendance the same way
        // openLocationPage does, but sets no location.
        switch (v.getId()){
            case R.id.btn_back:
                startActivity(new Intent(this, MarkAttendance.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                break;

        }

    }
}
