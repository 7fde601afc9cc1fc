/*
 * Keeps a help-desk call log in step with a server and shows the employee's travel expense list.
 * syncCalls starts a chain: one SyncTask posts locally created calls and then calls
 * updateAllCalls; a second SyncTask posts edited calls that are not yet synced and then calls
 * fetchTravelDetails; a FetchTask then loads the travel details into the recycler list. Each step
 * moves on to the next even when its request fails, so the list is always refreshed at the end.
 * Creating the view also starts a fetch. All the tasks share one progress dialog and the static
 * activity context.
 */
package com.norveno.tefmo.amps.TnE;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TravelExpenseAdapter;
import app.db.ColumnNames;
import app.db.LocalDbStorage;
import app.model.ExpenseItem;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMAddNewCalls;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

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

/**
 * Many fields are static, so they are shared by every instance of this fragment, and the newest
 * instance's views replace the old ones.
 */
public class CallLogFragment extends Fragment implements View.OnClickListener {
    /**
     * Every call here that needs a context uses this field: dialogs, database calls, toasts,
     * intents and the adapter. It must be set before the view is created or any task runs.
     */
    public static Activity activity;
    private LinearLayout listLayout;
    private RelativeLayout emptyLayout;
    /**
     * initViews replaces this each time a view is created, and parseTravelDetails sets the adapter
     * on it.
     */
    private static RecyclerView recyclerView;
    private static RecyclerView.LayoutManager layoutManager;
    public TravelExpenseAdapter adapter;
    public static boolean loadDefault;

    private ProgressDialog progressDialog;
    public static boolean loadFeedback;
    public static boolean loadCallHistory;
    /**
     * Both task types show this same text when they start.
     */
    private static String loadingMessage = "Loading...";


    /**
     * The fragment's tasks share one dialog, so a second task showing progress only updates the
     * message of an open dialog instead of stacking another one; onDetach dismisses it.
     */
    private void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(activity, "", message, true);
        }
    }

    /**
     * Picks the action by a URL substring, and SyncTask uses it for both the request body and its
     * response handling. For example, a URL that contains the update-all-calls path gives 408. A
     * URL that matches none of the four paths gives 0, so an empty body is posted and
     * onPostExecute does nothing.
     */
    private int getActionCode(String url) {
        int actionCode = 0;
        if (url.contains("api/HelpDeskStatus/UpdateCallStatus")) {
            actionCode = 409;
        } else if (url.contains("api/HelpDeskUpdate/UpdateAllCalls")) {
            actionCode = 408;
        } else if (url.contains("api/HelpDeskFeedBack/UpdateFeedBack")) {
            actionCode = 410;
        } else if (url.contains("api/HelpDesk/AddNewCalls")) {
            actionCode = 411;
        }
        return actionCode;
    }

    /**
     * First step of the sync chain. Its SyncTask resolves to 411, and its onPostExecute goes on to
     * updateAllCalls.
     */
    private void postNewCalls() {
        new SyncTask().execute("https://app.fieldservice.example/api/HelpDesk/AddNewCalls");
    }

    /**
     * The fetch that follows reads nothing from the database, but this makes sure the call log
     * table exists after a sync step. When the table is missing, all tables are created.
     */
    private void ensureCallLogTable() {
        if (SFMApp.localDbStorage.isTableMissing(activity, "sfm_call_log_master")) {
            SFMApp.localDbStorage.createTables(activity);
        }
    }

    /**
     * doInBackground sets actionCode and url, and onPostExecute reads them on the UI thread.
     * AsyncTask orders these two steps, so the values set in the background are visible
     * afterwards.
     */
    class SyncTask extends AsyncTask<String, String, String> {
        private int actionCode;
        private String url;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... uri) {
            url = uri[0];
            actionCode = getActionCode(url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            try {

                // For 409, or when building the JSON fails, this stays empty and the request is
                // still posted with an empty body.
                String calls = "";
                try {
                    if (actionCode == 411) {
                        calls = buildCallsJson(411).toString();
                    } else if (actionCode == 408) {
                        calls = buildCallsJson(408).toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException : ", e.toString());
                }

                // An encoding failure in StringEntity is an IOException, which the outer catch
                // handles and turns into a null result.
                StringEntity se = new StringEntity(calls);
                post.setEntity(se);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");

                // BasicResponseHandler returns the body only for a 2xx status. For 300 or above it
                // throws HttpResponseException, a ClientProtocolException, so any non-success
                // status ends as null.
                ResponseHandler<String> resHandler = new BasicResponseHandler();


                return httpClient.execute(post, resHandler);
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolExcep : ", e.toString());
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
            }
            // A null result sends onPostExecute down the failure branch for this action code.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // An empty body counts as a failure, just like a null one.
            if (response != null && !response.equalsIgnoreCase("")) {

                // Each returned entry with IsSuccess 1 gives the server's key, call number and
                // assignment to the local row found by its temporary key. Entries with other
                // values are left as they are.
                if (actionCode == 411) {
                    // Server Call Success
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // getString returns the text of "data" whether it holds a string or an
                        // array, so new JSONArray can parse either form.
                        if (responseObj.has("Status") && responseObj.getInt("Status") == 1) {
                            JSONArray resultArray = new JSONArray(responseObj.getString("data"));
                            for (int i = 0; i < resultArray.length(); i++) {
                                // Each entry has its own try, so one malformed entry is logged and
                                // skipped without losing the others.
                                try {
                                    JSONObject callObj = resultArray.getJSONObject(i);
                                    if (callObj.getInt("IsSuccess") == 1) {
                                        SFMApp.localDbStorage.updateCallStatus(
                                                activity, callObj.getString("iDumKey"), callObj.getString("iKey"),
                                                callObj.getString("vcCallNo"), callObj.getString("dtExpDttm"),
                                                callObj.getString("vcAssignEmpName"), callObj.getString("vcAssignMobile"),
                                                callObj.getString("iStatus"), callObj.getString("vcServiceName")
                                        );
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("JSONException 1 : ", e.toString());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("JSONException 2 : ", e.toString());
                    }

                    //Update Server calls
                    updateAllCalls();

                } else if (actionCode == 408) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if (responseObj.has("Status") && responseObj.getInt("Status") == 1) {
                            JSONArray resultArray = new JSONArray(responseObj.getString("data"));
                            for (int i = 0; i < resultArray.length(); i++) {
                                try {
                                    JSONObject callObj = resultArray.getJSONObject(i);
                                    if (callObj.getInt("IsSuccess") == 1) {
                                        SFMApp.localDbStorage.markCallLogSynced(
                                                activity, callObj.getString("iKey"), callObj.getString("iKey")
                                        );
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("JSONException 1 : ", e.toString());
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("JSONException 2 : ", e.toString());
                    }

                    // The table check runs before the list fetch, whatever the response held.
                    ensureCallLogTable();
                    fetchTravelDetails();
                } else if (actionCode == 409) {
                    // Only this action hides the dialog right away. The other two leave it open
                    // for the next task, which reuses it through showProgress.
                    hideProgress();
                    try {
                        JSONObject updateResObj = new JSONObject(response);
                        // Only the first element of "data" is used to mark a row as synced.
                        JSONObject responseObj = updateResObj.getJSONArray("data").getJSONObject(0);
                        SFMApp.localDbStorage.markCallLogSynced(
                                activity, responseObj.getString("iKey"), responseObj.getString("iKey")
                        );
                    } catch (JSONException e) {
                        Log.e("JSONException : ", e.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                // On failure the chain still goes on. A failed add still tries the update, and a
                // failed update still fetches the list, so the dialog is finally dismissed by
                // FetchTask.
                if (actionCode == 411) {
                    Toast.makeText(activity, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                    updateAllCalls();
                } else if (actionCode == 408) {
                    Toast.makeText(activity, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                    fetchTravelDetails();
                } else if (actionCode == 409) {
                    Toast.makeText(activity, "Update Call Failed", Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
            }
        }
    }

    /**
     * Sends one JSON object per matching row. For 411 the rows are those with a negative iKey,
     * which were created locally. For any other code they are rows with a positive iKey and
     * is_synced_to_server = 0. A null cursor, meaning no rows, gives an empty array. A
     * JSONException from any row, for example missing location details, stops the whole build and
     * reaches the caller.
     */
    private JSONArray buildCallsJson(int actionCode) throws JSONException {
        LocalDbStorage db = SFMApp.localDbStorage;
        JSONArray resultArray = new JSONArray();
        JSONObject resultObject = new JSONObject();
        Cursor cursor;

        if (actionCode == 411) {
            cursor = db.queryWithSelection(activity,
                    "sfm_call_log_master", null,
                    ColumnNames.CallColumn.iKey.name() + " < 0");
        } else {
            cursor = db.queryWithSelection(activity,
                    "sfm_call_log_master", null,
                    ColumnNames.CallColumn.is_synced_to_server.name() + " = 0 AND " +
                            ColumnNames.CallColumn.iKey.name() + " > 0");
        }

        if (cursor == null) {
            return resultArray;
        }

        // Column positions are looked up once for each query rather than once for each row.
        int iKeyInd = cursor.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int iStatusInd = cursor.getColumnIndex(ColumnNames.CallColumn.iStatus.name());
        int vcCallDetailInd = cursor.getColumnIndex(ColumnNames.CallColumn.vcCallDetail.name());
        int iCallCategoryKeyInd = cursor.getColumnIndex(ColumnNames.CallColumn.iCallCategorykey.name());
        int dtCallDttmInd = cursor.getColumnIndex(ColumnNames.CallColumn.dtCallDttm.name());

        // queryWithSelection gives null for no rows and otherwise a cursor already on its first
        // row, so the do-while reads every row once.
        do {
            JSONObject callObject = new JSONObject();

            String key = cursor.getString(iKeyInd);
            // Local rows store a negative key as text, so its leading "-" marks them. For example,
            // iKey "-3" is sent as iDumKey "-3" with an empty iKey, and iKey "57" is sent as iKey
            // "57" with an empty iDumKey.
            boolean offlineCreated = key != null && key.startsWith("-");
            if (offlineCreated) {
                callObject.put("iDumKey", "" + key);
                callObject.put(ColumnNames.CallColumn.iKey.name(), "");
            } else {
                callObject.put("iDumKey", "");
                callObject.put(ColumnNames.CallColumn.iKey.name(), "" + key);
            }

            callObject.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
            callObject.put("iUserKey", SFMApp.sessionManager.getUserKey());
            callObject.put("iSoftKey", 1);
            callObject.put("CallMode", 4);

            // getLocationKey parses the session's location JSON again on every call, so each row
            // parses it four times. All rows get the same four values.
            String siteKey = getLocationKey("iSiteKey");
            String buildingKey = getLocationKey("iBuildingKey");
            String floorKey = getLocationKey("iFloorKey");
            String flatKey = getLocationKey("iFlatKey");

            callObject.put("iSiteKey", siteKey);
            callObject.put("iBuildingKey", buildingKey);
            callObject.put("iFloorKey", floorKey);
            callObject.put("iFlatKey", flatKey);
            // The room key is always sent as "0" here and is not read from the session location.
            callObject.put("iRoomKey", "0");
            callObject.put("iCallCategorykey", cursor.getString(iCallCategoryKeyInd));
            callObject.put("iImageFlg", "");

            callObject.put(ColumnNames.CallColumn.iStatus.name(), cursor.getString(iStatusInd));
            callObject.put("vcCallDetails", cursor.getString(vcCallDetailInd));
            callObject.put("dtCallDttm", cursor.getString(dtCallDttmInd));

            callObject.put("vcClientCode", SFMApp.sessionManager.getClientCode());
            callObject.put("vcImagePath", "");

            resultArray.put(callObject);

        } while (cursor.moveToNext());

        // The cursor is closed only after every row has been read.
        cursor.close();

        return resultArray;
    }


    /**
     * REORDER_TO_FRONT brings an existing instance of the add-call screen to the front instead of
     * stacking a new one.
     */
    private void openAddCall() {
        Intent intent = new Intent(activity, SFMAddNewCalls.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The fetch is started before the layout manager is set. Its result is delivered on the UI
     * thread only after this method returns, so the recycler already has its layout manager when
     * parseTravelDetails sets the adapter.
     */
    private void initViews(View view) {
        listLayout = view.findViewById(R.id.list_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);


        EditText search = (EditText) view.findViewById(R.id.search);
        Spinner statusSpinner = (Spinner) view.findViewById(R.id.statusList);
        recyclerView = (RecyclerView) view.findViewById(R.id.callloglist);


        fetchTravelDetails();

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Builds a GET request from the session's employee key and client code. getRequestCode maps
     * this URL to 407, so the response goes to parseTravelDetails.
     */
    private void fetchTravelDetails() {
        String getRequestUrl = "https://app.fieldservice.example/api/CompanyExpense/GetTravelDetail?iEmpKey="
                + SFMApp.sessionManager.getEmpKey() + "&iSoftKey=25&code=" + SFMApp.sessionManager.getClientCode();
        Log.e("call log url", getRequestUrl);
        new FetchTask().execute(getRequestUrl);
    }

    /**
     * This uses two separate if chains. The second one runs after the first and overrides its
     * result when it matches. For example, a travel-detail URL gets 407 from the first chain and
     * keeps it, because the second chain does not match. An unrecognised URL stays -1, and
     * onPostExecute ignores it.
     */
    private int getRequestCode(String uri) {
        int requestCode = -1;
        if (uri.contains("api/CallCategory/GetCallCategory?")) {
            requestCode = 406;
        } else if (uri.contains("api/CompanyExpense/GetTravelDetail?iEmpKey")) {
            requestCode = 407;
        }

        if (uri.contains("api/UserMenu?iUserKey")) {
            requestCode = 422;
        } else if (uri.contains("api/EmpLocation?iEmpKey")) {
            requestCode = 418;
        }
        return requestCode;
    }


    /**
     * Does one GET request. requestCode is set in the background and then decides how
     * onPostExecute uses the body.
     */
    class FetchTask extends AsyncTask<String, String, String> {
        private int requestCode;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                String url = uri[0];
                Log.e("URL", url);
                requestCode = getRequestCode(url);
                HttpGet get = new HttpGet(url);
                HttpResponse response = httpClient.execute(get);
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 counts as success. Any other status closes the content stream
                // and throws, which the IOException catch turns into null.
                if (statusLine.getStatusCode() == 200) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The whole body is read into memory. ByteArrayOutputStream.toString decodes
                    // it with the platform default charset.
                    response.getEntity().writeTo(out);
                    out.close();
                    return out.toString();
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
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("responseString : ", "" + result);
            // The dialog is dismissed before the result is handled, whatever the result is. This
            // also ends the dialog the sync chain left open.
            hideProgress();
            if (result == null) {
                hideProgress();
            } else if (requestCode == 407) {
                try {
                    parseTravelDetails(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    Log.e("JSONException : ", e.toString());
                }
            } else if (requestCode == 406) {
                saveCategories(result);
            } else if (requestCode == 422) {
                // The menu and location responses are stored raw in the session without being
                // checked.
                SFMApp.sessionManager.setUserMenu(result);
            } else if (requestCode == 418) {
                SFMApp.sessionManager.setEmpLocation(result);
            }
        }
    }

    private void saveCategories(String result) {
        SFMApp.sessionManager.setCallCategories(result);
        hideProgress();
    }

    /**
     * Reads the first object of the session's location-details array. It returns that object's
     * value for the five location names it knows and "" for any other name. It throws
     * JSONException when the stored text is not a JSON array, the array is empty, or the named key
     * is absent.
     */
    private String getLocationKey(String key) throws JSONException {
        JSONArray locationArray = new JSONArray(SFMApp.sessionManager.getLocationDetails());
        JSONObject locationObj = locationArray.getJSONObject(0);
        if (key.equals("iSiteKey")) {
            return locationObj.getString(key);
        } else if (key.equals("iBuildingKey")) {
            return locationObj.getString(key);
        } else if (key.equals("iFloorKey")) {
            return locationObj.getString(key);
        } else if (key.equals("iFlatKey")) {
            return locationObj.getString(key);
        } else if (key.equals("iRoomKey")) {
            return locationObj.getString(key);
        }
        return "";
    }

    /**
     * Turns each array element into an ExpenseItem. Elements without iTravelKey are still added as
     * items with no fields set, so they count toward the list size. In an element that has
     * iTravelKey, any missing field throws and stops the whole parse, and the views stay
     * unchanged.
     */
    private void parseTravelDetails(String result) throws JSONException {
        ArrayList<ExpenseItem> expenseItems=new ArrayList<ExpenseItem>();
        Log.e("onpost_getCall_log", result);
        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            ExpenseItem travelExpenseItem = new ExpenseItem();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if(jsonObject.has("iTravelKey")){

                travelExpenseItem.setEmpKey(jsonObject.getString("iEmpKey"));

                travelExpenseItem.setTravelKey(jsonObject.getString("iTravelKey"));
                travelExpenseItem.setTravelCode(jsonObject.getString("vcTravelCode"));
                Log.e("VC_TRAVAL_CODE", jsonObject.getString("vcTravelCode"));
                travelExpenseItem.setEmpKey(jsonObject.getString("iEmpKey"));
                travelExpenseItem.setVcTeCode(jsonObject.getString("vcTECode"));
                travelExpenseItem.setTripPurpose(jsonObject.getString("vcTripPurpose"));
                travelExpenseItem.setRemarks(jsonObject.getString("vcRemarks"));
                travelExpenseItem.setFromDate(jsonObject.getString("vcPreiodFrm"));
                travelExpenseItem.setToDate(jsonObject.getString("vcPeriodTo"));
                travelExpenseItem.setBookingDate(jsonObject.getString("vcBookingDate"));
                travelExpenseItem.setDays(jsonObject.getString("iDays"));
                travelExpenseItem.setTravelFinishDate(jsonObject.getString("vcTravelFinishDate"));
                travelExpenseItem.setAdvanceAmount(jsonObject.getString("vcAdvAmt"));
                travelExpenseItem.setTripApproveStatus(jsonObject.getString("vcTripApprovStatus"));
                travelExpenseItem.setTripApproverName(jsonObject.getString("vcTripApproverName"));
                travelExpenseItem.setTripApproveRejectDate(jsonObject.getString("vcTripARDate"));
                travelExpenseItem.setExpApproveStatus(jsonObject.getString("vcExpApproveStatus"));
                travelExpenseItem.setExpApproverName(jsonObject.getString("vcExpApproverName"));
                travelExpenseItem.setExpApproveRejectDate(jsonObject.getString("vcExpARDate"));
                travelExpenseItem.setExpStatus(jsonObject.getString("vcExpStatus"));
                travelExpenseItem.setTripFinishDate(jsonObject.getString("vcTripFinishDate"));
                travelExpenseItem.setNetAmount(jsonObject.getString("vcNetAmount"));
                travelExpenseItem.setExpApproveRemarks(jsonObject.getString("vcExpAppRem"));
                travelExpenseItem.setExpGroupKey(jsonObject.getString("iExpGrpKey"));
                travelExpenseItem.setExpGroupName(jsonObject.getString("vcExpGrpName"));
                travelExpenseItem.setExpMonth(jsonObject.getString("vcExpMonth"));
                travelExpenseItem.setFinancialYear(jsonObject.getString("vcFYear"));
                travelExpenseItem.setPreviousStatus(jsonObject.getString("vcPreviousStatus"));
                travelExpenseItem.setApprovalLevel(jsonObject.getString("iAppLevel"));
                travelExpenseItem.setDebitCompany(jsonObject.getString("vcDebitComp"));

                travelExpenseItem.setDebitCc(jsonObject.getString("vcDebitCC"));
                travelExpenseItem.setDebitCompanyKey(jsonObject.getString("iDebitCompKey"));
                travelExpenseItem.setDebitCcKey(jsonObject.getString("iDebitCCKey"));
            }
            expenseItems.add(travelExpenseItem);
        }
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        handler.postDelayed(runnable, 2000);
        // An empty array shows the empty layout. Otherwise a new adapter is built each time, and
        // the header shows the count; for example, three elements give "My Travel Exp(3)".
        if(expenseItems.size()==0){
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            adapter = new TravelExpenseAdapter(activity,expenseItems,this);
            // Depends on the static text view in TnELogMainPage being set before a non-empty
            // result arrives.
            TnELogMainPage.myTravelView.setText("My Travel Exp(" + expenseItems.size() + ")");
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no dialog is showing, so callers can call it more than once.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Second step of the sync chain. Its SyncTask resolves to 408 and then goes on to
     * fetchTravelDetails.
     */
    private void updateAllCalls() {
        new SyncTask().execute("https://app.fieldservice.example/api/HelpDeskUpdate/UpdateAllCalls");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CallLogListener. Otherwise attaching the fragment fails
        // with a RuntimeException.
        if (context instanceof CallLogListener) {
            CallLogListener mListener = (CallLogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button's id is handled. Clicks from any other view are ignored.
        if (v.getId() == R.id.asset_add) {
            openAddCall();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mycall_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        // Dismisses any open dialog before the fragment leaves its activity.
        hideProgress();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public entry point for a manual sync. It runs post-new, then update-all, then the list
     * refresh in order, each step started by the one before it.
     */
    public void syncCalls() {

        postNewCalls();
    }

    public void onItemSelected(int pos) {

    }

    /**
     * Declares no methods. onAttach only checks that the host implements it.
     */
    public interface CallLogListener {
    }
}
