/*
 * Shows the comments on one knowledge-bank item and lets the user add a comment. The item and its
 * type arrive through static fields. When needsRefresh is set, onResume fills the heading texts
 * and starts CommentLoadTask, whose GET result parseComments turns into a new CommentAdapter for
 * the RecyclerView. The add button, once more than one character is typed, starts CommentPostTask.
 * That task posts a one-element JSON array built from the item key, the session employee key, the
 * typed text and the current time. When the reply reports an IsSuccess of 1, it clears the input
 * and reloads the list.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CommentAdapter;
import app.config.ApiUrls;
import app.model.CommentItem;
import app.model.PolicyItem;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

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

public class ISSKnowledgeComments extends Activity implements
        View.OnClickListener {
    private static ProgressDialog progressDialog;
    public static String policyType;
    /**
     * Must be set before onResume runs with needsRefresh true, because onResume, loadComments and
     * buildCommentPayload all dereference it.
     */
    public static PolicyItem selectedItem;
    /**
     * One-shot flag: onResume clears it before reloading, so coming back to the screen later keeps
     * the current comments.
     */
    public static boolean needsRefresh;
    private ImageView backButton;
    private ImageView iconImage;
    private EditText commentInput;
    private Button addCommentButton;
    private TextView typeText;
    private TextView headingText;
    private TextView detailText;
    private RecyclerView commentList;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * parseComments replaces this list object rather than refilling it, so after a load the field
     * and the adapter hold the same list.
     */
    ArrayList<CommentItem> comments;
    public CommentAdapter commentAdapter;

    public ISSKnowledgeComments() {
        comments = new ArrayList<CommentItem>();
    }

    private void submitComment() {
        // The host comes from ApiUrls.baseUrl here, whereas loadComments builds its URL with a
        // fixed host.
        String post_url = ApiUrls.baseUrl + "api/KnowledgeBank/UpdateComments";
        new CommentPostTask()
                .execute(post_url);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a one-element array for the UpdateComments URL; any other URL yields an empty array.
     * The client code is a fixed value; the employee key is the signed-in employee's.
     */
    private JSONArray buildCommentPayload(final String url) {
        // Created outside the try, so if a put throws, the object is never added and an empty
        // array is returned and posted.
        final JSONArray commentPayload = new JSONArray();
        try {
            if (url.contains("api/KnowledgeBank/UpdateComments")) {
                JSONObject jsonObject = new JSONObject();
                // Key names come from ApiUrls, the same names parseComments reads back from the
                // comment list.
                jsonObject.put(ApiUrls.knowledgeBankKeyParam, ISSKnowledgeComments.selectedItem.getKnowledgeBankKey());
                jsonObject.put(ApiUrls.employeeKeyParam, SFMApp.sessionManager.getEmpKey());
                jsonObject.put(ApiUrls.commentsParam, this.commentInput.getText().toString());
                // Local device time, formatted dd/MM/yyyy HH:mm by currentDateString.
                jsonObject.put(ApiUrls.commentDateParam, currentDateString());
                jsonObject.put(ApiUrls.clientCodeParam, "CLIENT029");
                commentPayload.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentPayload;
    }

    // Request code 423 marks a comment update
    private int resolveCommentRequestCode(final String url) {
        // Any other URL yields 0, which matches no case in CommentPostTask.onPostExecute, so its
        // reply would be ignored.
        if (url.contains("api/KnowledgeBank/UpdateComments")) {
            return 423;
        }
        return 0;
    }

    private void initViews() {
        (this.backButton = findViewById(R.id.btn_back)).setOnClickListener(this);
        (this.iconImage = findViewById(R.id.icon_image)).setImageResource(R.drawable.knowledgetop);
        this.commentInput = findViewById(R.id.edit_comment);
        (this.addCommentButton = findViewById(R.id.btn__add_comments)).setOnClickListener(this);
        (this.commentList = (RecyclerView) findViewById(R.id.comment_list)).setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.commentList.setLayoutManager(this.layoutManager);
        this.typeText = findViewById(R.id.policy_type);
        this.headingText = findViewById(R.id.policy_heading);
        this.detailText = findViewById(R.id.policy_detail);
    }

    private void loadComments() {
        // The selected item's key is the query value, e.g. key 42 ends the URL with "=42".
        final String get_url = "https://mobile.service.example/api/KnowledgeBank/GetKnowledgeBankComment?" + ApiUrls.codeParam + "=CLIENT029&" + ApiUrls.knowledgeBankKeyQueryParam + "=" + ISSKnowledgeComments.selectedItem.getKnowledgeBankKey();
        new CommentLoadTask().execute(get_url);
    }

    /**
     * The whole new list is built before any field is touched, so a JSONException from any entry
     * propagates and leaves the previous comments and adapter in place.
     */
    private void parseComments(final String apiResponse) throws JSONException {
        final ArrayList<CommentItem> commentItems = new ArrayList<CommentItem>();
        final JSONArray jArray = new JSONArray(apiResponse);
        for (int i = 0; i < jArray.length(); ++i) {
            final JSONObject json_data = jArray.getJSONObject(i);
            final CommentItem item = new CommentItem();
            item.setKnowledgeBankKey(json_data.getInt(ApiUrls.knowledgeBankKeyParam));
            item.setEmployeeKey(json_data.getInt(ApiUrls.employeeKeyParam));
            item.setEmployeeName(json_data.getString(ApiUrls.employeeParam));
            item.setCommentDate(json_data.getString(ApiUrls.commentDateParam));
            item.setComment(json_data.getString(ApiUrls.commentsParam));
            commentItems.add(item);
        }
        // Clears the old list object, which the old adapter still refers to, then points the field
        // at the new list that the new adapter shows.
        this.comments.clear();
        this.comments = commentItems;
        this.commentAdapter = new CommentAdapter(this, commentItems);
        this.commentList.setAdapter(this.commentAdapter);
    }

    public String currentDateString() {
        final Calendar c = Calendar.getInstance();
        // Formats in the device's default time zone and locale, since neither is set.
        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        final String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                this.finish();
                break;
            }
            case R.id.btn__add_comments: {
                // Rejects empty and single-character input: "a" shows the toast, while "ok" is
                // posted.
                if (this.commentInput.getText().length() <= 1) {
                    Toast.makeText(this, "Enter the comment", Toast.LENGTH_SHORT).show();
                    break;
                }
                this.submitComment();
                break;
            }
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.iss_knowledge_comment);
        this.initViews();
    }

    protected void onResume() {
        super.onResume();
        if (ISSKnowledgeComments.needsRefresh) {
            ISSKnowledgeComments.needsRefresh = false;
            this.headingText.setText(ISSKnowledgeComments.selectedItem.getTitle());
            this.typeText.setText(ISSKnowledgeComments.policyType);
            // Strips ".jpg" in the same way the list screen builds titles, e.g. an image named
            // "Guide.jpg" shows "This is about Guide".
            this.detailText.setText("This is about " + ISSKnowledgeComments.selectedItem.getImageName().replace(".jpg", ""));
            this.loadComments();
        }
    }

    /**
     * requestCode is set in doInBackground and read in onPostExecute; AsyncTask runs these in that
     * order and makes the worker thread's writes visible to the UI thread.
     */
    class CommentPostTask extends AsyncTask<String, String, String> {
        private String postUrl;
        private int requestCode;

        protected String doInBackground(final String... params) {
            this.postUrl = params[0];
            Log.e("commentUpdatepostUrl : ", this.postUrl);
            this.requestCode = ISSKnowledgeComments.this.resolveCommentRequestCode(this.postUrl);
            final HttpClient httpClient = new DefaultHttpClient();
            final HttpPost httpPost = new HttpPost(this.postUrl);
            try {
                final String jsonString = ISSKnowledgeComments.this.buildCommentPayload(this.postUrl).toString();
                Log.e("jsonString : ", jsonString);
                // UTF-8, so comment text outside Latin-1 reaches the server unchanged.
                final StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                final ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body for a status below 300 and otherwise
                // throws HttpResponseException, a ClientProtocolException, so such a reply reaches
                // onPostExecute as null.
                return httpClient.execute(httpPost, responseHandler);
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolExcep : ", e.toString());
                return null;
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
                return null;
            }
        }

        protected void onPostExecute(final String response) {
            Log.e("commentUpdateresponse", " : " + response);
            try {
                if (response != null) {
                    // The "data" value, read as a string and parsed again, must hold a JSON array;
                    // only its first element is used, and an empty array throws JSONException,
                    // which is only logged.
                    final JSONObject json_data = new JSONObject(response);
                    final JSONArray jArray = new JSONArray(json_data.getString("data"));
                    final JSONObject jsonData = jArray.getJSONObject(0);
                    switch (this.requestCode) {
                        case 423: {
                            // An IsSuccess of 1 is success: the input is cleared and the list
                            // reloads.
                            if (jsonData.getInt("IsSuccess") == 1) {
                                ISSKnowledgeComments.this.commentInput.setText("");
                                ISSKnowledgeComments.this.loadComments();
                                break;
                            } else {
                                Toast.makeText(ISSKnowledgeComments.this, "Cannot Comment this Article now", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                } else {
                    Toast.makeText(ISSKnowledgeComments.this, "Failed to Comment this Article", Toast.LENGTH_SHORT).show();
                    ISSKnowledgeComments.this.dismissProgress();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same GET pattern as the list screen: the body on status 200, null on any failure;
     * onPreExecute shows no dialog.
     */
    class CommentLoadTask extends AsyncTask<String, String, String> {
        protected String doInBackground(final String... params) {
            String responseString = null;
            HttpResponse response = null;
            final HttpClient httpclient = new DefaultHttpClient();
            try {
                final String url = params[0];
                Log.e("loadcommentURL", url);
                response = httpclient.execute(new HttpGet(url));
                final StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException ex) {
                // a failed request yields a null response
            }
            return responseString;
        }

        protected void onPostExecute(final String response) {
            Log.e("loadCommentResponse : ", "" + response);
            // A null result is ignored without a message and the current comments stay; a parse
            // failure is only logged.
            if (response != null) {
                try {
                    ISSKnowledgeComments.this.parseComments(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ISSKnowledgeComments.this.dismissProgress();
                    Log.e("JSONException : ", e.toString());
                }
            }
            ISSKnowledgeComments.this.dismissProgress();
        }

        protected void onPreExecute() {
        }
    }
}
