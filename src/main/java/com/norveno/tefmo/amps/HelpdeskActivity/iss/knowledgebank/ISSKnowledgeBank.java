/*
 * Shows a searchable list of knowledge-bank entries fetched from a web service and opens a detail
 * screen when a row is tapped. onResume loads only while the static needsRefresh flag is true, so
 * whatever sets that flag and policyType before this screen resumes causes one reload.
 * KnowledgeLoadTask shows the shared dialog, runs the GET off the main thread and returns the body
 * or null. It then hands the body to parseKnowledgeJson on the main thread. Parsing rebuilds the
 * static knowledgeItems list and a new PolicyAdapter, and the search box filters that adapter as
 * the text changes.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.PolicyAdapter;
import app.config.ApiUrls;
import app.model.PolicyItem;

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

public class ISSKnowledgeBank extends Activity implements View.OnClickListener {
    /**
     * Static, so a single dialog is shared by every instance of this screen; showProgress reuses
     * it while it is still showing.
     */
    private static ProgressDialog progressDialog;
    /**
     * Static; the adapter shows the same list that
     * parseKnowledgeJson fills; it is cleared on every successful load.
     */
    public static ArrayList<PolicyItem> knowledgeItems = new ArrayList<PolicyItem>();
    /**
     * Shown as the screen heading on each reload and copied into the detail and comments screens;
     * nothing in this class assigns it.
     */
    public static String policyType;
    /**
     * One-shot flag: onResume clears it before loading, so each time it is set causes one reload,
     * and resuming while it is false keeps the current list.
     */
    public static boolean needsRefresh = false;
    private static String loadingMessage = "Loading...";
    private PolicyAdapter adapter;
    private EditText searchField;
    private LinearLayout policyLayout;
    private ImageView backButton;
    private TextView policiesText;
    private ListView policyList;
    private ImageView iconImage;

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so it can be called
     * more than once per load.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Maps a request URL to its request code, -1 when unknown
    private int resolveRequestCode(final String url) {
        // Checked in order; a URL containing neither path, such as the GetKBDetails URL built by
        // loadKnowledgeBank, yields -1.
        if (url.contains("api/PolicynProcedure/GetPolicyGroup?")) {
            return 212;
        }
        if (url.contains("api/PolicynProcedure/GetPolicynProcedure?")) {
            return 211;
        }
        return -1;
    }

    /**
     * Opens the policy view of the first row the list shows.
     */
    private void openPolicyDetails() {
        if (adapter != null && adapter.getCount() > 0) {
            ISSPolicyDetails.policy = (PolicyItem) adapter.getItem(0);
            ISSPolicyDetails.selectedPolicyType = policyType;
            ISSPolicyDetails.reload = true;
        }
        // REORDER_TO_FRONT brings an existing detail activity forward instead of stacking a new
        // copy; with an empty or unset adapter, the detail fields keep their earlier values.
        startActivity(new Intent(this, ISSPolicyDetails.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void initViews() {
        this.policyList = findViewById(R.id.policy_list);
        (this.backButton = findViewById(R.id.btn_back)).setOnClickListener(this);
        this.searchField = findViewById(R.id.policy_search);
        this.policiesText = findViewById(R.id.text_policies);
        (this.policyLayout = findViewById(R.id.layout_policy)).setOnClickListener(this);
        (this.iconImage = findViewById(R.id.icon_image)).setImageResource(R.drawable.knowledgetop);
        this.searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }

            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                if (ISSKnowledgeBank.this.adapter != null) {
                    // Filtering works only once a load has created the adapter; text typed before
                    // that is not applied.
                    ISSKnowledgeBank.this.adapter.getFilter().filter(charSequence);
                }
            }

            public void afterTextChanged(final Editable editable) {
            }
        });
    }

    private void loadKnowledgeBank() {
        // The query carries a fixed client code and key value 1; policyType is not part of the
        // request.
        final String get_url = "https://mobile.service.example//api/KnowledgeBank/GetKBDetails?" + ApiUrls.codeParam + "=CLIENT029&" + ApiUrls.knowledgeBankKeyQueryParam + "=1";
        new KnowledgeLoadTask().execute(get_url);
    }

    private void parseKnowledgeJson(final String apiResponse) {
        try {
            // Cleared before parsing, so a JSONException partway through leaves the shared list
            // holding only the items parsed so far, while the previous adapter stays set.
            knowledgeItems.clear();
            final JSONArray jArray = new JSONArray(apiResponse);
            for (int i = 0; i < jArray.length(); ++i) {
                final PolicyItem item = new PolicyItem();
                final JSONObject json_data = jArray.getJSONObject(i);
                item.setKnowledgeBankKey(json_data.getInt("iKnowledgeBankKey"));
                // The title is the image name with every ".jpg" removed, e.g. "Onboarding.jpg"
                // becomes "Onboarding"; a missing key makes getString or getInt throw and ends the
                // loop.
                item.setTitle(json_data.getString("vcImageName").replace(".jpg", ""));
                item.setDocumentName(json_data.getString("vcFileName"));
                item.setDocumentUrl(json_data.getString("vcFilePath"));
                item.setImageName(json_data.getString("vcImageName"));
                item.setImageUrl(json_data.getString("vcImagePath"));
                ISSKnowledgeBank.knowledgeItems.add(item);
            }
            // A new adapter is built on each successful parse and replaces the list's previous
            // one.
            this.adapter = new PolicyAdapter(this, ISSKnowledgeBank.knowledgeItems);
            this.policyList.setAdapter(this.adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showProgress(final String message) {
        // Updates the text of a dialog already on screen rather than opening a second one;
        // otherwise it shows a new indeterminate dialog with an empty title.
        if (ISSKnowledgeBank.progressDialog != null && ISSKnowledgeBank.progressDialog.isShowing()) {
            ISSKnowledgeBank.progressDialog.setMessage(message);
        } else {
            ISSKnowledgeBank.progressDialog = ProgressDialog.show(this, "", message, true);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.layout_policy: {
                this.openPolicyDetails();
                break;
            }
            case R.id.btn_back: {
                this.onBackPressed();
                break;
            }
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.iss_policyprocedure_screen);
        this.initViews();
        this.policyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // The detail and comments screens both get the tapped item and the type through
                // their static fields before the detail screen starts; position indexes the
                // adapter's current rows.
                ISSKnowledgeDetail.knowledgeItem = (PolicyItem) adapter.getItem(position);
                ISSKnowledgeComments.selectedItem = (PolicyItem) adapter.getItem(position);
                ISSKnowledgeDetail.selectedPolicyType = ISSKnowledgeBank.policyType;
                ISSKnowledgeComments.policyType = ISSKnowledgeBank.policyType;
                ISSKnowledgeDetail.reload = true;
                ISSKnowledgeBank.this.startActivity(new Intent(ISSKnowledgeBank.this, ISSKnowledgeDetail.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });
    }

    protected void onResume() {
        super.onResume();
        if (ISSKnowledgeBank.needsRefresh) {
            ISSKnowledgeBank.needsRefresh = false;
            this.policiesText.setText(ISSKnowledgeBank.policyType);
            this.loadKnowledgeBank();
        }
    }

    /**
     * Non-static inner task, so its callbacks can reach this activity; onPreExecute and
     * onPostExecute run on the UI thread, and doInBackground runs on a worker thread.
     */
    class KnowledgeLoadTask extends AsyncTask<String, String, String> {
        protected String doInBackground(final String... params) {
            String responseString = null;
            HttpResponse response = null;
            final HttpClient httpclient = new DefaultHttpClient();
            try {
                final String url = params[0];
                Log.e("URL", url);
                ISSKnowledgeBank.this.resolveRequestCode(url);
                response = httpclient.execute(new HttpGet(url));
                final StatusLine statusLine = response.getStatusLine();
                // Only status 200 is read; any other status closes the body and throws, and the
                // catch below turns that into a null result.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // toString decodes the bytes with the platform default charset.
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
            Log.e("responseString : ", "" + response);
            ISSKnowledgeBank.this.dismissProgress();
            // A null result (network error or non-200 status) and the literal empty array "[]"
            // both show the toast and leave the previous list unchanged.
            if (response == null || response.equals("[]")) {
                Toast.makeText(ISSKnowledgeBank.this.getApplicationContext(), "No Records Found", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("Test policy details", response);
            ISSKnowledgeBank.this.parseKnowledgeJson(response);
            ISSKnowledgeBank.this.dismissProgress();
        }

        protected void onPreExecute() {
            ISSKnowledgeBank.this.showProgress(ISSKnowledgeBank.loadingMessage);
        }
    }
}
