/*
 * Loads a JSON list of named items with image URLs over Volley and shows them in a filterable
 * RecyclerView. onCreate binds the views, starts fetchDetails, and then attaches an adapter over
 * the still-empty items list. When the response arrives, each entry of its data array is appended
 * to items, and a new adapter over that same list is installed. The search box filters whichever
 * adapter is current. The comma-tokenized skills field records the last picked suggestion in
 * selectedItem, and onResume only clears the static refreshNeeded flag.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DownloadAdapter;
import app.model.DownloadItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISSDownloadDetails extends Activity implements DownloadAdapter.Callback, View.OnClickListener {
    RecyclerView recyclerView;
    DownloadAdapter adapter;
    List<DownloadItem> items = new ArrayList<>();
    final List<String> asynchronousQueue = new ArrayList<>();

    EditText searchEdit;
    MultiAutoCompleteTextView skillsView;
    ImageView backButton;
    /**
     * Static, so it is shared by every instance of this screen; onResume resets it to false
     * without reloading anything.
     */
    public static boolean refreshNeeded;
    String selectedItem;
    String tag = ISSDownloadDetails.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_search);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.searchEt);
        skillsView = (MultiAutoCompleteTextView) findViewById(R.id.skills);
        // CommaTokenizer lets the field hold several comma-separated entries and completes each
        // one independently.
        skillsView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        // The request is queued asynchronously, so items is still empty when the adapter below is
        // created.
        fetchDetails("https://demonuts.com/Demonuts/JsonTest/Tennis/json_parsing.php");


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new DownloadAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is reassigned in onResponse, so after the load this filters the adapter
                // built on the server data.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        skillsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the most recent pick is kept; earlier tokens in the field are not stored
                // here.
                selectedItem = (String) parent.getItemAtPosition(position);
                Log.d(tag, "----------------------->selected items"+selectedItem);
            }
        });
    }

    private void fetchDetails(String url) {
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(tag, "......................................>> Response " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    // getString converts a JSON boolean true to "true", so both a boolean and a
                    // string status match. Any other value leaves the list untouched, and a
                    // missing status key throws JSONException, which is caught below.
                    if (status.equals("true")) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String title = jsonObject.getString("name");
                            String url = jsonObject.getString("imgURL");
                            // Each entry must have both name and imgURL. A missing key throws
                            // JSONException, which ends the loop; items already added stay in the
                            // list, but no new adapter is installed.
                            DownloadItem item = new DownloadItem(jsonObject.getString("name"));
                            item.setName(title);
                            item.setUrl(url);
                            // Items accumulate in the shared list, so a second fetch on the same
                            // instance would append to the earlier entries.
                            items.add(item);
                        }

                        adapter = new DownloadAdapter(ISSDownloadDetails.this, items);
                        recyclerView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends getParams only as a request body for methods like POST or PUT, so
                // for this GET the empty map has no effect.
                return new Hashtable<>();
            }
        };
        // Sets a 150000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(150000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for each fetch, from the application context.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshNeeded) {
            refreshNeeded = false;
        }
    }
}
