/*
 * Shows the signed-in employee's helpdesk calls in a list built from the local call-log table, and
 * keeps that table in step with the server over HTTP. Outbound work runs as a chain of background
 * tasks: calls created offline are posted first, then unsynced calls that already have server
 * keys, then synced rows are cleared and the call log is fetched, parsed, saved, and the list is
 * rebuilt from the database. Row actions such as cancel, postpone, re-open, feedback and dial
 * arrive through public methods that take a list position, write the change locally through
 * updateCallStatus, and post it when online. Each task routes its response by matching its URL to
 * a request code, and all tasks share one static progress dialog. onResume chooses a reload path
 * from three public static flags.
 */
package com.norveno.tefmo.amps.HelpdeskActivity;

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
import android.text.TextUtils;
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

import app.adapter.CallLogAdapter2;
import app.db.ColumnNames;
import app.db.CursorMapper;
import app.model.CallLogRecord;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each CallLogAdapter2 built here is given this fragment as its third argument. The public methods
 * that take a position read callLogs at that index, so a position must refer to the list the
 * adapter was built over.
 */
public class MyCallFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes tag each HTTP task so its response handler knows which call it made. The GET
     * codes come from detectRequestType and the POST codes from requestCodeFor, both by matching
     * fragments of the URL path.
     */
    public static final int CALL_CATEGORY_CODE = 406;
    public static final int MYCALL_LIST_CODE = 407;
    public static final int SYNC_ALL_CALLS_CODE = 408;
    public static final int UPDATE_CALL_STATUS_CODE = 409;
    public static final int UPDATE_FEEDBACK_CODE = 410;
    public static final int ADD_NEW_CALLS_CODE = 411;
    /**
     * requestCodeFor recognizes these POST endpoints by their path, so a changed path must also be
     * changed there.
     */
    private static final String ALL_CALLS_URL = "https://api.helpdesk.example/api/HelpDeskUpdate/UpdateAllCalls";
    private static final String CALL_LOG_URL = "https://api.helpdesk.example/api/MycallLog?iEmpKey=";
    private static final String ADD_NEW_CALLS_URL = "https://api.helpdesk.example/api/HelpDesk/AddNewCalls";
    private static final String UPDATE_STATUS_URL = "https://api.helpdesk.example/api/HelpDeskStatus/UpdateCallStatus";
    /**
     * Argument keys that onCreate reads into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so one RecyclerView reference is shared by all instances and is replaced whenever
     * initViews runs on a new view.
     */
    private static RecyclerView callList;
    /**
     * One dialog shared by every task. showProgress reuses it while it is showing, so a chain of
     * tasks shows a single dialog whose message is updated.
     */
    private static ProgressDialog progressDialog;
    private static String loadingMessage = "Loading...";
    /**
     * Set when the postpone dialog opens and read by its date picker and its positive button. A
     * later postpone dialog replaces it.
     */
    private static EditText postponedDateField;
    /**
     * Position in callLogs of the call last passed to updateCallStatus. The status and feedback
     * JSON builders read it on the worker thread to find the row to send.
     */
    private static int selectedPosition;
    private static RecyclerView.LayoutManager callListLayoutManager;
    /**
     * Public static so code outside this fragment can request a reload. onResume acts on the first
     * flag that is set, clears it, and leaves the others for a later resume.
     */
    public static boolean needsRefresh = false;
    public static boolean needsLocalReload = false;
    public static boolean needsServerSync = false;
    private String mParam1;
    private String mParam2;
    private RelativeLayout emptyLayout;
    private LinearLayout listLayout;
    private OnFragmentInteractionListener mListener;
    /**
     * Context for every dialog, toast, database and session call here. It must be non-null before
     * onCreateView, because initViews builds the layout manager from it.
     */
    public static Activity activity;
    /**
     * Seeded from the calendar when the postpone field is empty. The month is zero-based, as
     * Calendar returns it.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;
    /**
     * Rebuilt from scratch on each list refresh, and always created over callLogs.
     */
    public CallLogAdapter2 callLogAdapter;
    /**
     * Backing list for the adapter. The reload methods clear it and refill it in place, so the
     * adapter keeps seeing the same object.
     */
    ArrayList<CallLogRecord> callLogs = new ArrayList<>();

    public MyCallFragment() {
        // Required empty public constructor
    }

    /**
     * Background GET whose response is routed by detectRequestType. The call log is parsed, and
     * the other recognized responses are stored in the session manager.
     */
    class HttpGetTask extends AsyncTask<String, String, String> {
        private int requestCode;

        @Override
        protected String doInBackground(String... arg0) {
            // Stays null on any failure, and onPostExecute treats null as a cue to show local
            // data.
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                String url = arg0[0];
                Log.e("URL", url);
                // The code is stored on the task so onPostExecute, which runs on the UI thread,
                // can route the response.
                requestCode = detectRequestType(url);
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();

                // Only a 200 is read. Any other status closes the stream and is turned into an
                // IOException, so it reaches the same null-result path.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // ByteArrayOutputStream.toString decodes the bytes with the platform default
                    // charset.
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

        @Override
        protected void onPostExecute(String result) {
            Log.e("responseString : ", "" + result);
            // On a network or HTTP failure the dialog is closed and the list is rebuilt from the
            // local table, so cached calls still show.
            if (result == null) {
                hideProgress();
                reloadCallList();
                return;
            }
            if (requestCode == MYCALL_LIST_CODE) {
                try {
                    // parseCallLogs closes the progress dialog itself. Only the error path here
                    // closes it directly.
                    parseCallLogs(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    Log.e("JSONException : ", e.toString());
                    reloadCallList();
                }
            } else if (requestCode == CALL_CATEGORY_CODE) {
                // Categories are stored in the session manager as the raw response text.
                saveCallCategories(result);
            } else if (requestCode == 422) {
                // The two bare codes hand the raw response to setUserMenu and setEmpLocation
                // respectively.
                SFMApp.sessionManager.setUserMenu(result);
            } else if (requestCode == 418) {
                SFMApp.sessionManager.setEmpLocation(result);
            }

        }

        @Override
        protected void onPreExecute() {
            //start a progress bar
            showProgress(loadingMessage);

        }
    }

    /**
     * Background POST whose body is built from the local call-log table according to the URL, and
     * whose response drives the next step of the sync chain.
     */
    class HttpPostTask extends AsyncTask<String, String, String> {

        private int requestCode;
        private String requestUrl;

        @Override
        protected String doInBackground(String... arg0) {
            requestUrl = arg0[0];
            // requestCodeFor returns 0 for an unknown URL. That code builds no body, and
            // onPostExecute ignores it.
            requestCode = requestCodeFor(requestUrl);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(requestUrl);
            try {
                StringEntity stringEntity = null;
                String jsonData = "";

                // The body builders run here on the worker thread and query the database directly.
                try {
                    if (requestCode == ADD_NEW_CALLS_CODE) {
                        JSONArray callArray = buildPendingCallsJson(ADD_NEW_CALLS_CODE);
                        jsonData = callArray.toString();
                    } else if (requestCode == SYNC_ALL_CALLS_CODE) {
                        JSONArray callArray = buildPendingCallsJson(SYNC_ALL_CALLS_CODE);
                        jsonData = callArray.toString();
                    } else if (requestCode == UPDATE_CALL_STATUS_CODE) {
                        // Status update request
                        JSONArray updateArray = buildStatusUpdateJson();
                        jsonData = updateArray.toString();
                    } else if (requestCode == UPDATE_FEEDBACK_CODE) {
                        // Feedback request
                        JSONArray feedbackArray = buildFeedbackJson();
                        jsonData = feedbackArray.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException : ", e.toString());
                }

                stringEntity = new StringEntity(jsonData);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // BasicResponseHandler returns the body for a success status and throws for a
                // status of 300 or above. That exception lands in the catches below, and the task
                // yields null.
                String responseBody = httpClient.execute(httpPost, new BasicResponseHandler());
                return responseBody;
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolExcep : ", e.toString());
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty reply counts as a failure. The branches below differ in whether the
            // chain goes on.
            if (result == null || result.equalsIgnoreCase("")) {
                // A failed add of new calls still moves on to the full sync, so the rest of the
                // chain runs.
                if (requestCode == ADD_NEW_CALLS_CODE) {
                    Toast.makeText(activity, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                    syncAllCalls();
                    return;
                } else if (requestCode == SYNC_ALL_CALLS_CODE) {
                    Toast.makeText(activity, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                } else if (requestCode == UPDATE_CALL_STATUS_CODE) {
                    // A failed status update closes the dialog and stops. The local change made by
                    // updateCallStatus stays in the table.
                    Toast.makeText(activity, "Update Call Failed", Toast.LENGTH_SHORT).show();
                    hideProgress();
                    return;
                } else {
                    return;
                }
            } else if (requestCode == ADD_NEW_CALLS_CODE || requestCode == SYNC_ALL_CALLS_CODE) {
                try {
                    JSONObject responseObj = new JSONObject(result);
                    if (responseObj.has("Status")) {
                        if (responseObj.getInt("Status") == 1) {
                            // "data" is read as a string and then parsed again as an array.
                            JSONArray resultArray = new JSONArray(responseObj.getString("data"));
                            for (int i = 0; i < resultArray.length(); i++) {
                                try {
                                    JSONObject resultObj = resultArray.getJSONObject(i);
                                    // Results whose IsSuccess is not 1 are skipped, and their
                                    // local rows stay as they are.
                                    if (resultObj.getInt("IsSuccess") == 1) {
                                        if (requestCode == ADD_NEW_CALLS_CODE) {
                                            // For a new call, the reply pairs the temporary key
                                            // that was sent as iDumKey with the server-issued iKey
                                            // and call number. The local storage's
                                            // updateCallStatus uses these to update the offline
                                            // row.
                                            SFMApp.localDbStorage.updateCallStatus(activity, resultObj.getString("iDumKey"), resultObj.getString("iKey"), resultObj.getString("vcCallNo"), resultObj.getString("dtExpDttm"),
                                                    resultObj.getString("vcAssignEmpName"), resultObj.getString("vcAssignMobile"), resultObj.getString("iStatus"), resultObj.getString("vcServiceName"));
                                        } else if (requestCode == SYNC_ALL_CALLS_CODE) {
                                            // The server key is passed for both arguments.
                                            SFMApp.localDbStorage.markCallLogSynced(
                                                    activity,
                                                    resultObj.getString("iKey"),
                                                    resultObj.getString("iKey"));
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
                // New calls are followed by the full sync. The full sync is followed by clearing
                // synced rows and then by fetchCallLog at the end of this method.
                if (requestCode == ADD_NEW_CALLS_CODE) {
                    //Updating All calls
                    syncAllCalls();
                    return;
                } else if (requestCode == SYNC_ALL_CALLS_CODE) {
                    // Clears synced rows before the fresh fetch, so parseCallLogs refills the
                    // table from the server copy.
                    ensureTableExists();
                }
            } else if (requestCode == UPDATE_CALL_STATUS_CODE) {
                // The dialog is closed before parsing, so a parse failure below also leaves it
                // closed.
                hideProgress();
                try {
                    JSONObject responseObj = new JSONObject(result);
                    JSONArray resultArray = responseObj.getJSONArray("data");
                    // Only the first result in data is read, matching the single call that
                    // buildStatusUpdateJson sends.
                    JSONObject resultObj = resultArray.getJSONObject(0);

                    SFMApp.localDbStorage.markCallLogSynced(activity, resultObj.getString("iKey"), resultObj.getString("iKey"));
                    // The list is rebuilt from the database so the row shows its saved status.
                    reloadCallList();
                    return;
                } catch (JSONException e) {
                    Log.e("JSONException : ", e.toString());
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }

            // Reached after the full sync, whether it succeeded or failed.
            fetchCallLog();
        }

        @Override
        protected void onPreExecute() {
            //start a progress bar
            showProgress(loadingMessage);
        }
    }

    /**
     * Builds a one-element array for the call at selectedPosition, read back from the local table
     * after updateCallStatus saved it, so the values sent are the stored ones. With no cursor the
     * array is empty and "[]" is posted.
     */
    private JSONArray buildStatusUpdateJson() throws JSONException {
        JSONObject callJson = null;
        JSONObject wrapper = new JSONObject();

        JSONArray updateJsonArray = new JSONArray();
        // The selection is the row key appended as text. For example, a key of 57 gives "iKey =
        // 57".
        Cursor cursor = SFMApp.localDbStorage.queryWithSelection(
                activity,
                "sfm_call_log_master",
                null,
                ColumnNames.CallColumn.iKey.name() + " = " + callLogs.get(selectedPosition).getKey()
        );
        if (cursor == null) {
            wrapper.put("data", updateJsonArray);
            return updateJsonArray;
        }
        // The column reads below assume the cursor is already on the matching row.
        callJson = new JSONObject();
        int keyIndex = cursor.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int statusIndex = cursor.getColumnIndex(ColumnNames.CallColumn.iStatus.name());
        int dateTimeIndex = cursor.getColumnIndex(ColumnNames.CallColumn.vcStatusDateTime.name());
        int remarksIndex = cursor.getColumnIndex(ColumnNames.CallColumn.vcRemarks.name());
        int feedbackIndex = cursor.getColumnIndex(ColumnNames.CallColumn.iFeedBackType.name());
        int callNoIndex = cursor.getColumnIndex(ColumnNames.CallColumn.vcCallNo.name());

        // iDumKey is 0 because this call already has a server key.
        callJson.put("iDumKey", 0);
        callJson.put(ColumnNames.CallColumn.iKey.name(), cursor.getString(keyIndex));
        callJson.put(ColumnNames.CallColumn.iStatus.name(), cursor.getString(statusIndex));
        // The user key and client code come from the session, not from the row.
        callJson.put("iUserKey", SFMApp.sessionManager.getUserKey());
        callJson.put(ColumnNames.CallColumn.vcStatusDateTime.name(), cursor.getString(dateTimeIndex));
        callJson.put(ColumnNames.CallColumn.vcRemarks.name(), cursor.getString(remarksIndex));
        callJson.put(ColumnNames.CallColumn.iFeedBackType.name(), cursor.getString(feedbackIndex));
        callJson.put(ColumnNames.CallColumn.vcCallNo.name(), cursor.getString(callNoIndex));
        callJson.put(ColumnNames.CallColumn.dtPostPoneDtTm.name(), cursor.getString(cursor.getColumnIndex(ColumnNames.CallColumn.dtPostPoneDtTm.name())));
        callJson.put("vcClientCode", SFMApp.sessionManager.getClientCode());

        updateJsonArray.put(callJson);
        cursor.close();
        wrapper.put("data", updateJsonArray);
        return updateJsonArray;
    }

    /**
     * Uses the same lookup as buildStatusUpdateJson, but sends only the keys, feedback type,
     * remarks and call number.
     */
    private JSONArray buildFeedbackJson() throws JSONException {
        JSONObject callJson = null;
        JSONObject wrapper = new JSONObject();

        JSONArray updateJsonArray = new JSONArray();
        Cursor cursor = SFMApp.localDbStorage.queryWithSelection(
                activity,
                "sfm_call_log_master",
                null,
                ColumnNames.CallColumn.iKey.name() + " = " + callLogs.get(selectedPosition).getKey()
        );
        if (cursor == null) {
            wrapper.put("data", updateJsonArray);
            return updateJsonArray;
        }
        callJson = new JSONObject();
        int keyIndex = cursor.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int feedbackIndex = cursor.getColumnIndex(ColumnNames.CallColumn.iFeedBackType.name());
        int remarksIndex = cursor.getColumnIndex(ColumnNames.CallColumn.vcRemarks.name());
        int callNoIndex = cursor.getColumnIndex(ColumnNames.CallColumn.vcCallNo.name());

        callJson.put("iDumKey", 0);
        callJson.put(ColumnNames.CallColumn.iKey.name(), cursor.getString(keyIndex));
        callJson.put(ColumnNames.CallColumn.iFeedBackType.name(), cursor.getString(feedbackIndex));
        callJson.put("iUserKey", SFMApp.sessionManager.getUserKey());
        callJson.put(ColumnNames.CallColumn.vcRemarks.name(), cursor.getString(remarksIndex));
        callJson.put(ColumnNames.CallColumn.vcCallNo.name(), cursor.getString(callNoIndex));
        callJson.put("vcClientCode", SFMApp.sessionManager.getClientCode());

        updateJsonArray.put(callJson);
        cursor.close();
        wrapper.put("data", updateJsonArray);
        return updateJsonArray;
    }

    /**
     * Builds the GET URL from the session's employee key and client code, with soft key 1.
     * detectRequestType recognizes the call-log path, so the response goes to parseCallLogs.
     */
    private void fetchCallLog() {
        String requestUrl = CALL_LOG_URL + SFMApp.sessionManager.getEmpKey() + "&iSoftKey=1&code=" + SFMApp.sessionManager.getClientCode();
        Log.e("call log url", requestUrl);
        new HttpGetTask().execute(requestUrl);
    }

    /**
     * Collects unsent calls into one array. For ADD_NEW_CALLS_CODE it takes the rows with a
     * negative key; otherwise it takes the rows with a positive key whose synced flag is 0. A row
     * with key 0 matches neither query.
     */
    private JSONArray buildPendingCallsJson(int requestCode) throws JSONException {
        JSONArray callArray = new JSONArray();
        JSONObject callObj = new JSONObject();

        Cursor cursor = null;
        if (requestCode == ADD_NEW_CALLS_CODE) {
            cursor = SFMApp.localDbStorage.queryWithSelection(
                    activity,
                    "sfm_call_log_master",
                    null,
                    ColumnNames.CallColumn.iKey.name() + " < 0"
            );
        } else {
            cursor = SFMApp.localDbStorage.queryWithSelection(
                    activity,
                    "sfm_call_log_master",
                    null,
                    ColumnNames.CallColumn.is_synced_to_server.name() + " = 0 AND " + ColumnNames.CallColumn.iKey.name() + " > 0"
            );
        }
        // With no cursor the result is an empty array, which is posted as "[]".
        if (cursor == null) {
            return callArray;
        }

        int keyndx = cursor.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int statusndx = cursor.getColumnIndex(ColumnNames.CallColumn.iStatus.name());
        int callDetailNdx = cursor.getColumnIndex(ColumnNames.CallColumn.vcCallDetail.name());
        int catNdx = cursor.getColumnIndex(ColumnNames.CallColumn.iCallCategorykey.name());
        int callDateTimeNdx = cursor.getColumnIndex(ColumnNames.CallColumn.dtCallDttm.name());

        // The do-while reads the current row before advancing, so it relies on the cursor already
        // sitting on its first row when returned.
        do {
            callObj = new JSONObject();
            String id = cursor.getString(keyndx);
            // Calls created offline carry a negative placeholder key
            boolean isOfflineCall = (id != null &&
                    id.startsWith("-"));
            // For id "-3", iDumKey is "-3" and iKey is empty. For id "42", iDumKey is empty and
            // iKey is "42". The server echoes iDumKey back, so onPostExecute can match the offline
            // row.
            if (isOfflineCall) {
                callObj.put("iDumKey", id + "");
                callObj.put(ColumnNames.CallColumn.iKey.name(), "");
            } else {
                callObj.put("iDumKey", "");
                callObj.put(ColumnNames.CallColumn.iKey.name(), id + "");
            }
            callObj.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
            callObj.put("iUserKey", SFMApp.sessionManager.getUserKey());
            // Soft key 1 matches the value used in fetchCallLog and openFeedback.
            callObj.put("iSoftKey", 1);
            callObj.put("CallMode", 4);
            callObj.put("iSiteKey", cursor.getString(cursor.getColumnIndex(ColumnNames.CallColumn.iSiteKey.name())));
            callObj.put("iBuildingKey", cursor.getString(cursor.getColumnIndex(ColumnNames.CallColumn.iBuildingKey.name())));
            callObj.put("iFloorKey", cursor.getString(cursor.getColumnIndex(ColumnNames.CallColumn.iFloorKey.name())));
            callObj.put("iFlatKey", cursor.getString(cursor.getColumnIndex(ColumnNames.CallColumn.iFlatKey.name())));
            // The room key is always sent as "0".
            callObj.put("iRoomKey", "0");
            callObj.put("iCallCategorykey", cursor.getString(catNdx));
            // Images are not uploaded here, so the flag and the path are sent empty.
            callObj.put("iImageFlg", "");
            callObj.put(ColumnNames.CallColumn.iStatus.name(), cursor.getString(statusndx));
            callObj.put("vcCallDetails", cursor.getString(callDetailNdx));
            callObj.put("dtCallDttm", cursor.getString(callDateTimeNdx));
            callObj.put("vcClientCode", SFMApp.sessionManager.getClientCode());
            callObj.put("vcImagePath", "");

            callArray.put(callObj);
        } while (cursor.moveToNext());
        cursor.close();

        return callArray;
    }

    /**
     * Returns -1 when no known path matches. The second if is checked independently of the first,
     * so a URL that matches both groups gets the later code.
     */
    private int detectRequestType(String requestUrl) {
        int requestType = -1;
        if (requestUrl.contains("api/CallCategory/GetCallCategory?")) {
            requestType = CALL_CATEGORY_CODE;
        } else if (requestUrl.contains("api/MycallLog?iEmpKey")) {
            requestType = MYCALL_LIST_CODE;
        }
        // 422 and 418 are bare codes that HttpGetTask.onPostExecute checks for.
        if (requestUrl.contains("api/UserMenu?iUserKey")) {
            requestType = 422;
        } else if (requestUrl.contains("api/EmpLocation?iEmpKey")) {
            requestType = 418;
        }
        return requestType;
    }

    /**
     * REORDER_TO_FRONT brings an existing add-call screen forward instead of stacking a new one.
     */
    private void openAddCallScreen() {
        Intent intent = new Intent(activity,
                SFMAddNewCalls.class).setFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled; any other view passed in is ignored.
        if (v.getId() == R.id.asset_add) {
            openAddCallScreen();
        }
    }

    private void initViews(View v) {
        listLayout = (LinearLayout) v.findViewById(R.id.list_layout);
        emptyLayout = (RelativeLayout) v.findViewById(R.id.empty_layout);

        EditText etSerch = (EditText) v.findViewById(R.id.search);
        Spinner sp = (Spinner) v.findViewById(R.id.statusList);

        callList = (RecyclerView) v.findViewById(R.id.callloglist);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        callList.setHasFixedSize(true);
        callListLayoutManager = new LinearLayoutManager(activity);
        callList.setLayoutManager(callListLayoutManager);
    }

    /**
     * Stores the raw category text and closes the dialog opened by the GET.
     */
    private void saveCallCategories(String categoryInfo) {
        SFMApp.sessionManager.setCallCategories(categoryInfo);
        hideProgress();
    }

    /**
     * Turns the call-log JSON array into records, hands them to saveCallLogs, and records the
     * outcome in the session. The screen is then filled from callLogs, which reloadCallList
     * refilled from the database when the save succeeded.
     */
    private void parseCallLogs(String callLogInfo) throws JSONException {
        ArrayList<CallLogRecord> parsedCalls = new ArrayList<CallLogRecord>();
        Log.e("onpost_getCall_log", callLogInfo);
        JSONArray callLogArray = new JSONArray(callLogInfo);
        final String TAG_LOCATION = "vcLocationDetails";

        for (int i = 0; i < callLogArray.length(); i++) {
            JSONObject jsonObject = callLogArray.getJSONObject(i);
            CallLogRecord record = new CallLogRecord();
            // An entry without iKey is still added, as an empty record. In an entry that has iKey,
            // any other listed key that is missing makes getInt or getString throw, which abandons
            // the whole parse and sends HttpGetTask to its error path.
            if (jsonObject.has("iKey")) {
                record.setKey(jsonObject.getInt("iKey"));
                record.setCallCategoryKey(jsonObject.getInt("iCallCategorykey"));
                record.setCallModeName(jsonObject.getString("iCallMode"));
                record.setCallType(jsonObject.getString("cCallType"));
                record.setResponseKey(jsonObject.getInt("iRespoKey"));
                record.setResponseTime(jsonObject.getInt("iRespotm"));
                record.setSeverityKey(jsonObject.getInt("iSevKey"));
                record.setSeverityTime(jsonObject.getInt("iSevTm"));
                record.setCallLocationKey(jsonObject.getInt("iCallLocKey"));
                record.setLogByKey(jsonObject.getInt("iLogByKey"));
                record.setEmpKey(jsonObject.getInt("iEmpKey"));
                record.setBranchKey(jsonObject.getInt("iBrnKey"));
                record.setHelpDeskKey(jsonObject.getInt("iHelpDeskKey"));
                record.setSoftType(jsonObject.getInt("iSoftType"));
                record.setFeedbackType(jsonObject.getInt("iFeedBackType"));
                record.setCompKey(jsonObject.getInt("iCompKey"));
                record.setEscalationFlag(jsonObject.getInt("iEscFlg"));
                record.setCallModeName(jsonObject.getString("vcCallMode"));
                record.setCallNo(jsonObject.getString("vcCallNo"));
                record.setCallDateTime(jsonObject.getString("dtCallDttm"));
                record.setCallCategoryName(jsonObject.getString("vcCallCatName"));
                record.setCallDetail(jsonObject.getString("vcCallDetails"));
                record.setLocationDetails(jsonObject.getString(TAG_LOCATION));
                record.setStatusFlag(jsonObject.getString("vcStatusFlg"));
                record.setFinishDateTime(jsonObject.getString("dtFinishDtTm"));
                record.setBranch(jsonObject.getString("vcBranch"));
                record.setEmployeeName(jsonObject.getString("vcEmployeeName"));
                record.setField1(jsonObject.getString("vcField1"));
                record.setField2(jsonObject.getString("vcField2"));
                record.setField3(jsonObject.getString("vcField3"));
                record.setField4(jsonObject.getString("vcField4"));
                record.setRemarks(jsonObject.getString("Remarks"));
                record.setConfirmationDate(jsonObject.getString("vcConfirmationDate"));
                record.setCompName(jsonObject.getString("vcCompName"));
                record.setExpectedDateTime(jsonObject.getString("dtExpDttm"));
                record.setEscalationDateTime(jsonObject.getString("dtEscDttm"));
                record.setAssignEmpName(jsonObject.getString("vcAssignEmpName"));
                record.setCityName(jsonObject.getString("vcCityName"));
                record.setPostponeDateTime(jsonObject.getString("dtPostPoneDtTm"));
                record.setWhNo(jsonObject.getString("vcWHNo"));
                record.setServiceName(jsonObject.getString("vcServiceName"));
                record.setAssetName(jsonObject.getString("vcAssetName"));
                record.setCancelRemarks(jsonObject.getString("vcCancelRem"));
                record.setReopenRemarks(jsonObject.getString("vcReOpenRem"));
                record.setStatus(jsonObject.getInt("iStatus"));
                record.setAssignMobile(jsonObject.getString("vcAssignMobile"));
                record.setCityKey(jsonObject.getInt("iCityKey"));
                record.setSiteKey(jsonObject.getInt("iSiteKey"));
                record.setBuildingKey(jsonObject.getInt("iBuildingKey"));
                record.setFloorKey(jsonObject.getInt("iFloorKey"));
                record.setWingKey(jsonObject.getInt("iWingKey"));
                record.setFlatKey(jsonObject.getInt("iFlatKey"));
                record.setRoomKey(jsonObject.getInt("iRoomKey"));
                record.setSiteName(jsonObject.getString("vcSiteName"));
                record.setBuildingName(jsonObject.getString("vcBuildingName"));
                record.setFloorName(jsonObject.getString("vcFloorName"));
                record.setWingName(jsonObject.getString("vcWingName"));
                record.setFlatName(jsonObject.getString("vcFlatName"));
                record.setRoomName(jsonObject.getString("vcRoomName"));
                record.setImagePath(jsonObject.getString("vcImagePath"));
            }
            parsedCalls.add(record);
        }

        // The outcome of the save is stored in the session through setCallLogSaved.
        boolean isSaved = SFMApp.localDbStorage.saveCallLogs(
                activity, parsedCalls);
        SFMApp.sessionManager.setCallLogSaved(isSaved);
        // The list is rebuilt from the database only when saving succeeds; the dialog is closed
        // either way. The adapter below shows that same list, so a row's position names the call
        // it shows.
        if (isSaved) {
            reloadCallList();
        }
        hideProgress();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

            }
        }, 2000);
        // If saving failed, callLogs still holds whatever it held before this parse, and the view
        // and the count below reflect that.
        if (callLogs.size() == 0) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            callLogAdapter = new CallLogAdapter2(activity, callLogs, this);
            // The header count equals callLogs.size(); for example, 12 rows give "My Calls(12)".
            SFMCallLogOPS.myCallsView.setText("My Calls(" + callLogs.size() + ")");
            callList.setAdapter(callLogAdapter);
            callLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancel, postpone and re-open each check connectivity before opening their dialog. Offline,
     * only a toast is shown and nothing changes.
     */
    public void requestCancel(int position) {
        if (SFMApp.appUtility.isConnected()) {
            showCancelDialog(position);
        } else {
            Toast.makeText(activity, "No connectivity to change status", Toast.LENGTH_SHORT).show();
        }
    }

    public void requestPostpone(int position) {
        if (SFMApp.appUtility.isConnected()) {
            showPostponeDialog(position);
        } else {
            Toast.makeText(activity, "No connectivity to change status", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The row is handed to SFMUpdateFeedback through its static fields, which are set before
     * startActivity so they are already in place when that screen opens.
     */
    public void openFeedback(CallLogRecord row) {
        if (SFMApp.appUtility.isConnected()) {
            SFMUpdateFeedback.currentTransaction = row;
            SFMUpdateFeedback.feedbackPending = true;
            SFMUpdateFeedback.softKey = 1;
            Intent intent = new Intent(activity,
                    SFMUpdateFeedback.class).addFlags(
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            Toast.makeText(activity, "No connectivity to change status", Toast.LENGTH_SHORT).show();
        }
    }

    public void requestReopen(int position) {
        if (SFMApp.appUtility.isConnected()) {
            showReopenDialog(position);
        } else {
            Toast.makeText(activity, "No connectivity to change status", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the dialer rather than placing a call, and only when the row's status flag equals the
     * Allocated string and the mobile number is not empty.
     */
    public void dialNumber(int position) {
        String phoneNumberItem = callLogs.get(position).getAssignMobile();
        if (callLogs.get(position).getStatusFlag().equals(
                activity.getResources().getString(R.string.Allocated))) {
            if (!phoneNumberItem.equals("")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNumberItem));
                startActivity(intent);
            }
        }
    }

    /**
     * An empty reason only marks the field with an error and sends nothing. A filled reason goes
     * to updateCallStatus with rating 0, so the stored feedback type is 0.
     */
    public void showCancelDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                activity);
        LayoutInflater inflater = activity
                .getLayoutInflater();

        // The cancel, postpone and re-open dialogs inflate the same layout, and only postpone
        // makes the date field visible.
        View reasonDialogView = inflater.inflate(
                R.layout.sfm_scr_postponed_dialog, null);
        alertDialog.setView(reasonDialogView);

        final EditText reasonInput = (EditText) reasonDialogView
                .findViewById(R.id.reason);

        alertDialog.setTitle("Call Cancel reason");
        alertDialog.setMessage("Enter the reason for cancelling call");
        alertDialog.setPositiveButton("Cancel Call",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (TextUtils.isEmpty(reasonInput.getText().toString())) {
                            reasonInput.setError("Please Enter reason.");
                        } else {
                            updateCallStatus(
                                    activity.getResources().getString(R.string.UserCancelled),
                                    reasonInput.getText().toString(), position, 0.0f);
                        }
                    }
                });

        alertDialog.setNegativeButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alertDialog.create().show();

    }

    /**
     * The chosen postpone date is written into the record before updateCallStatus saves it, so
     * updateCallLog stores it and buildStatusUpdateJson sends it as dtPostPoneDtTm.
     */
    public void showPostponeDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity
                .getLayoutInflater();

        View reasonDialogView = inflater.inflate(
                R.layout.sfm_scr_postponed_dialog, null);
        alertDialog.setView(reasonDialogView);

        final EditText reasonInput = (EditText) reasonDialogView
                .findViewById(R.id.reason);
        postponedDateField = (EditText) reasonDialogView
                .findViewById(R.id.postponed_date);
        postponedDateField.setVisibility(View.VISIBLE);
        postponedDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field opens the picker on today. Otherwise the "d-m-y" text written by
                // showDatePicker is split back, with 1 taken off the month because the picker
                // counts months from 0.
                if (postponedDateField.getText().toString().length() == 0) {
                    Calendar calendar = Calendar.getInstance();
                    pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
                    pickedMonth = calendar.get(Calendar.MONTH);
                    pickedYear = calendar.get(Calendar.YEAR);
                    showDatePicker(pickedYear, pickedMonth, pickedDay);
                } else {
                    String[] date = postponedDateField.getText().toString().split("-");
                    showDatePicker(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
                }
            }
        });

        alertDialog.setTitle("Postpone call reason");
        alertDialog.setMessage("Enter the reason for postpone call");
        alertDialog.setPositiveButton("Postpone",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No reason is required here; an empty reason is passed on as it is.
                        callLogs.get(position).setPostponeDateTime(postponedDateField.getText().toString());
                        updateCallStatus(
                                activity.getResources().getString(
                                        R.string.PostponedApproval),
                                reasonInput.getText().toString(), position, 0.0f);
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alertDialog.create().show();

    }

    public void showReopenDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View reasonDialogView = inflater.inflate(
                R.layout.sfm_scr_postponed_dialog, null);
        alertDialog.setView(reasonDialogView);

        final EditText reasonInput = (EditText) reasonDialogView.findViewById(R.id.reason);
        alertDialog.setTitle("Re-open call reason");
        alertDialog.setMessage("Enter the reason for re-open call");
        alertDialog.setPositiveButton("RE-OPEN",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        updateCallStatus(activity.getResources().getString(R.string.Reopened), reasonInput.getText().toString(), position, 0.0f);
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alertDialog.create().show();

    }

    /**
     * The listener writes day-month-year with a one-based month, so a picker month of 2 is written
     * as 3. The postpone click handler reverses this.
     */
    private void showDatePicker(int year, int month, int day) {
        DatePickerDialog datePickerdialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                postponedDateField.setText(day + "-" + (month + 1) + "-" + year);
            }
        }, year, month, day);
        datePickerdialog.show();
    }

    /**
     * Fills callLogs first with the rows that lack a call number, then with the rows from the
     * history query, and rebuilds the adapter over that list. It differs from reloadCallList only
     * in the second query.
     */
    private void loadLocalCallLogs() {
        callLogs.clear();
        Cursor cursor = SFMApp.localDbStorage.queryEmptyCallNos(
                activity,
                "sfm_call_log_master",
                null
        );
        callLogs.addAll(new CursorMapper().mapRecords(
                cursor,
                ColumnNames.callColumnNames()
        ));
        cursor = SFMApp.localDbStorage.queryCallHistory(
                activity,
                "sfm_call_log_master",
                null
        );
        callLogs.addAll(new CursorMapper().mapRecords(
                cursor,
                ColumnNames.callColumnNames()
        ));
        callLogAdapter = new CallLogAdapter2(activity, callLogs, this);
        SFMCallLogOPS.myCallsView.setText("My Call(" + callLogs.size() + ")");
        callList.setAdapter(callLogAdapter);

        if (callLogs.size() == 0) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as loadLocalCallLogs, except that the second query is queryActiveCallNos. This is the
     * rebuild used after failures, offline saves and most resumes.
     */
    private void reloadCallList() {
        callLogs.clear();
        Cursor cursor = SFMApp.localDbStorage.queryEmptyCallNos(
                activity,
                "sfm_call_log_master",
                null
        );
        callLogs.addAll(new CursorMapper().mapRecords(
                cursor,
                ColumnNames.callColumnNames()
        ));
        cursor = SFMApp.localDbStorage.queryActiveCallNos(
                activity,
                "sfm_call_log_master",
                null
        );
        callLogs.addAll(new CursorMapper().mapRecords(
                cursor,
                ColumnNames.callColumnNames()
        ));
        callLogAdapter = new CallLogAdapter2(activity, callLogs, this);
        SFMCallLogOPS.myCallsView.setText("My Call(" + callLogs.size() + ")");
        callList.setAdapter(callLogAdapter);

        if (callLogs.size() == 0) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Second step of the sync chain. A failed add-new-calls reply also falls back to it.
     */
    private void syncAllCalls() {
        new HttpPostTask().execute(ALL_CALLS_URL);
    }

    /**
     * Creates an indeterminate dialog with an empty title when none is showing.
     */
    private void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(activity, "", message, true);
        }
    }

    /**
     * Returns 0 for an unknown URL. The paths are checked in order, and the first match wins.
     */
    private int requestCodeFor(String requestUrl) {
        int requestCode = 0;
        if (requestUrl.contains("api/HelpDeskStatus/UpdateCallStatus")) {
            requestCode = UPDATE_CALL_STATUS_CODE;
        } else if (requestUrl.contains("api/HelpDeskUpdate/UpdateAllCalls")) {
            requestCode = SYNC_ALL_CALLS_CODE;
        } else if (requestUrl.contains("api/HelpDeskFeedBack/UpdateFeedBack")) {
            requestCode = UPDATE_FEEDBACK_CODE;
        } else if (requestUrl.contains("api/HelpDesk/AddNewCalls")) {
            requestCode = ADD_NEW_CALLS_CODE;
        }
        return requestCode;
    }

    /**
     * First step of the sync chain: the add-new-calls reply leads to syncAllCalls, and that reply
     * leads to fetchCallLog.
     */
    private void postNewCalls() {
        new HttpPostTask().execute(ADD_NEW_CALLS_URL);
    }

    /**
     * Calls deleteSyncedRecords only when isTableMissing reports the table as present.
     */
    private void ensureTableExists() {
        if (!SFMApp.localDbStorage.isTableMissing(activity, "sfm_call_log_master")) {
            SFMApp.localDbStorage.deleteSyncedRecords(
                    activity,
                    "sfm_call_log_master"
            );
        }
    }

    /**
     * Does nothing when no dialog is showing, so the several handlers that call it may overlap.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Public entry point that starts the sync chain.
     */
    public void submitNewCalls() {
        postNewCalls();
    }

    /**
     * Uses the device's default locale and time zone, giving a two-digit day and month, a
     * four-digit year and 24-hour time.
     */
    public String currentDateTime() {
        String DATE_FORMAT_DATE_TIME = "dd/MM/yyyy HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_DATE_TIME);
        return format.format(Calendar.getInstance().getTime());
    }


    /**
     * Applies a status change to the row at position in memory, saves it with updateCallLog, and
     * posts it when online. The position is kept in selectedPosition for the JSON builder that
     * runs later on the worker thread.
     */
    public void updateCallStatus(
            String status, String remarks,
            int position, float rating
    ) {
        // Update status in local list
        // Save it to the local db
        // Send it to the server when connected
        selectedPosition = position;
        // The float rating is truncated, so 3.7 becomes feedback type 3.
        int feedbackType = (int) rating;
        String[] statusArray = activity.getResources().getStringArray(R.array.callStatus);
        List<String> statList = Arrays.asList(statusArray);
        // The stored status is the status string's index in callStatus minus one, so index 4
        // becomes 3. A string that is not in the array gives -1 and a status of -2. Cancelled and
        // confirmation-closed then overwrite this with fixed values.
        int statIndex = statList.indexOf(status);
        callLogs.get(position).setStatus(statIndex - 1);
        callLogs.get(position).setStatusDateTime(currentDateTime());
        callLogs.get(position).setStatusFlag(status);
        callLogs.get(position).setRemarks(remarks);

        if (status.equals(activity.getResources().getString(R.string.UserCancelled))) {
            callLogs.get(position).setStatus(11);
            callLogs.get(position).setCancelRemarks(remarks);
        } else if (status.equals(activity.getResources().getString(R.string.Reopened))) {
            callLogs.get(position).setReopenRemarks(remarks);
        } else if (status.equals(activity.getResources().getString(R.string.ConfirmationClosed))) {
            callLogs.get(position).setStatus(10);
        }
        callLogs.get(position).setRemarks(remarks);
        callLogs.get(position).setFeedbackType(feedbackType);

        boolean isSaveToDb = SFMApp.localDbStorage.updateCallLog(
                activity,
                callLogs.get(position),
                0
        );
        // When the save fails, nothing is posted, and the in-memory change stays in callLogs until
        // the next reload.
        if (isSaveToDb) {
            if (SFMApp.appUtility.isConnected()) {
                // The reply is handled in HttpPostTask under UPDATE_CALL_STATUS_CODE, which marks
                // the row synced and reloads the list.
                new HttpPostTask().execute(UPDATE_STATUS_URL);
            } else {
                Toast.makeText(activity, "Saved locally", Toast.LENGTH_LONG).show();
                // Offline, the list is rebuilt at once from the saved row.
                reloadCallList();
            }
        } else {
            Toast.makeText(activity, "Operation failed in a timely manner, please try again", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mycall_fragment, container, false);
        // initViews must run before any reload, because the reload methods set the adapter on
        // callList.
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty interface or attaching throws, so this fragment can
        // only be attached to a context that implements it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Must be implemented by the activity that hosts this fragment.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Only one flag is acted on per resume, in this order. needsRefresh is cleared and falls
     * through to reloadCallList. needsLocalReload is cleared and loads history.
     * needsServerSync is cleared, then the call log is fetched from the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
        } else if (needsLocalReload == true) {
            needsLocalReload = false;
            loadLocalCallLogs();
            return;
        } else if (needsServerSync == true) {
            needsServerSync = false;
            // Synced rows are cleared before the fetch, so parseCallLogs refills the table from
            // the server copy.
            ensureTableExists();
            fetchCallLog();
            return;
        }
        // Reached when needsRefresh was set or when no flag was set.
        reloadCallList();
    }
}
