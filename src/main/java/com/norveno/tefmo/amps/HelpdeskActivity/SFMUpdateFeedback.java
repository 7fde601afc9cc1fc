/*
 * Collects ratings for the feedback questions that belong to a call and posts them to the server.
 * On resume, while feedbackPending is set, LoadFeedbackTask fetches the questions, fills
 * feedbackItems and binds a FeedbackAdapter, after which setFeedbackRating records each answer by
 * its list position. The update button checks that every item has a nonzero rating and then
 * SubmitFeedbackTask posts one JSON object per item, all sharing the remarks text. The static
 * softKey and currentTransaction must be set before a submit: with soft key 1 the transaction key
 * goes into every object, and a successful post sets SFMCallLogOPS.fromFeedback and returns to the
 * call log.
 */
package com.norveno.tefmo.amps.HelpdeskActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.adapter.FeedbackAdapter;
import app.model.CallLogRecord;
import app.model.FeedbackItem;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class SFMUpdateFeedback extends Activity implements View.OnClickListener {
    private static String loadingMessage = "Loading...";
    private ImageView backButton;
    private ImageView spectraIcon;
    private RelativeLayout menuButton;
    private EditText remarksField;
    private Button cancelButton;
    private Button updateButton;
    private ListView feedList;
    private ArrayList<FeedbackItem> feedbackItems = new ArrayList<FeedbackItem>();
    /**
     * Static, so every instance of this screen shares the reference, and both helpers act on
     * whichever dialog was created last.
     */
    private static ProgressDialog progressDialog;
    /**
     * The feedback list loads on resume only while this static flag is true; a successful load
     * clears it, so a later resume keeps the ratings already entered.
     */
    public static boolean feedbackPending;
    /**
     * Sent as iSoftKey in every object, and 1 selects both the use of currentTransaction's key and
     * the return to the call log after success.
     */
    public static int softKey;
    /**
     * Read only when softKey is 1, for iTransKey.
     */
    public static CallLogRecord currentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfm_feedback_screen);
        initViews();
    }

    private void closeScreen() {
        finish();
    }

    private boolean validateRatings() {
        // A rating of 0 counts as unanswered: with ratings 3, 0, 5 the scan stops at the second
        // item with one toast. An empty list passes, so submitting then posts an empty array.
        for (int i = 0; i < feedbackItems.size(); ++i) {
            if (feedbackItems.get(i).getRating() == 0) {
                Toast.makeText(this, "choose the rating", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showPopupMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(ctw, menuButton);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        openHomePage();
                        finish();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private JSONArray buildFeedbackJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // The remarks text is read once and copied into every object.
        String comments = remarksField.getText().toString();

        for (int i = 0; i < feedbackItems.size(); ++i) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iKey", "");
            jsonObject.put("iDumKey", -1);
            if (softKey == 1) {
                jsonObject.put("iTransKey", currentTransaction.getKey());
            } else {
                // With any soft key other than 1, every object carries iTransKey 0.
                jsonObject.put("iTransKey", 0);
            }
            jsonObject.put("iFeedbackKey", feedbackItems.get(i).getFeedbackKey());
            jsonObject.put("iWeitage", 0.00);
            jsonObject.put("iValue", feedbackItems.get(i).getRating());
            jsonObject.put("iEmpKey", SFMApp.sessionManager.getLoginEmpKey());
            jsonObject.put("iSoftKey", softKey);
            // currentTimestamp is called once per item, so two items can differ by a minute when a
            // minute boundary falls between them.
            jsonObject.put("vcLogDttm", currentTimestamp());
            jsonObject.put("vcRemarks", comments);
            jsonObject.put("vcClientCode", SFMApp.sessionManager.getClientCode());
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    private void openCallLog() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings the existing call-log screen forward so that its
        // onResume sees fromFeedback, and finish drops this screen from the back stack.
        startActivity(new Intent(this, SFMCallLogOPS.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }

    private void openHomePage() {
        startActivity(new Intent(this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.nav_menu);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.helpdeskbackicon));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        spectraIcon = (ImageView) findViewById(R.id.spectra_icon);
        spectraIcon.setImageResource(R.drawable.titlehelpdeskicon);
        menuButton = (RelativeLayout) findViewById(R.id.menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        feedList = (ListView) findViewById(R.id.feedList);
        remarksField = (EditText) findViewById(R.id.feedback_suggest);
        cancelButton = (Button) findViewById(R.id.btn_cancelfeed);
        cancelButton.setOnClickListener(this);
        updateButton = (Button) findViewById(R.id.btn_updatefeed);
        updateButton.setOnClickListener(this);

        // Lets the list keep vertical drags inside a scrolling parent; the event is passed to the
        // list by hand and true is returned so that no other handler gets it.
        feedList.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    public void setFeedbackRating(int index, int rating) {
        // The index is a position in feedbackItems, the same list handed to the adapter, so an
        // index outside the list throws IndexOutOfBoundsException.
        feedbackItems.get(index).setRating(rating);
    }

    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.btn_updatefeed:
                submitFeedback();
                break;
            case R.id.btn_cancelfeed:
                closeScreen();
                break;
        }
    }

    private void submitFeedback() {
        if (validateRatings()) {
            String feedbackURL = "https://service.helpdesk.example/api/GuestHouse/FeedBack";
            new SubmitFeedbackTask().execute(feedbackURL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading only while the flag is set keeps ratings already entered when the user comes
        // back to this screen.
        if (feedbackPending) {
            loadFeedbackDetails();
        }
    }

    class SubmitFeedbackTask extends AsyncTask<String, String, String> {
        private String requestUrl;

        @Override
        protected String doInBackground(String... params) {
            requestUrl = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(requestUrl);
            try {
                // If building the JSON fails, the empty string stays as the body and the post is
                // still sent.
                String httpPostString = "";
                try {
                    JSONArray jsonArray = buildFeedbackJson();
                    httpPostString = jsonArray.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException : ", e.toString());
                }

                httpPost.setEntity(new StringEntity(httpPostString));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler throws HttpResponseException, a ClientProtocolException,
                // for status 300 or above, so those responses end in the catch below and return
                // null.
                String response = httpClient.execute(httpPost, responseHandler);
                return response;
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolExcep : ", e.toString());
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result covers both network failure and a non-success status, and each gets
            // the same toast.
            if (result == null) {
                dismissProgress();
                Toast.makeText(SFMUpdateFeedback.this, "Feedback not updated, please try again", Toast.LENGTH_SHORT).show();
            } else {
                dismissProgress();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // The reply must be an object with a "data" array; without it getJSONArray
                    // throws and the retry toast shows.
                    JSONArray responseArray = jsonObject.getJSONArray("data");
                    if (responseArray != null) {
                        // With any other soft key, the screen stays open after a successful post.
                        if (softKey == 1) {
                            SFMCallLogOPS.fromFeedback = true;
                            openCallLog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SFMUpdateFeedback.this, "Feedback not updated, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }
    }

    private void showProgress(String progressMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(progressMessage);
        } else {
            progressDialog = ProgressDialog.show(this, "", progressMessage, true);
        }
    }

    public String currentTimestamp() {
        // Formats device local time as a two-digit day and month, a four-digit year and 24-hour
        // hours and minutes, with no seconds or zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        String currentTimestamp = simpleDateFormat.format(date);
        return currentTimestamp;
    }

    public void loadFeedbackDetails() {
        // The soft key in this query is fixed at 1 and does not follow the softKey field.
        String feedbackDetailsURL = "https://service.helpdesk.example/api/CabBooking/GetFeedBackDetails?code=" +
                SFMApp.sessionManager.getClientCode() + "&iSoftKey=1";
        new LoadFeedbackTask().execute(feedbackDetailsURL);
    }

    class LoadFeedbackTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = null;

            try {
                String url = params[0];
                HttpGet httpGet = new HttpGet(url);
                response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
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

            if (result == null) {
                dismissProgress();
                Toast.makeText(SFMUpdateFeedback.this, "Connection error", Toast.LENGTH_SHORT).show();
            } else {
                dismissProgress();
                try {
                    FeedbackItem feedbackItem;
                    // Cleared before parsing, so a JSONException partway leaves a partial list
                    // with no new adapter bound and feedbackPending still true, and the next
                    // resume tries again.
                    feedbackItems.clear();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        feedbackItem = new FeedbackItem();
                        // Every element must have all six fields, and iWeitage is read as an int:
                        // {"iFeedBackGrpKey":2,…,"iFeedBackKey":7,"iWeitage":1} becomes one item
                        // with feedback key 7 and rating still 0.
                        feedbackItem.setFeedbackGroupKey(jsonObject.getInt("iFeedBackGrpKey"));
                        feedbackItem.setFeedbackGroupName(jsonObject.getString("vcFeedbackGroupName"));
                        feedbackItem.setFeedbackGroupCaption(jsonObject.getString("vcFeedbackGroupCaption"));
                        feedbackItem.setFeedbackKey(jsonObject.getInt("iFeedBackKey"));
                        feedbackItem.setFeedbackName(jsonObject.getString("vcFeedbackName"));
                        feedbackItem.setWeightage(jsonObject.getInt("iWeitage"));
                        feedbackItems.add(feedbackItem);
                    }
                    FeedbackAdapter adapter = new FeedbackAdapter(SFMUpdateFeedback.this, feedbackItems);
                    feedList.setAdapter(adapter);
                    // Cleared only after the adapter is bound, so only a full parse stops further
                    // loads on resume.
                    feedbackPending = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException : ", e.toString());
                }
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }
    }
}
