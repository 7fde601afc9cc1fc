/*
 * Shows the signed-in employee's helpdesk calls in a list and keeps a local SQLite table of calls
 * in step with the helpdesk web API. Reads go through FetchCallLogTask (HTTP GET) and writes
 * through SyncCallLogTask (HTTP POST). Each task turns its URL into a numeric request code in
 * doInBackground and branches on that code in onPostExecute. A full sync runs as a chain: new
 * local calls are posted, then changed calls, then synced rows are purged and the call list is
 * fetched and saved again. Card actions change a call in callLogs, write it locally and post it
 * when online. Static fields hold the host activity, list view, progress dialog and resume flags,
 * so every instance shares them.
 */
package com.norveno.tefmo.amps.IncidentActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CallLogAdapter;
import app.db.ColumnNames;
import app.db.CursorMapper;
import app.model.CallLogRecord;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMUpdateFeedback;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so the list view belongs to the class rather than to one fragment instance;
     * initViews replaces it on each onCreateView.
     */
    private static RecyclerView callLogList;
    private static RecyclerView.LayoutManager listLayoutManager;
    /**
     * Message shown by both tasks when they open or reuse the shared progress dialog.
     */
    private static String loadingMessage = "Loading...";
    /**
     * A single dialog shared by both tasks. showProgress reuses it while it is showing, so chained
     * requests keep one spinner up until some branch calls hideProgress.
     */
    private static ProgressDialog progressDialog;
    /**
     * Used as the Context for every query, dialog, toast and adapter here. This class never
     * assigns it, so the host must set it before any callback runs.
     */
    public static Activity activity;
    /**
     * The three resume flags are public so other classes can set them. onResume reads them and
     * clears the one it acts on.
     */
    public static boolean skipResume;
    public static boolean reloadFromDb;
    public static boolean syncOnResume;
    public CallLogAdapter adapter;
    /**
     * Row of callLogs that updateCallStatus last changed. buildStatusJson and buildFeedbackJson
     * read it on the background thread to pick the row to post.
     */
    private static int selectedPosition;
    /**
     * Static because the date picker callback writes into the field of whichever postpone dialog
     * was opened last.
     */
    private static EditText postponedDateField;
    /**
     * Date last chosen as the picker's starting point when the postpone field is empty.
     */
    private int year, month, day;
    private LinearLayout listLayout;
    private RelativeLayout emptyLayout;
    /**
     * The rows the adapter currently shows. Card actions pass positions into this list, so it must
     * match what is on screen when a dialog is confirmed.
     */
    ArrayList<CallLogRecord> callLogs = new ArrayList<>();

    /**
     * Starts the GET that downloads the employee's calls. getRequestType maps this URL to 407, so
     * onPostExecute parses it with parseCallLogs.
     */
    private void fetchCallLogs() {
        String url;
        // get MycallLog
        url = "https://mobile.helpdesk.example/api/MycallLog?iEmpKey=" + SFMApp.sessionManager.getEmployeeKey() + "&iSoftKey=" + Integer.toString(1) + "&code=" + SFMApp.sessionManager.getClientCode();
        Log.e("call log url", url);
        new FetchCallLogTask().execute(url);
    }

    /**
     * Reads one value from the first object of the session's stored site JSON array. Only the five
     * listed keys are read; any other key returns "". A missing key or an empty array throws
     * JSONException, which makes the caller's JSON build fail.
     */
    private String getSessionValue(String siteKey) throws JSONException {
        JSONArray jSiteData = new JSONArray(SFMApp.sessionManager.getSiteInfo());

        JSONObject objSite = jSiteData.getJSONObject(0);
        if (siteKey.equals("iSiteKey")) {
            return objSite.getString(siteKey);
        } else if (siteKey.equals("iBuildingKey")) {
            return objSite.getString(siteKey);
        } else if (siteKey.equals("iFloorKey")) {
            return objSite.getString(siteKey);
        } else if (siteKey.equals("iFlatKey")) {
            return objSite.getString(siteKey);
        } else if (siteKey.equals("iRoomKey")) {
            return objSite.getString(siteKey);
        }

        return "";
    }

    /**
     * Builds the array of calls to post in a sync. With mode 411 it selects rows whose iKey is
     * below zero, meaning local rows that have no server key yet. Any other mode selects rows with
     * a positive iKey and is_synced_to_server = 0. A null cursor gives an empty array.
     */
    private JSONArray buildPendingCallsJson(int mode) throws JSONException {
        JSONArray root = new JSONArray();
        JSONObject data = new JSONObject();
        Cursor c;
        String selectionClause;
        if (mode == INCIDENTS_SYNC_TO_SERVER) {
            // id is negative

            selectionClause = ColumnNames.CallColumn.iKey.name() + " < 0";

        } else {

            selectionClause = ColumnNames.CallColumn.is_synced_to_server.name() + " = 0 AND " + ColumnNames.CallColumn.iKey.name() + " > 0";

        }
        String projectionArray[] = null;

        // A null projection asks for every column of the call table.
        c = SFMApp.localDbStorage.queryWithSelection(activity, "sfm_call_log_master", projectionArray, selectionClause);
        if (c == null)
            return root;
        int iKeyIndex = c.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int iStatusIndex = c.getColumnIndex(ColumnNames.CallColumn.iStatus.name());
        int vcCallDetailIndex = c.getColumnIndex(ColumnNames.CallColumn.vcCallDetail.name());
        int iCallCategoryKeyIndex = c.getColumnIndex(ColumnNames.CallColumn.iCallCategorykey.name());
        int dtCallDttmIndex = c.getColumnIndex(ColumnNames.CallColumn.dtCallDttm.name());
        // The loop reads the cursor's current row before the first moveToNext, so it expects
        // queryWithSelection to hand back a cursor already on its first row.
        do {
            data = new JSONObject();
            String callId = c.getString(iKeyIndex);
            // Negative keys travel as iDumKey with an empty iKey. For example, iKey "-3" posts
            // iDumKey "-3" and iKey "", while "57" posts iDumKey "" and iKey "57". The server
            // echoes iDumKey back so the 411 reply can find the local row.
            boolean negative = callId != null && callId.startsWith("-");
            if (negative) {
                data.put("iDumKey", "" + callId);
                data.put(ColumnNames.CallColumn.iKey.name(), "");
            } else {
                data.put("iDumKey", "");
                data.put(ColumnNames.CallColumn.iKey.name(), "" + callId);
            }

            // The fields after the key come from the session, not from the row: the employee, user
            // and client code plus the site, building, floor and flat keys. The room key is sent
            // as the fixed string "0".
            data.put("iEmpKey", SFMApp.sessionManager.getEmployeeKey());
            data.put("iUserKey", SFMApp.sessionManager.getUserKey());
            data.put("iSoftKey", 1);
            data.put("CallMode", 4);
            data.put("iSiteKey", getSessionValue("iSiteKey"));
            data.put("iBuildingKey", getSessionValue("iBuildingKey"));
            data.put("iFloorKey", getSessionValue("iFloorKey"));
            data.put("iFlatKey", getSessionValue("iFlatKey"));
            data.put("iRoomKey", "0");
            data.put("iCallCategorykey", c.getString(iCallCategoryKeyIndex));
            data.put("iImageFlg", "");
            data.put(ColumnNames.CallColumn.iStatus.name(), c.getString(iStatusIndex));
            data.put("vcCallDetails", c.getString(vcCallDetailIndex));
            data.put("dtCallDttm", c.getString(dtCallDttmIndex));
            data.put("vcClientCode", SFMApp.sessionManager.getClientCode());
            data.put("vcImagePath", "");
            root.put(data);
        } while (c.moveToNext());
        c.close();
        return root;
    }

    /**
     * Builds a one-element array with the status fields of the call at selectedPosition, read from
     * the local table after updateCallStatus has saved it. The method returns the array itself;
     * root is built but not what is returned. A null cursor gives an empty array.
     */
    private JSONArray buildStatusJson() throws JSONException {
        JSONObject root = new JSONObject();
        JSONArray data_array = new JSONArray();

        // find call log with key
        // open cursor with call log column

        String projectionArray[] = null;
        // The key is joined into the SQL text as a plain number, which works because iKey is an
        // integer column value.
        String selectionClause = ColumnNames.CallColumn.iKey.name() + " = " + callLogs.get(selectedPosition).getKey();


        Cursor c = SFMApp.localDbStorage.queryWithSelection(activity, "sfm_call_log_master", projectionArray, selectionClause);
        if (c == null) {
            root.put("data", data_array);
            return data_array;
        }

        JSONObject data = new JSONObject();

        int iKeyIndex = c.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int iStatusIndex = c.getColumnIndex(ColumnNames.CallColumn.iStatus.name());
        int vcStatusDateTimeIndex = c.getColumnIndex(ColumnNames.CallColumn.vcStatusDateTime.name());
        int vcRemarksIndex = c.getColumnIndex(ColumnNames.CallColumn.vcRemarks.name());
        int iFeedBackTypeIndex = c.getColumnIndex(ColumnNames.CallColumn.iFeedBackType.name());
        int vcCallNoIndex = c.getColumnIndex(ColumnNames.CallColumn.vcCallNo.name());

        // iDumKey is always 0 here because a status update is sent only for a call the server
        // already knows.
        data.put("iDumKey", 0);
        data.put(ColumnNames.CallColumn.iKey.name(), c.getString(iKeyIndex));
        data.put(ColumnNames.CallColumn.iStatus.name(), c.getString(iStatusIndex));
        data.put("iUserKey", SFMApp.sessionManager.getUserKey());
        data.put(ColumnNames.CallColumn.vcStatusDateTime.name(), c.getString(vcStatusDateTimeIndex));
        data.put("vcRemarks", c.getString(vcRemarksIndex));
        data.put("iFeedBackType", c.getString(iFeedBackTypeIndex));
        data.put("vcCallNo", c.getString(vcCallNoIndex));
        // The postpone date is read as it was typed in the postpone dialog, in d-M-yyyy form, not
        // in the dd/MM/yyyy HH:mm form used for the status time.
        data.put("dtPostPoneDtTm", c.getString(c.getColumnIndex(ColumnNames.CallColumn.dtPostPoneDtTm.name())));
        data.put("vcClientCode", SFMApp.sessionManager.getClientCode());
        data_array.put(data);

        c.close();


        root.put("data", data_array);
        return data_array;
    }

    /**
     * Builds a one-element array with the feedback type, remarks and call number of the call at
     * selectedPosition, using the same row lookup and null-cursor rule as buildStatusJson.
     */
    private JSONArray buildFeedbackJson() throws JSONException {
        JSONObject root = new JSONObject();
        JSONArray data_array = new JSONArray();

        // find call log with key
        // open cursor with call log column

        String projectionArray[] = null;
        String selectionClause = ColumnNames.CallColumn.iKey.name() + " = " + callLogs.get(selectedPosition).getKey();


        Cursor c = SFMApp.localDbStorage.queryWithSelection(activity, "sfm_call_log_master", projectionArray, selectionClause);
        if (c == null) {
            root.put("data", data_array);
            return data_array;
        }

        JSONObject data = new JSONObject();

        int iKeyIndex = c.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int iFeedBackTypeIndex = c.getColumnIndex(ColumnNames.CallColumn.iFeedBackType.name());
        int vcRemarksIndex = c.getColumnIndex(ColumnNames.CallColumn.vcRemarks.name());
        int vcCallNoIndex = c.getColumnIndex(ColumnNames.CallColumn.vcCallNo.name());

        data.put("iDumKey", 0);
        data.put(ColumnNames.CallColumn.iKey.name(), c.getString(iKeyIndex));
        data.put(ColumnNames.CallColumn.iFeedBackType.name(), c.getString(iFeedBackTypeIndex));
        data.put("iUserKey", SFMApp.sessionManager.getUserKey());
        data.put(ColumnNames.CallColumn.vcRemarks.name(), c.getString(vcRemarksIndex));
        data.put(ColumnNames.CallColumn.vcCallNo.name(), c.getString(vcCallNoIndex));
        data.put("vcClientCode", SFMApp.sessionManager.getClientCode());
        data_array.put(data);

        c.close();

        root.put("data", data_array);
        return data_array;
    }

    /**
     * Runs one GET per instance. requestType is written in doInBackground and read in
     * onPostExecute; AsyncTask runs these in that order, so the background value is visible to the
     * UI-thread branch.
     */
    class FetchCallLogTask extends AsyncTask<String, String, String> {
        private int requestType;

        @Override
        protected void onPreExecute() {
            // Shows the shared progress dialog, or updates its message if a chained request
            // already has it open.
            showProgress(CallLogFragment.loadingMessage);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            String getUrl = params[0];

            String responseString = null;
            try {
                Log.e("URL", getUrl);
                // The code is taken from the URL before the request, so it is set even when the
                // request later fails.
                requestType = getRequestType(getUrl);

                HttpGet httpGet = new HttpGet(getUrl);
                HttpResponse response = httpClient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only status 200 gets a body. Any other status closes the content stream and
                // throws IOException. That is caught below, so the task returns null.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    out.close();
                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolException", e.toString());
            } catch (IOException e) {
                Log.e("IOException", e.toString());
            }

            return responseString;

        }

        /**
         * A null result means the network step failed. The progress dialog is hidden and the list
         * falls back to the rows already stored locally.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.e("responseString : ", "" + result);
            if (result == null) {
                hideProgress();
                loadLocalCallLogs();
                return;
            }

            // Types 406, 422 and 418 only store the raw body. Of these, 406 hides the progress
            // dialog through saveCallCategories and 418 hides it here; 422 never does.
            if (requestType == 407) {
                try {

                    parseCallLogs(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    Log.e("JSONException : ", e.toString());
                    loadLocalCallLogs();


                }
            } else if (requestType == 406) {

                saveCallCategories(result);

            } else if (requestType == 422) {

                SFMApp.sessionManager.saveUserMenu(result);
            } else if (requestType == 418) {
                SFMApp.sessionManager.saveEmpLocation(result);
                hideProgress();
            }
        }

    }

    /**
     * Matches URL path fragments to request codes. There are two separate if chains, so a URL
     * matching both would take the later code. For example, "…/api/MycallLog?iEmpKey=5&…" gives
     * 407 and "…/api/EmpLocation?iEmpKey=5&…" gives 418. A URL matching neither gives -1, which
     * onPostExecute passes over without hiding the progress dialog.
     */
    private int getRequestType(String url) {
        int type = -1;

        if (url.contains("api/CallCategory/GetCallCategory?")) {
            type = 406;
        } else if (url.contains("api/MycallLog?iEmpKey")) {
            type = 407;
        }
        if (url.contains("api/UserMenu?iUserKey")) {
            type = 422;
        } else if (url.contains("api/EmpLocation?iEmpKey")) {
            type = 418;
        }

        return type;
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing AddNewIncident instance forward instead of
     * stacking a new one.
     */
    private void openAddIncident() {

        startActivity(new Intent(activity, AddNewIncident.class).setFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

    }

    /**
     * Binds the list and the empty-state layouts. The layout manager is set here, before any
     * adapter is attached, so rows can be measured once an adapter arrives.
     */
    private void initViews(View v) {

        listLayout = (LinearLayout) v.findViewById(R.id.list_layout);
        emptyLayout = (RelativeLayout) v.findViewById(R.id.empty_layout);
        EditText searchEditText = (EditText) v.findViewById(R.id.search);
        Spinner statusListSpinner = (Spinner) v.findViewById(R.id.statusList);

        callLogList = (RecyclerView) v.findViewById(R.id.callloglist);
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the list view
        // itself.
        callLogList.setHasFixedSize(true);
        listLayoutManager = new LinearLayoutManager(activity);
        callLogList.setLayoutManager(listLayoutManager);
    }

    /**
     * Stores the raw category reply in the session and closes the progress dialog opened for it.
     */
    private void saveCallCategories(String result) {
        SFMApp.sessionManager.saveCategories(result);
        hideProgress();
    }

    /**
     * Parses the server call list, stores it locally, then shows it. The shown list becomes the
     * field that the card actions index.
     */
    private void parseCallLogs(String result) throws JSONException {
        final int size;
        // A local list that shadows the field. The field is replaced only in the non-empty branch
        // below.
        ArrayList<CallLogRecord> callLogs = new ArrayList<CallLogRecord>();
        Log.e("onpost_getCall_log", result);
        JSONArray jArray = new JSONArray(result);

        size = jArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject obj = jArray.getJSONObject(i);
            CallLogRecord parsedCall = new CallLogRecord();
            // An object without iKey still adds a blank CallLogRecord. An object with iKey must
            // carry every field below: getInt and getString throw JSONException on a missing key,
            // which aborts the whole parse, and the caller then shows local rows instead.
            if (obj.has("iKey")) {


                parsedCall.setKey(obj.getInt("iKey"));
                parsedCall.setCallCategoryKey(obj.getInt("iCallCategorykey"));
                parsedCall.setCallModeKey(obj.getInt("iCallMode"));
                parsedCall.setCallType(obj.getString("cCallType"));
                parsedCall.setResponseKey(obj.getInt("iRespoKey"));
                parsedCall.setResponseTime(obj.getInt("iRespotm"));
                parsedCall.setSeverityKey(obj.getInt("iSevKey"));
                parsedCall.setSeverityTime(obj.getInt("iSevTm"));
                parsedCall.setCallLocationKey(obj.getInt("iCallLocKey"));
                parsedCall.setLogByKey(obj.getInt("iLogByKey"));
                parsedCall.setEmpKey(obj.getInt("iEmpKey"));
                parsedCall.setBranchKey(obj.getInt("iBrnKey"));
                parsedCall.setHelpDeskKey(obj.getInt("iHelpDeskKey"));
                parsedCall.setSoftType(obj.getInt("iSoftType"));
                parsedCall.setFeedbackType(obj.getInt("iFeedBackType"));
                parsedCall.setCompKey(obj.getInt("iCompKey"));
                parsedCall.setEscalationFlag(obj.getInt("iEscFlg"));
                parsedCall.setCallModeName(obj.getString("vcCallMode"));
                parsedCall.setCallNo(obj.getString("vcCallNo"));
                parsedCall.setCallDateTime(obj.getString("dtCallDttm"));
                parsedCall.setCallCategoryName(obj.getString("vcCallCatName"));
                parsedCall.setCallDetail(obj.getString("vcCallDetails"));
                parsedCall.setLocationDetails(obj.getString("vcLocationDetails"));
                parsedCall.setStatusFlag(obj.getString("vcStatusFlg"));
                parsedCall.setFinishDateTime(obj.getString("dtFinishDtTm"));
                parsedCall.setBranch(obj.getString("vcBranch"));
                parsedCall.setEmployeeName(obj.getString("vcEmployeeName"));
                parsedCall.setField1(obj.getString("vcField1"));
                parsedCall.setField2(obj.getString("vcField2"));
                parsedCall.setField3(obj.getString("vcField3"));
                parsedCall.setField4(obj.getString("vcField4"));
                parsedCall.setRemarks(obj.getString("Remarks"));
                parsedCall.setConfirmationDate(obj.getString("vcConfirmationDate"));
                parsedCall.setCompName(obj.getString("vcCompName"));
                parsedCall.setExpectedDateTime(obj.getString("dtExpDttm"));
                parsedCall.setEscalationDateTime(obj.getString("dtEscDttm"));
                parsedCall.setAssignEmpName(obj.getString("vcAssignEmpName"));
                parsedCall.setCityName(obj.getString("vcCityName"));
                parsedCall.setPostponeDateTime(obj.getString("dtPostPoneDtTm"));
                parsedCall.setWhNo(obj.getString("vcWHNo"));
                parsedCall.setServiceName(obj.getString("vcServiceName"));
                parsedCall.setAssetName(obj.getString("vcAssetName"));
                parsedCall.setCancelRemarks(obj.getString("vcCancelRem"));
                parsedCall.setReopenRemarks(obj.getString("vcReOpenRem"));
                parsedCall.setStatus(obj.getInt("iStatus"));
                parsedCall.setAssignMobile(obj.getString("vcAssignMobile"));
                parsedCall.setCityKey(obj.getInt("iCityKey"));
                parsedCall.setSiteKey(obj.getInt("iSiteKey"));
                parsedCall.setBuildingKey(obj.getInt("iBuildingKey"));
                parsedCall.setFloorKey(obj.getInt("iFloorKey"));
                parsedCall.setWingKey(obj.getInt("iWingKey"));
                parsedCall.setFlatKey(obj.getInt("iFlatKey"));
                parsedCall.setRoomKey(obj.getInt("iRoomKey"));
                parsedCall.setSiteName(obj.getString("vcSiteName"));
                parsedCall.setBuildingName(obj.getString("vcBuildingName"));
                parsedCall.setFloorName(obj.getString("vcFloorName"));
                parsedCall.setWingName(obj.getString("vcWingName"));
                parsedCall.setFlatName(obj.getString("vcFlatName"));
                parsedCall.setRoomName(obj.getString("vcRoomName"));
                parsedCall.setImagePath(obj.getString("vcImagePath"));

            }
            callLogs.add(parsedCall);

        }

        // The parsed list is saved to the local table and the outcome is kept in the session. When
        // saving succeeds, the list is first reloaded from local storage and the dialog hidden.
        // When it fails, this method leaves the dialog open.
        boolean saved = SFMApp.localDbStorage.saveCallLogs(activity, callLogs);
        SFMApp.sessionManager.setCallLogSaved(saved);
        if (saved) {
            loadLocalCallLogs();
            hideProgress();
        }
        // delayed task that does nothing
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);

        // The server list decides what is shown last. When it has rows it replaces callLogs and
        // the adapter built by loadLocalCallLogs just above, so card positions then index the
        // parsed server list. Zero rows show the empty layout.
        if (callLogs.size() == 0) {

            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

            this.callLogs = callLogs;
            adapter = new CallLogAdapter(activity, callLogs, this);
            // The title here reads "My Calls(n)", while the local loaders write "My Call(n)".
            // IncidentCallLog.myCallsView must already exist when this runs.
            IncidentCallLog.myCallsView.setText("My Calls" + "(" + callLogs.size() + ")");
            callLogList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Requires the host activity to implement OnFragmentInteractionListener and throws
     * RuntimeException otherwise, so attaching to any other activity fails at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Only the add button is handled. Any other view id that reaches this listener is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.asset_add:
                openAddIncident();
                break;

            default:
                break;
        }

    }

    /**
     * Each creation requests the employee's default location, and the 418 branch of onPostExecute
     * stores it. The request is queued while the view may not exist yet; only the progress dialog
     * touches the screen for it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        // The employee's default location, which new and offline incidents are posted with; the
        // reply is stored by the 418 branch of onPostExecute.
        new FetchCallLogTask().execute("https://service.helpdesk.example/api/EmpLocation?iEmpKey=" + SFMApp.sessionManager.getEmpKey()
                + "&iCompType=" + SFMApp.sessionManager.getCompType() + "&code=" + SFMApp.sessionManager.getClientCode());
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change.
     */
    public CallLogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycall_fragment, container, false);
        initViews(view);
        return view;
    }

    /**
     * Opens a picker at the given year, zero-based month and day, and writes the choice back as
     * day-month-year with a one-based month and no padding. For example, day 7 with monthOfYear 2
     * writes "7-3-" followed by the year.
     */
    private void showDatePicker(int y, int m, int d) {
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                postponedDateField.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
            }
        }, y, m, d);
        dialog.show();
    }

    /**
     * Status changes need the server, so the dialog opens only when connected. Offline, a toast is
     * shown and nothing changes.
     */
    public void cancelCall(int position) {

        if (SFMApp.appUtility.isConnected())
            showCancelDialog(position);
        else
            Toast.makeText(activity, "No connectivity to change status", Toast.LENGTH_SHORT).show();

    }

    public void postponeCall(int position) {
        if (SFMApp.appUtility.isConnected())
            showPostponeDialog(position);
        else
            Toast.makeText(activity, "No connectivity to change status", Toast.LENGTH_SHORT).show();

    }

    /**
     * Hands the record to SFMUpdateFeedback through its static fields, which must be set before
     * startActivity because that screen reads them when it starts. softKey 1 matches the iSoftKey
     * sent in fetchCallLogs.
     */
    public void updateFeedback(CallLogRecord callLog) {

        if (SFMApp.appUtility.isConnected()) {
            SFMUpdateFeedback.currentTransaction = callLog;

            SFMUpdateFeedback.feedbackPending = true;
            SFMUpdateFeedback.softKey = 1;
            startActivity(new Intent(activity, SFMUpdateFeedback.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } else {
            Toast.makeText(activity, "No connectivity to change status", Toast.LENGTH_SHORT).show();
        }
    }

    public void reopenCall(int position) {
        if (SFMApp.appUtility.isConnected())
            showReopenDialog(position);
        else
            Toast.makeText(activity, "No connectivity to change status", Toast.LENGTH_SHORT).show();

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     * The call must be in the Allocated state and have a non-empty assigned mobile number.
     */
    public void dialCallNumber(int position) {
        String mobileNo = callLogs.get(position).getAssignMobile();
        // Dial only allocated calls that have a number
        if (callLogs.get(position).getStatusFlag().equals(activity.getResources().getString(R.string.Allocated)) && !mobileNo.equals("")) {

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mobileNo));
            startActivity(intent);


        }
    }

    /**
     * Uses the same dialog layout as postpone but never shows its date field. Confirming records
     * the User Cancelled status with the typed reason; Close just dismisses.
     */
    public void showCancelDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.sfm_scr_postponed_dialog, null);
        builder.setView(view);
        final EditText reason = (EditText) view.findViewById(R.id.reason);
        builder.setTitle("Call Cancel reason");
        builder.setMessage("Enter the reason for cancelling call");


        builder.setPositiveButton("Cancel Call", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {

                String cancelled = activity.getResources().getString(R.string.UserCancelled);
                updateCallStatus(cancelled, reason.getText().toString(), position, 0f);
            }

        });
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });


        builder.create().show();


    }

    /**
     * Shows the reason box plus the date field and assigns postponedDateField, which the picker
     * callback later writes into.
     */
    public void showPostponeDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.sfm_scr_postponed_dialog, null);
        builder.setView(view);

        final EditText reason = (EditText) view.findViewById(R.id.reason);
        postponedDateField = (EditText) view.findViewById(R.id.postponed_date);
        postponedDateField.setVisibility(View.VISIBLE);
        postponedDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field opens the picker on today. Otherwise the typed d-M-yyyy text is
                // split on "-" and the month is moved back to zero-based. For example, "7-3-y"
                // reopens on day 7, month index 2. Text in another shape throws when it is parsed.
                if (postponedDateField.getText().toString().length() == 0) {

                    Calendar c = Calendar.getInstance();
                    day = c.get(Calendar.DAY_OF_MONTH);
                    month = c.get(Calendar.MONTH);
                    year = c.get(Calendar.YEAR);
                    showDatePicker(year, month, day);

                } else {
                    String[] dmy = postponedDateField.getText().toString().split("-");
                    showDatePicker(Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1]) - 1, Integer.parseInt(dmy[0]));
                }
            }
        });
        builder.setTitle("Postpone call reason");
        builder.setMessage("Enter the reason for postpone call");


        builder.setPositiveButton("Postpone", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {

                String postponed = activity.getResources().getString(R.string.PostponedApproval);
                // The chosen date is put on the record before updateCallStatus saves it, so the
                // local row carries dtPostPoneDtTm when buildStatusJson reads it.
                callLogs.get(position).setPostponeDateTime(postponedDateField.getText().toString());
                updateCallStatus(postponed, reason.getText().toString(), position, 0f);
            }

        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });


        builder.create().show();


    }


    /**
     * Same layout as cancel, without the date field. Confirming records the Reopened status with
     * the typed reason, which updateCallStatus also keeps as reopen remarks.
     */
    public void showReopenDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.sfm_scr_postponed_dialog, null);
        builder.setView(view);
        final EditText reason = (EditText) view.findViewById(R.id.reason);

        builder.setTitle("Re-open call reason");
        builder.setMessage("Enter the reason for re-open call");


        builder.setPositiveButton("RE-OPEN", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                String reOpened = activity.getResources().getString(R.string.Reopened);
                updateCallStatus(reOpened, reason.getText().toString(), position, 0f);
            }

        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });


        builder.create().show();


    }

    /**
     * Starts the full sync chain: post new local calls (411), then changed calls (408), then purge
     * synced rows and download the list again (407).
     */
    public void startAddNewCalls() {
        uploadNewCalls();
    }

    // callStatus is the string instead of int value
    public void updateCallStatus(String callStatus, String remarks, int position, float ratVal) {
        // Saved before the background task starts, because buildStatusJson reads selectedPosition
        // there to find the row.
        selectedPosition = position;
        // The rating is cut to an int, so 4.7f becomes 4. The dialogs in this class always pass
        // 0f.
        int rating = (int) ratVal;

        // conversion of status string to index
        String status[] = activity.getResources().getStringArray(R.array.callStatus);

        // The stored status is the label's index in R.array.callStatus minus one. For example, a
        // label at index 4 stores 3, and a label missing from the array gives indexOf -1 and
        // stores -2. Cancelled and ConfirmationClosed then override the value with 11 and 10.
        int index = Arrays.asList(status).indexOf(callStatus);
        callLogs.get(position).setStatus(index - 1);          //update status
        callLogs.get(position).setStatusDateTime(getCurrentDateTime());
        callLogs.get(position).setStatusFlag(callStatus);
        callLogs.get(position).setRemarks(remarks);
        if (callStatus.equals(activity.getResources().getString(R.string.UserCancelled))) {
            callLogs.get(position).setStatus(11);
            callLogs.get(position).setCancelRemarks(remarks);
        } else if (callStatus.equals(activity.getResources().getString(R.string.Reopened))) {
            callLogs.get(position).setReopenRemarks(remarks);
        } else if (callStatus.equals(activity.getResources().getString(R.string.ConfirmationClosed))) {
            callLogs.get(position).setStatus(10);
        }
        callLogs.get(position).setRemarks(remarks);
        callLogs.get(position).setFeedbackType(rating);

        // The row is written locally first; a 0 is passed as the last argument. It is posted only
        // if that write succeeds. Offline, the local change stays and the list is reloaded from
        // local storage to show it.
        if (SFMApp.localDbStorage.updateCallLog(activity, callLogs.get(position), 0)) {
            if (SFMApp.appUtility.isConnected())
                new SyncCallLogTask().execute("https://mobile.helpdesk.example/api/HelpDeskStatus/UpdateCallStatus");
            else {
                Toast.makeText(activity, "Saved locally", Toast.LENGTH_LONG).show();
                loadLocalCallLogs();
            }
        } else {
            Toast.makeText(activity, "Operation failed in a timely manner, please try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Status time in dd/MM/yyyy HH:mm, 24-hour, in the device's default time zone.
     */
    public String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    /**
     * Reloads the list from local storage: rows with no call number first, then the stored call
     * history. It rebuilds the adapter on the same callLogs list, so positions match the new
     * order.
     */
    private void loadAllCallLogs() {
        callLogs.clear();

        Cursor c = SFMApp.localDbStorage.queryEmptyCallNos(activity, "sfm_call_log_master", null);
        callLogs.addAll(new CursorMapper().mapRecords(c, ColumnNames.callColumnNames()));
        c = SFMApp.localDbStorage.queryCallHistory(activity, "sfm_call_log_master", null);
        callLogs.addAll(new CursorMapper().mapRecords(c, ColumnNames.callColumnNames()));

        adapter = new CallLogAdapter(activity, callLogs, this);
        IncidentCallLog.myCallsView.setText("My Call(" + callLogs.size() + ")");
        callLogList.setAdapter(adapter);
        if (callLogs.size() == 0) {

            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Nothing is released on detach; the static activity, list and dialog keep their references.
     */
    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The flags are checked in order: skipResume, then reloadFromDb, then syncOnResume. Each is
     * cleared when used.
     */
    @Override
    public void onResume() {
        // skipResume falls through to the local reload below, so it skips only the two other
        // branches. reloadFromDb shows history rows, while syncOnResume purges synced rows and
        // downloads the server list.
        super.onResume();

        if (skipResume) {
            skipResume = false;
        } else if (reloadFromDb) {

            reloadFromDb = false;
            loadAllCallLogs();
            return;
        } else if (syncOnResume) {
            syncOnResume = false;
            ensureCallLogTable();
            fetchCallLogs();
            return;
        }
        loadLocalCallLogs();


    }

    /**
     * Same as loadAllCallLogs except the second query reads active calls instead of history. Calls
     * without a call number come first, then active ones, in the order the cursors return them.
     */
    private void loadLocalCallLogs() {

        callLogs.clear();
        Cursor c = SFMApp.localDbStorage.queryEmptyCallNos(activity, "sfm_call_log_master", null);
        callLogs.addAll(new CursorMapper().mapRecords(c, ColumnNames.callColumnNames()));
        c = SFMApp.localDbStorage.queryActiveCallNos(activity, "sfm_call_log_master", null);
        callLogs.addAll(new CursorMapper().mapRecords(c, ColumnNames.callColumnNames()));

        adapter = new CallLogAdapter(activity, callLogs, this);
        IncidentCallLog.myCallsView.setText("My Call(" + callLogs.size() + ")");
        callLogList.setAdapter(adapter);
        if (callLogs.size() == 0) {

            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Runs one POST per instance. The JSON body is chosen by the request code. The reply either
     * updates local rows or marks them synced, and then continues the sync chain.
     */
    class SyncCallLogTask extends AsyncTask<String, String, String> {
        private String requestUrl;
        private int requestType;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... params) {
            requestUrl = params[0];

            Log.e("postUrl : ", requestUrl);
            // An unknown URL gives code 0, so no branch builds a body and an empty string is
            // posted.
            requestType = getRequestCode(requestUrl);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(requestUrl);
            String response = null;

            String jsonString = "";
            JSONArray jsonArray = null;
            try {
                // If building the JSON throws, jsonString keeps its last value (often "") and the
                // request is still sent with that body.
                try {
                    if (requestType == INCIDENTS_SYNC_TO_SERVER) {
                        jsonArray = buildPendingCallsJson(INCIDENTS_SYNC_TO_SERVER);
                        jsonString = jsonArray.toString();
                    } else if (requestType == UPDATE_ALL_CALLS) {
                        jsonArray = buildPendingCallsJson(UPDATE_ALL_CALLS);
                        jsonString = jsonArray.toString();
                    } else if (requestType == UPDATECALLSTATUS) {
                        jsonArray = buildStatusJson();
                        jsonString = jsonArray.toString();
                    } else if (requestType == UPDATEFEEDBACKSTATUS) {
                        jsonArray = buildFeedbackJson();
                        jsonString = jsonArray.toString();
                    }

                    Log.e("jsonString : ", jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException : ", e.toString());
                }
                httpPost.setEntity(new StringEntity(jsonString, "UTF-8"));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // Making HTTP Request
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException, a ClientProtocolException, for statuses of 300 and above.
                // That is caught below and leaves response null.
                response = httpClient.execute(httpPost, responseHandler);
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolExcep : ", e.toString());
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("responseString", " : " + result);
            // A failed new-call upload still moves on to the changed-call upload, so one failure
            // does not stop the chain. A failed 408 falls through to fetchCallLogs below. A failed
            // status update closes the dialog. Any other code returns and leaves the dialog as it
            // is.
            if (result == null || result.equalsIgnoreCase("")) {
                if (requestType == INCIDENTS_SYNC_TO_SERVER) {
                    Toast.makeText(activity, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                    uploadAllCalls();
                    return;
                } else if (requestType == UPDATE_ALL_CALLS) {
                    Toast.makeText(activity, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                } else if (requestType == UPDATECALLSTATUS) {
                    Toast.makeText(activity, "Update Call Failed", Toast.LENGTH_SHORT).show();
                    hideProgress();
                    return;
                } else {
                    return;
                }

            } else {
                if (requestType == INCIDENTS_SYNC_TO_SERVER || requestType == UPDATE_ALL_CALLS) {

                    try {
                        // The reply must be an object with Status 1 and a data field that holds a
                        // JSON array as text. Each entry is handled alone, so one bad entry is
                        // logged and the rest still apply.
                        JSONObject jObject = new JSONObject(result);
                        if (jObject.has("Status")) {
                            if (jObject.getInt("Status") == 1) {

                                JSONArray jArray = new JSONArray(jObject.getString("data"));
                                int size = jArray.length();
                                for (int i = 0; i < size; i++) {
                                    try {
                                        JSONObject obj = jArray.getJSONObject(i);
                                        int success = obj.getInt("IsSuccess");
                                        if (success == 1) {
                                            // For new calls the server returns the call's real
                                            // iKey, call number, expected time, assignee and
                                            // status, which replace the local row found by its
                                            // negative iDumKey.
                                            if (requestType == INCIDENTS_SYNC_TO_SERVER) {
                                                SFMApp.localDbStorage.updateCallStatus(activity, obj.getString("iDumKey"), obj.getString("iKey"), obj.getString("vcCallNo"), obj.getString("dtExpDttm"), obj.getString("vcAssignEmpName"), obj.getString("vcAssignMobile"), obj.getString("iStatus"), obj.getString("vcServiceName"));
                                            } else if (requestType == UPDATE_ALL_CALLS) {

                                                // For changed calls the same server key is passed as
                                                // both arguments to mark the row as synced.
                                                SFMApp.localDbStorage.markCallLogSynced(activity, obj.getString("iKey"), obj.getString("iKey"));

                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("JSONException 1 : ", e.toString());
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("JSONException 2 : ", e.toString());
                    }

                    // 411 always hands off to the 408 upload. 408 purges synced rows and then
                    // falls through to the list download.
                    if (requestType == INCIDENTS_SYNC_TO_SERVER) {
                        uploadAllCalls();
                        return;
                    } else if (requestType == UPDATE_ALL_CALLS) {
                        ensureCallLogTable();
                    }
                } else if (requestType == UPDATECALLSTATUS) {
                    // A status reply carries the updated call as the first element of data.
                    // Marking it synced keeps it out of the next 408 upload, and the list is then
                    // reloaded from local storage.
                    hideProgress();
                    try {
                        JSONObject obj = new JSONObject(result).getJSONArray("data").getJSONObject(0);
                        SFMApp.localDbStorage.markCallLogSynced(activity, obj.getString("iKey"), obj.getString("iKey"));
                        loadLocalCallLogs();
                    } catch (JSONException e) {
                        Log.e("JSONException : ", e.toString());
                        e.printStackTrace();
                    }
                    return;
                } else {
                    return;
                }
            }
            fetchCallLogs();
        }

    }


    /**
     * If the call table exists, rows already marked synced are deleted, so the following download
     * can store fresh server copies. If it is missing, nothing happens.
     */
    private void ensureCallLogTable() {
        if (!SFMApp.localDbStorage.isTableMissing(activity, "sfm_call_log_master"))
            SFMApp.localDbStorage.deleteSyncedRecords(activity, "sfm_call_log_master");
    }

    /**
     * Posts rows with positive keys that are not yet synced; getRequestCode maps this URL to 408.
     */
    private void uploadAllCalls() {
        String url = "https://mobile.helpdesk.example/api/HelpDeskUpdate/UpdateAllCalls";
        new SyncCallLogTask().execute(url);

    }

    /**
     * Posts locally created rows with negative keys; getRequestCode maps this URL to 411.
     */
    private void uploadNewCalls() {
        String url = "https://mobile.helpdesk.example/api/HelpDesk/AddNewCalls";
        new SyncCallLogTask().execute(url);

    }

    /**
     * POST request codes, kept apart from the GET codes 406, 407, 418 and 422 so each task's
     * branches stay separate.
     */
    private static final int INCIDENTS_SYNC_TO_SERVER = 411;
    private static final int UPDATECALLSTATUS = 409;
    private static final int UPDATEFEEDBACKSTATUS = 410;


    private static final int UPDATE_ALL_CALLS = 408;

    /**
     * Unlike getRequestType, this is one else-if chain, so the first match wins. A URL matching
     * none gives 0.
     */
    private int getRequestCode(String url) {
        int type = 0;
        if (url.contains("api/HelpDeskStatus/UpdateCallStatus")) {
            type = UPDATECALLSTATUS;
        } else if (url.contains("api/HelpDeskUpdate/UpdateAllCalls")) {
            type = UPDATE_ALL_CALLS;
        } else if (url.contains("api/HelpDeskFeedBack/UpdateFeedBack")) {
            //feedback
            type = UPDATEFEEDBACKSTATUS;
        } else if (url.contains("api/HelpDesk/AddNewCalls")) {
            type = INCIDENTS_SYNC_TO_SERVER;
        }
        return type;
    }


    /**
     * The dialog is indeterminate and not cancellable. A second call while it is showing only
     * changes the message, so there is never more than one dialog at a time.
     */
    private void showProgress(String msg) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(msg);
        else {
            progressDialog = ProgressDialog.show(activity, "", msg, true);

        }
    }

    /**
     * Safe to call when no dialog exists or it is already dismissed; both cases are skipped.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Has no methods. onAttach uses it only to check that the host activity implements it.
     */
    public interface OnFragmentInteractionListener {


    }


}
