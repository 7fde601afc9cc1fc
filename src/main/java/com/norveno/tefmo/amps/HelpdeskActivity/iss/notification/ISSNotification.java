/*
 * Notification list screen that pages through the employee's notifications from a helpdesk web
 * API, 15 rows per request. loadNotifications builds a GET URL from pageNo and searchText and runs
 * LoadNotificationsTask, whose background step downloads the body and whose UI-thread step either
 * replaces the list for the first page or passes later pages to updateNotifications. The scroll
 * listener records the visible range and, once the last row is in view and scrolling stops, moves
 * pageNo past the loaded rows and loads again. onCreate loads nothing; a load starts from the
 * search button or from onResume when the static refresh flag is set.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.notification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.NotificationAdapter;
import app.config.ApiUrls;
import app.model.NotificationItem;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISSNotification extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Static, so one dialog is shared by every instance of this screen; showProgress reuses it
     * while it is showing.
     */
    private static ProgressDialog progressDialog;
    private static String loadingMessage = "Loading...";
    private Button policiesButton;
    /**
     * Public static flag read in onResume: when true, the list reloads from row 1 once and the
     * flag is cleared.
     */
    public static boolean shouldRefresh = false;
    private ImageView backButton, iconImage;
    private TextWatcher searchWatcher;
    private ListView policyList;
    private EditText searchEdit;

    private NotificationAdapter adapter;
    private LinearLayout policyLayout;
    public ArrayList<NotificationItem> notifications = new ArrayList<>();
    /**
     * Used as the search text when the button is tapped with an empty box, as the title text on
     * refresh, and as the image URL handed to the details screen; nothing in this class changes it
     * from empty.
     */
    public String originalTitle = "";
    /**
     * Sent as StartNo, the first row to load counted from 1; the scroll handler sets it past the
     * loaded rows.
     */
    private int pageNo = 1;
    private String searchText = "";

    /**
     * Last values reported by onScroll, kept so onScrollStateChanged can tell when the last row
     * has come into view.
     */
    int firstVisibleItem = 0;
    public int totalItemCount = 0, visibleItemCount = 0;

    private TextView titleText;
    /**
     * Holds the most recent response for a page after the first; the first page is not stored
     * here.
     */
    private String lastResponse = "";

    /**
     * Checks isShowing first, so calling it twice, as onPostExecute does, is harmless.
     */
    private void dismissProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void loadNotifications() {

        String url = "https://mobile.helpdesk.example/api/Notification/GetNotificationDetails?";

        // Example: pageNo 16 with search text leave yields StartNo=16&RowCount=15&search=leave;
        // Uri.encode escapes spaces and symbols in the search text so they cannot break the query
        // string.
        String param = ApiUrls.codeParam + "=" + "SPFM029" + "&iNotificationGroupKey=1" +
                "&StartNo=" + pageNo + "&RowCount=15&search=" + Uri.encode(searchText) + "&iEmpKey=" + SFMApp.sessionManager.getEmpKey();

        url += param;

        new LoadNotificationsTask().execute(url);
    }

    /**
     * Matches by substring in this order: a URL containing the policy-group path gives 212, one
     * containing the policy path gives 211, anything else -1; the notification URL built above
     * matches neither, so it gives -1.
     */
    private int codeForUrl(String url) {

        if (url.contains("api/PolicynProcedure/GetPolicyGroup?")) {
            return 212;
        }
        if (url.contains("api/PolicynProcedure/GetPolicynProcedure?")) {
            return 211;
        }
        return -1;
    }

    class LoadNotificationsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... uri) {

            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                String url = uri[0];
                Log.e("URL", url);
                codeForUrl(url);

                response = client.execute(new HttpGet(url));
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 is read; for any other status the entity stream is closed to
                // release the connection, and an IOException carries the reason phrase to the
                // catch below.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                    Log.e("URLresponseString", responseString);
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException e) {
                // a failed request yields a null response
            }

            // Null when the request failed or the status was not 200; onPostExecute treats that
            // like an empty result.
            return responseString;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.e("responseString : ", "" + response);
            dismissProgress();
            // A null body, the literal text null and an empty JSON array all mean no rows and only
            // show a toast; the current list is left as it was.
            if (response != null && !response.equals("null") && !response.equals("[]")) {
                //parse json data.
                if (pageNo <= 1) {
                    // Page 1 goes through showResults, which rebuilds the list from this response
                    // alone.
                    showResults(response);
                } else {
                    // Later pages keep the response and are added through updateNotifications.
                    lastResponse = response;
                    updateNotifications(lastResponse);
                }
                dismissProgress();
            } else {
                Toast.makeText(getApplicationContext(), "No Records Found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the details screen without setting any of its static fields, unlike the row tap in
     * onCreate.
     */
    private void openDetails() {

        Intent intent = new Intent(this, ISSNotificationdetails.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void initViews() {

        policiesButton = (Button) findViewById(R.id.text_policies);
        policiesButton.setOnClickListener(this);
        policyList = (ListView) findViewById(R.id.policy_list);
        backButton = (ImageView) findViewById(R.id.btn_back);
        searchEdit = (EditText) findViewById(R.id.policy_search);
        titleText = (TextView) findViewById(R.id.text_policies);

        backButton.setOnClickListener(this);
        policyLayout = findViewById(R.id.layout_policy);
        policyLayout.setOnClickListener(this);
        iconImage = findViewById(R.id.icon_image);
        iconImage.setImageResource(R.drawable.notify_top);
        // The watcher must be created before it is registered, or addTextChangedListener would
        // receive null.
        initSearchWatcher();
        searchEdit.addTextChangedListener(searchWatcher);
    }

    /**
     * Parses the JSON array into a new list and binds a new adapter to it, replacing whatever was
     * listed; every key is read with a throwing getter, so a row missing any of them raises
     * JSONException, which is printed and leaves the old adapter in place.
     */
    private void showNotifications(String response) {
        try {
            Log.e("getResponse",response);
            JSONArray jArray = new JSONArray(response);
            NotificationItem item;
            notifications = new ArrayList<>();
            for (int i = 0; i < jArray.length(); i++) {
                item = new NotificationItem();
                JSONObject oneObject = jArray.getJSONObject(i);
                item.setNotificationKey(oneObject.getInt("iNotificationKey"));
                item.setTitle(oneObject.getString("vcNotificationName"));
                item.setMessage(oneObject.getString("vcNotificationDetails"));
                item.setNotificationDate(oneObject.getString("vcNotificationDate"));
                item.setFileName(oneObject.getString("vcFileName"));
                item.setFilePath(oneObject.getString("vcFilePath"));
                item.setImageName(oneObject.getString("vcImageName"));
                item.setImageUrl(oneObject.getString("vcImagePath"));
                item.setReadFlag(oneObject.getInt("iReadFlg"));
                notifications.add(item);

            }

            adapter = new NotificationAdapter(this, notifications);
            policyList.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one later page the same way, then passes pageNo-1 to insertItems, which after the
     * scroll handler equals the rows already listed (pageNo 16 gives 15); with no adapter or an
     * empty one it binds a new adapter instead.
     */
    private void updateNotifications(String response) {
        try {
            JSONArray jArray = new JSONArray(response);
            NotificationItem item;
            notifications = new ArrayList<>();
            for (int i = 0; i < jArray.length(); i++) {
                item = new NotificationItem();
                JSONObject oneObject = jArray.getJSONObject(i);
                item.setNotificationKey(oneObject.getInt("iNotificationKey"));
                item.setTitle(oneObject.getString("vcNotificationName"));
                item.setMessage(oneObject.getString("vcNotificationDetails"));
                item.setNotificationDate(oneObject.getString("vcNotificationDate"));
                item.setFileName(oneObject.getString("vcFileName"));
                item.setFilePath(oneObject.getString("vcFilePath"));
                item.setImageName(oneObject.getString("vcImageName"));
                item.setImageUrl(oneObject.getString("vcImagePath"));
                item.setReadFlag(oneObject.getInt("iReadFlg"));
                notifications.add(item);
            }
            if (adapter != null && adapter.getCount() > 0) {
                adapter.insertItems(pageNo-1,notifications);
            } else {
                adapter = new NotificationAdapter(this, notifications);
                policyList.setAdapter(adapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showResults(String response) {

        showNotifications(response);
    }

    private void initSearchWatcher() {
        searchWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() <= 0) {
                    showNotifications("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private void showProgress(String message) {

        // Reuses a dialog already on screen by changing its message; otherwise shows a new
        // indeterminate one with an empty title.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(this, "", message, true);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.text_policies:
                // Spaces are removed from the search text, and the load starts again from the first
                // row.
                if (searchEdit.getText().length() > 0) {
                    // Only this path clears the adapter before loading; with an empty box the
                    // current rows stay until a page-1 response replaces them.
                    searchText = searchEdit.getText().toString().replace(" ", "");
                    if (adapter != null)
                        adapter.clearItems();
                } else {
                    searchText = originalTitle;
                }
                pageNo = 1;
                loadNotifications();
                break;

            case R.id.btn_back:
                AmpsHomePage.sessionActive = true;
                onBackPressed();
                break;

            case R.id.layout_policy:
                openDetails();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.iss_notification_screen);
        initViews();
        policyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The chosen item and related values reach the details screen through its static
                // fields, not intent extras, so they are set before startActivity.
                ISSNotificationdetails.notification = (NotificationItem) adapter.getItem(position);
                ISSNotificationdetails.lastImageUrl = originalTitle;
                ISSNotificationdetails.refreshNeeded = true;
                Intent intent = new Intent(ISSNotification.this, ISSNotificationdetails.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        policyList.setOnScrollListener(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The flag is read and cleared before loading, so each set triggers one reload; pageNo
        // goes back to 1 so the response replaces the list.
        if (shouldRefresh) {
            shouldRefresh = false;
            // titleText and policiesButton were found by the same id, so both calls write to one
            // view and the second leaves it reading SEARCH.
            titleText.setText(originalTitle);
            policiesButton.setText("SEARCH");
            pageNo = 1;
            loadNotifications();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Only records the values; the decision to load is made when scrolling stops.
        this.firstVisibleItem = firstVisibleItem;
        this.totalItemCount = totalItemCount;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Example: firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15 when scrolling
        // stops put the last row on screen, so pageNo becomes 16 and the next request starts at
        // row 16. With no rows visible nothing happens.
        if (visibleItemCount > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                // If every row already fits on screen there is nothing more to scroll to, so no
                // further page is requested; for example 6 visible of 6 total.
                if (visibleItemCount == totalItemCount) {
                    return;
                }
                // Loads the rows after the ones already listed.
                pageNo = totalItemCount + 1;
                loadNotifications();

            }
        }
    }

}
