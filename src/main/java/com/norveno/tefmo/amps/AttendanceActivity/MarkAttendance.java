/*
 * Shows the logged-in employee's attendance for today and sends mark-present, mark-EOD, check-in
 * or check-out records to the attendance server. onCreate binds the views, fixes today's date and
 * 24-hour time, and fetches the day's rows with Volley; how many rows come back decides which
 * buttons are visible. At the same time it builds a Play-services location client whose callbacks
 * fill latitude, longitude and the geocoded address in locationName. A button click sets
 * attendanceType, and SendAttendanceTask posts the JSON from buildAttendancePayload on a
 * background thread, reading those shared fields at send time, then toasts the server's message
 * and updates local storage.
 */
package com.norveno.tefmo.amps.AttendanceActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.model.AttendanceRecord;

import com.norveno.tefmo.amps.App.SFMApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.rebha.nestien.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkAttendance extends Activity implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener {
    ImageView backButton;
    LinearLayout locLayout;
    private final String tag = MarkAttendance.class.getSimpleName();
    /**
     * Public static fields, so they outlive this instance and any class can set them;
     * selectedLocation drives the location label, locationName is written by the geocoder and sent
     * as vcLocName, and branchKey is sent as iBrnKey.
     */
    public static String locationName, selectedLocation, branchKey;
    Button markPresentButton,checkInButton,checkOutButton,markEodButton;
    /**
     * Filled once by loadAttendance; its size (0, 1 or 2) selects which controls the screen shows.
     */
    List<AttendanceRecord> attendanceList = new ArrayList<>();
    /**
     * attKey, status and attType are overwritten for every parsed row, so after loading they hold
     * the last row's values; attKey becomes iKey for an EOD mark and checkOutKey the iKey for a
     * check-out.
     */
    String result, status, attKey,attType,checkOutKey;
    String attendanceType;
    TextView msgTv,locationTv,dateTimeTv;
    LinearLayout checkLayout;
    /**
     * Set once in onCreate and never refreshed, so every payload carries the time the screen
     * opened; at 2:05 PM time is "2:05", timeAmPm "2:05 PM" and time24h "14:05".
     */
    String date,time,timeAmPm,time24h;
    Intent intent;
    String comName,branchName;
    String url;
    /**
     * Built by createLocationRequest and used by requestLocationUpdates; the settings check in
     * buildGoogleApiClient uses its own local request instead.
     */
    private LocationRequest locationRequest;
    String address = null;
    /**
     * latitude and longitude stay 0.0 until a location fix arrives, and a payload built before
     * then sends "0.0".
     */
    double longitude;
    double latitude;
    GoogleApiClient apiClient;
    Location lastLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_attendance);

        // bindViews must come first, because readIntentExtras writes into locationTv.
        bindViews();
        readIntentExtras();
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        date = dayFormat.format(new Date());
        // No locale is given here, so the default locale decides the AM/PM text.
        SimpleDateFormat df = new SimpleDateFormat("h:mm a");
        SimpleDateFormat formatTime = new SimpleDateFormat("h:mm");
        timeAmPm = df.format(new Date());
        time = formatTime.format(new Date());

        Calendar newTime = Calendar.getInstance();
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

        time24h=_24HourSDF.format(newTime.getTime());

        dateTimeTv.setText(date+ "   "+ _24HourSDF.format(newTime.getTime()));
        Log.e("date1",_24HourSDF.format(newTime.getTime()));
        Log.e("date",date+timeAmPm+time);
        // The date is inserted as dd/MM/yyyy, slashes included, and the query also carries the
        // session's employee key and client code.
        url="https://mobile.attendance-portal.example/api/EmployeeAttendance/GetEmpAttDay?iEmpKey="+ SFMApp.sessionManager.getEmpKey()+"&vcDate="+date+"&code=" +SFMApp.sessionManager.getClientCode();

        Log.e("-------url ",url);
        // The request is asynchronous, so the buttons only change when the response arrives; until
        // then all controls keep their layout visibility.
        loadAttendance();
        // Permission is requested only when both coarse and fine location are missing; request
        // code 1 is answered in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perm = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (getApplicationContext().checkSelfPermission(perm[0])
                    != PackageManager.PERMISSION_GRANTED
                    && getApplicationContext().checkSelfPermission(perm[1])
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(perm, 1);
            }
        }
        // Without Play services no client is built, so no location is ever fetched and coordinates
        // stay 0.0.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // connect() returns before onConnected runs, so the field locationRequest is set
            // before requestLocationUpdates can need it.
            createLocationRequest();
        }


    }

    /**
     * Fetches today's rows as a JSON array and maps them onto the screen: none shows Mark Present,
     * one shows the check layout, two shows Check Out.
     */
    private void loadAttendance() {
        Log.e(tag, "addPositions " + url);
        StringRequest attendanceRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(tag, ".>> Response " + response);
                        try {
                            // Each element must have iAttKey, iStatus and iAttType; a missing key
                            // throws JSONException, which ends parsing and skips the visibility
                            // logic.
                            JSONArray array = new JSONArray(response);
                            for (int count = 0; count < array.length(); count++) {
                                JSONObject jObj = array.getJSONObject(count);
                                attKey = jObj.getString("iAttKey");
                                status=jObj.getString("iStatus");
                                attType=jObj.getString("iAttType");

                                {
                                    AttendanceRecord dayRecord = new AttendanceRecord();
                                    dayRecord.setAttKey(attKey);
                                    dayRecord.setStatus(status);
                                    dayRecord.setAttType(attType);

                                    attendanceList.add(dayRecord);
                                }

                            }
                            // No record for the day yet: offer marking present
                            if (attendanceList.isEmpty()) {
                                Log.e("empty","empty");
                                     markPresentButton.setVisibility(View.VISIBLE);
                                     // The mark_present click sends without setting a type, so it
                                     // relies on this value being set when the day had no rows.
                                     attendanceType="mark present";
                                     Log.e("result",attendanceType);
                                    readIntentExtras();
                                try {
                                    // The built array is discarded; this only runs the build,
                                    // using whatever coordinates are known at this moment.
                                    buildAttendancePayload(attendanceType);
                                }
                                catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                            }
                            else if(attendanceList.size()==1){
                                // With one row the check layout appears, but if that row's iStatus
                                // is "1" every action is hidden again and the already-marked
                                // message is shown instead.
                                checkLayout.setVisibility(View.VISIBLE);
                                if(status.equals("1")) {
                                    markPresentButton.setVisibility(View.GONE);
                                    markEodButton.setVisibility(View.GONE);
                                    checkLayout.setVisibility(View.GONE);
                                    msgTv.setVisibility(View.VISIBLE);
                                    msgTv.setText("Attendance already marked for The Day");
                                }

                            }

                            else if(attendanceList.size()==2){
                                // With two rows the second row's key is kept for the check-out
                                // payload; three or more rows match no branch and change nothing.
                                Log.e("size 2 result","size 2 result");
                                checkOutButton.setVisibility(View.VISIBLE);
                                checkOutKey =  attendanceList.get(1).getAttKey();
                                Log.e("retrive",checkOutKey);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.e(tag, ".>> onErrorResponse " + error.toString());

                    }
                }
        ) {
            // Returns an empty map, so no form parameters are added to the request.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                return params;
            }
        };
        // Add the request to the RequestQueue.
        attendanceRequest.setRetryPolicy(new DefaultRetryPolicy(
                150000,
                1,
                1));
        // A new request queue is created on each call. The retry policy allows a 150000 ms timeout
        // and one retry; with multiplier 1 the retry waits 150000 + 150000 × 1 = 300000 ms.
        Volley.newRequestQueue(getApplicationContext()).add(attendanceRequest);

    }

    /**
     * Returns true only on SUCCESS; when a resolvable error shows the dialog it still returns
     * false, so location setup is skipped for this creation.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,1000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * High accuracy, with a 100 ms interval and a 20 ms fastest interval, for the updates
     * requested when no last fix exists.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(100);
        locationRequest.setFastestInterval(20);

    }

    /**
     * Refreshes the location label: selectedLocation wins when set, otherwise the session's
     * "company,branch" is shown; it is called again before each payload build.
     */
    private void readIntentExtras()
    {
        intent=getIntent();
        comName=intent.getStringExtra("com_name");
        branchName=intent.getStringExtra("branch_name");
        result = selectedLocation;
        Log.e("com_name,branch_name",comName+branchName+attendanceType);
        if(result==null){
            locationTv.setText(SFMApp.sessionManager.getCompanyName() +"," +SFMApp.sessionManager.getBranchName());
        }
        else {
            locationTv.setText( result);
        }
    }
    /**
     * Returns a one-object array for "mark present", "mark EOD", "Check In" or "Check Out", and an
     * empty array for any other string; markType must be non-null for the equals checks.
     */
    private JSONArray buildAttendancePayload(String markType) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject parentObj = new JSONObject();
        JSONObject items= new JSONObject();
        Log.e("getresult",markType);
        Log.e("lat", String.valueOf(latitude));
        Log.e("lat", String.valueOf(longitude));
        if (markType.equals("mark present")) {

            // A new record: iKey "0" and InsUpdt "0", with iStatus "1" and iAttFlg "0".
            items.put("iKey", "0");
            items.put("iLocType", "0");
            items.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
            items.put("iStatus", "1");
            items.put("iCityKey", SFMApp.sessionManager.getCityKey());
            items.put("iBrnKey", branchKey);
            items.put("vcLocName", locationName);
            items.put("vcDate", date);
            items.put("vcTime", time24h);
            items.put("iAttFlg", "0");
            items.put("vcLatCoordinate", String.valueOf(latitude));
            items.put("vcLonCoordinate", String.valueOf(longitude));
            items.put("InsUpdt", "0");
            items.put("vcClientCode", SFMApp.sessionManager.getClientCode());
            array.put(items);
        }
        else if(markType.equals("mark EOD")) {

            // Updates the loaded record: iKey is the last row's attKey and InsUpdt is "1".
            items.put("iKey", attKey);
            items.put("iLocType", "0");
            items.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
            items.put("iStatus", "1");
            items.put("iCityKey", SFMApp.sessionManager.getCityKey());
            items.put("iBrnKey", branchKey);
            items.put("vcLocName", locationName);
            items.put("vcDate", date);
            items.put("vcTime", time24h);
            items.put("iAttFlg", "0");
            items.put("vcLatCoordinate", String.valueOf(latitude));
            items.put("vcLonCoordinate", String.valueOf(longitude));
            items.put("InsUpdt", "1");
            items.put("vcClientCode", SFMApp.sessionManager.getClientCode());
            array.put(items);
        }
        else if(markType.equals("Check In")) {

            // Also a new record, told apart from mark present by iAttFlg "1".
            items.put("iKey", "0");
            items.put("iLocType", "0");
            items.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
            items.put("iStatus", "1");
            items.put("iCityKey", SFMApp.sessionManager.getCityKey());
            items.put("iBrnKey", branchKey);
            items.put("vcLocName", locationName);
            items.put("vcDate", date);
            items.put("vcTime", time24h);
            items.put("iAttFlg", "1");
            items.put("InsUpdt", "0");
            items.put("vcLatCoordinate", String.valueOf(latitude));
            items.put("vcLonCoordinate", String.valueOf(longitude));
            items.put("InsUpdt", "0");
            items.put("vcClientCode", SFMApp.sessionManager.getClientCode());
            array.put(items);

        }

        else if(markType.equals("Check Out")) {

            // Updates the second loaded row with iStatus "2"; this is the only type without
            // iAttFlg.
            items.put("iKey", checkOutKey);
            items.put("iLocType", "0");
            items.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
            items.put("iStatus", "2");
            items.put("iCityKey", SFMApp.sessionManager.getCityKey());
            items.put("iBrnKey", branchKey);
            items.put("vcLocName", locationName);
            items.put("vcDate", date);
            items.put("vcTime", time24h);
            items.put("vcLatCoordinate", String.valueOf(latitude));
            items.put("vcLonCoordinate", String.valueOf(longitude));
            items.put("InsUpdt", "1");
            items.put("vcClientCode", SFMApp.sessionManager.getClientCode());
            array.put(items);
        }
         parentObj.put("data", array);
        // Callers get the bare array, so the posted body is a JSON array holding one object, such
        // as [{"iKey":"0",...}].
        return array;
    }

    public void itemClicked(View view) {

        ((CheckBox) view).isChecked();
    }

    /**
     * Builds and connects the location client, then checks the device location settings against a
     * separate 1000 ms high-accuracy request.
     */
    protected synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient= builder.build();
        apiClient.connect();
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsBuilder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {

                    Status status = locationSettingsResult.getStatus();
                    // SUCCESS only refreshes lastLocation, RESOLUTION_REQUIRED opens the system
                    // dialog with request code 2500, and any other status is ignored.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied.
                            updateLastLocation();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                // Show the dialog by calling startResolutionForResult().
                                status.startResolutionForResult(MarkAttendance.this, 2500);
                            } catch (IntentSender.SendIntentException ex) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
        });
    }
    /**
     * Stores the fused provider's last fix, which may be null, without copying it into latitude
     * and longitude; a missing permission is caught and logged.
     */
    private void updateLastLocation() {
        try {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }

        catch (SecurityException e) {
            e.printStackTrace();
        }
    }
    /**
     * Registers this activity for updates only if either location permission is held; each update
     * reaches onLocationChanged.
     */
    protected void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the coordinates and runs a synchronous geocoder lookup on the calling
        // thread.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        updateLocationName(latitude, longitude);
    }


    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the request from onCreate; grantResults[0] matches perm[0], coarse location.
        switch (requestCode) {
            case 1:
                // Granted now: connect again, so onConnected fetches the location it could not before.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && apiClient != null) apiClient.reconnect();
    }
}

    @Override
    public void onConnected(Bundle bundle) {
        // Runs only with fine or coarse permission; with neither, the connection leaves the
        // coordinates untouched.
        if (ContextCompat.checkSelfPermission( MarkAttendance.this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission( this , Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {

        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // With no cached fix, live updates are started and onLocationChanged supplies the
        // coordinates later.
        if (lastLocation == null) {
            requestLocationUpdates();
        }
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
       }

        updateLastLocation();
        // With a fix, the address is resolved and the raw coordinates are toasted with no
        // separator: 12.5 and 77.25 show as "12.577.25".
        if (lastLocation != null) {
        double latitude = lastLocation.getLatitude();
        double longitude = lastLocation.getLongitude();
        updateLocationName(latitude,longitude);
        String msg = "" + latitude + longitude;
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            updateLocationName(latitude,longitude);
            String msg = "" + latitude + longitude;
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }}

    @Override
    public void onConnectionSuspended(int i) {
        // Only reports the suspension cause; nothing reconnects here.
        Toast.makeText(this, "onConnectionSuspended: " +String.valueOf(i), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Logs the error code without attempting any resolution.
        Log.i("connection failed", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    protected void onStart() {
        // The null check covers devices without Play services, where no client was built;
        // reconnecting after onStop fires onConnected again and refreshes the location.
        if (apiClient != null) apiClient.connect();
        super.onStart();
    }
    @Override
    protected void onStop() {
        if (apiClient != null) apiClient.disconnect();
        super.onStop();
    }


    /**
     * Inner class, so it reads the activity's attendanceType, coordinates and keys directly, from
     * the background thread at send time.
     */
    class SendAttendanceTask extends AsyncTask<String, String, String> {
        private String postUrl;
        private int requestCode;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... uri) {
            // uri[0] is the post endpoint; every caller passes the MarkPresent URL.
            postUrl = uri[0];
            Log.e("postUrl : ", postUrl);
            // The request code of the MarkPresent post, the only one this task sends.
            requestCode = 408;
            String responseString;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(postUrl);
            try {
                String jsonString = "";
                try {
                    // The payload is rebuilt here from the current fields, so it reflects state at
                    // execution time rather than at the click.
                    jsonString = buildAttendancePayload(attendanceType).toString();
                    Log.e("jsonString : ", jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException : ", e.toString());
                }
                httpPost.setEntity(new StringEntity(jsonString));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // BasicResponseHandler returns the body for 2xx responses and throws
                // HttpResponseException, a ClientProtocolException, otherwise, which leads to a
                // null result.
                responseString = httpclient.execute(httpPost, new BasicResponseHandler());
                return responseString;
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolExcep : ", e.toString());
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; a null result or unparsable JSON both end in the "Sync Calls
            // Failed" toast.
            Log.e("responseString", " : " + result);
            try {
                if (result != null){
                    if (requestCode == 408) {
                        // Expects {"data":[{"IsSuccess":..,"vcMsg":..,"iKey":..}]}; an empty data
                        // array throws JSONException, and an IsSuccess other than 1 gives no
                        // feedback.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject firstRow = jsonArray.getJSONObject(0);
                        int isSuccess = firstRow.getInt("IsSuccess");
                        if (isSuccess == 1) {
                            String vcMsg = firstRow.getString("vcMsg");
                            Toast.makeText(MarkAttendance.this, vcMsg, Toast.LENGTH_SHORT).show();
                            // The buttons are not reloaded after success, so the screen keeps the
                            // state from its initial load.
                            SFMApp.localDbStorage.updateAttendance(MarkAttendance.this,firstRow.getString("iKey"), firstRow.getString("iKey"));
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject firstRow = jsonArray.getJSONObject(0);
                        String vcMsg = firstRow.getString("vcMsg");
                        Toast.makeText(MarkAttendance.this, vcMsg, Toast.LENGTH_SHORT).show();
                        SFMApp.localDbStorage.updateAttendance(MarkAttendance.this, firstRow.getString("iKey"), firstRow.getString("iKey"));
                    }
                }
                    else{
                    Toast.makeText(MarkAttendance.this, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.toString());
                Toast.makeText(MarkAttendance.this, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void updateLocationName(double latitude, double longitude){
        Address locationAddress = getAddressFromLocation(latitude, longitude);
        if(locationAddress != null)
        {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < locationAddress.getMaxAddressLineIndex(); i++)
                sb.append(locationAddress.getAddressLine(i)).append("\n");
            sb.append(locationAddress.getAddressLine(locationAddress.getMaxAddressLineIndex()));
            address = sb.toString();
            Log.d("Addr", address);

            // Static locationName is what every payload sends as vcLocName.
            locationName = address;


        }


    }
    /**
     * Asks the platform geocoder for at most one match; an I/O failure or no match returns null.
     * The call blocks the calling thread.
     */
    public Address getAddressFromLocation(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(MarkAttendance.this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:{
                finish();
                break;
            }

            case R.id.mark_present: {

                // No type is set here; the send uses attendanceType from the day load, "mark
                // present" when there were no rows.
                new SendAttendanceTask().execute("https://mobile.attendance-portal.example/api/EmployeeAttendance/MarkPresent");
                break;
            }
            case R.id.mark_eod_present: {
                // The payload built below is discarded and the task builds its own, but a
                // JSONException here skips the send.
                attendanceType="mark EOD";
                Log.e("mark EOD","mark EOD");
                readIntentExtras();
                try {
                    buildAttendancePayload(attendanceType);
                    new SendAttendanceTask().execute("https://mobile.attendance-portal.example/api/EmployeeAttendance/MarkPresent");
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                break;
            }
            case R.id.check_in: {
                // Same flow as EOD; the type picks iKey "0" and iAttFlg "1" in the payload.
                attendanceType="Check In";
                Log.e("check_in_result","Check In");
                readIntentExtras();
                try {
                    buildAttendancePayload(attendanceType);
                    new SendAttendanceTask().execute("https://mobile.attendance-portal.example/api/EmployeeAttendance/MarkPresent");
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                break;
            }
            case R.id.check_out: {
                // The check-out payload needs checkOutKey, which is set only when the day load
                // returned two rows.
                attendanceType="Check Out";
                Log.e("Check Ou","Check Out");
                readIntentExtras();
                try {
                    buildAttendancePayload(attendanceType);
                    new SendAttendanceTask().execute("https://mobile.attendance-portal.example/api/EmployeeAttendance/MarkPresent");
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                break;
            }

            case R.id.loc:
                // Opens the location picker, bringing an existing instance forward, and finishes
                // this screen, dropping its loaded state.
                startActivity(new Intent(this,AttendanceChangeLocation.class)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                break;


        }
    }
    /**
     * Must run after setContentView, or every lookup returns null and the listener calls fail.
     */
    public void bindViews(){
        locLayout=(LinearLayout)this.findViewById(R.id.loc);
        markPresentButton=(Button)this.findViewById(R.id.mark_present);
        checkOutButton=(Button)this.findViewById(R.id.check_out);
        checkInButton=(Button)this.findViewById(R.id.check_in);
        markEodButton=(Button)this.findViewById(R.id.mark_eod_present);
        CheckBox checkBox=(CheckBox) this.findViewById(R.id.cb);
        msgTv=(TextView)this.findViewById(R.id.msg);
        backButton=(ImageView) this.findViewById(R.id.btn_back);
        dateTimeTv=(TextView)this.findViewById(R.id.date_timeTv);
        checkLayout=(LinearLayout)this.findViewById(R.id.check_layout);
        backButton.setOnClickListener(this);
        markPresentButton.setOnClickListener(this);
        markEodButton.setOnClickListener(this);
        checkOutButton.setOnClickListener(this);
        checkInButton.setOnClickListener(this);
        locLayout.setOnClickListener(this);
        locationTv=(TextView)this.findViewById(R.id.locTv);

    }
    @Override
    public void onBackPressed() {
        // After the default back handling finishes the activity, the cached last location is
        // fetched once more.
        super.onBackPressed();
        updateLastLocation();
    }
}
