/*
 * Lets the user pick a helpdesk call category in three steps: on each resume the service groups
 * are fetched, choosing a group fetches its services, and choosing a service fetches the call
 * categories for that group and service. Every request goes through CategoryFetchTask, which
 * classifies its URL with requestTypeFor and hands the JSON reply to the matching populate method
 * on the UI thread. Each populate method fills a name list for a spinner or the list view and a
 * name-to-key map, and the listeners read the chosen key back from that map. Tapping a category
 * stores its name and key in static fields of SFMAddNewCalls, opens that screen and closes this
 * one.
 */
package com.norveno.tefmo.amps.HelpdeskActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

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

public class SFMCallCategorySelection extends Activity {
    private ImageView backButton;
    private ImageView titleIcon;
    private static String loadingMessage = "Loading...";
    /**
     * Static, so one dialog reference is shared by every fetch task and every instance of this
     * activity.
     */
    private static ProgressDialog progressDialog;
    /**
     * Maps are keyed by display name, so two entries with the same name keep only the key parsed
     * last, while both still appear in the list.
     */
    private HashMap<String, Integer> categoryKeys = new HashMap<>();
    private HashMap<String, Integer> groupKeys = new HashMap<>();
    private HashMap<String, Integer> serviceKeys = new HashMap<>();
    private Spinner serviceGroupSpinner, serviceSpinner;
    private EditText searchField;
    private ListView categoryList;
    private ArrayAdapter<String> categoryAdapter; // to filter data on search dynamically
    private ArrayList<String> categoryNames, groupNames, serviceNames;
    /**
     * Both start at 0, the same key the placeholder entries of the spinners map to.
     */
    private int selectedGroupKey = 0;
    private int selectedServiceKey = 0;
    private RelativeLayout menuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfm_call_category_selection);
        initViews();
    }

    private void initViews() {

        serviceGroupSpinner = (Spinner) findViewById(R.id.spin_servgrp);
        serviceSpinner = (Spinner) findViewById(R.id.spin_servcat);
        searchField = (EditText) findViewById(R.id.search);
        categoryList = (ListView) findViewById(R.id.categoryList);

        backButton = (ImageView) findViewById(R.id.nav_menu);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.helpdeskbackicon));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleIcon = (ImageView) findViewById(R.id.spectra_icon);
        titleIcon.setImageResource(R.drawable.titlehelpdeskicon);

        menuLayout = (RelativeLayout) findViewById(R.id.menu);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists after the first category reply, so typing before then
                // filters nothing.
                if (categoryAdapter != null) {
                    // Filtering runs in the background, so the count is checked once it is done.
                    categoryAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            if (count < 1) {
                                Toast.makeText(SFMCallCategorySelection.this, "No category found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        serviceGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner text is looked up in groupKeys; the placeholder entry is stored
                // there with key 0, so fetchServices also runs for it, with group key 0.
                selectedGroupKey = groupKeys.get(serviceGroupSpinner.getSelectedItem().toString());
                fetchServices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The category request sends this key together with selectedGroupKey from the
                // group spinner's last selection.
                selectedServiceKey = serviceKeys.get(serviceSpinner.getSelectedItem().toString());
                fetchCallCategories();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are read from the adapter, not categoryNames, because after a search the
                // position refers to the filtered rows: with one row left, position 0 is that row,
                // whatever its index in the full list.
                SFMAddNewCalls.categoryName = categoryAdapter.getItem(position);
                SFMAddNewCalls.callCategoryKey = categoryKeys.get(categoryAdapter.getItem(position));
                // The static fields are set before the screen is started so SFMAddNewCalls finds
                // them when it comes forward.
                SFMAddNewCalls.needsReload = false;
                openAddCalls();
                SFMCallCategorySelection.this.finish();
            }
        });
    }

    private void populateCategories(String response) {
        try {
            // A new list is built for each reply, but categoryKeys is never cleared, so keys from
            // earlier replies stay and a name seen again takes its newest key.
            categoryNames = new ArrayList<>();
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String catName = object.getString("vcCallCategoryName");
                categoryNames.add(catName);
                categoryKeys.put(object.getString("vcCallCategoryName"), object.getInt("iKey"));
            }
            // A fresh adapter is unfiltered, so the new list shows every category even if the
            // search field still holds text.
            categoryAdapter = new ArrayAdapter<>(this, R.layout.sfm_spinner_text, categoryNames);
            categoryList.setAdapter(categoryAdapter);
        } catch (JSONException je) {
            // On bad JSON the list keeps the adapter it already had, and the dialog is still
            // hidden below.
            je.printStackTrace();
        }
        // onPostExecute calls hideProgress again after this; the isShowing check turns that second
        // call into a no-op.
        hideProgress();
    }

    private void populateServices(String response) {
        try {
            serviceNames = new ArrayList<>();
            JSONArray array = new JSONArray(response);
            // The placeholder goes first so position 0 of the spinner is a non-choice whose key is
            // 0.
            serviceNames.add("--Select service--");
            serviceKeys.put("--Select service--", 0);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String serviceName = object.getString("vcServiceName");
                int servKey = object.getInt("iServiceKey");
                serviceNames.add(serviceName);
                serviceKeys.put(serviceName, servKey);
            }
            ArrayAdapter<String> innerAdapter = new ArrayAdapter<>(this, R.layout.sfm_spinner_text, serviceNames);
            // Each group selection replaces the whole service list with a new adapter.
            serviceSpinner.setAdapter(innerAdapter);
        } catch (JSONException je) {
            Log.e("JSONException ", "" + je.toString());
        }
    }

    private void populateServiceGroups(String response) {
        try {
            groupNames = new ArrayList<>();
            JSONArray array = new JSONArray(response);
            groupNames.add("--Select service group--");
            groupKeys.put("--Select service group--", 0);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String groupName = object.getString("vcServiceGroupName");
                int groupKey = object.getInt("iServiceGroupKey");

                groupNames.add(groupName);
                groupKeys.put(groupName, groupKey);
            }
            ArrayAdapter<String> innerAdapter = new ArrayAdapter<>(this, R.layout.sfm_spinner_text, groupNames);
            serviceGroupSpinner.setAdapter(innerAdapter);
        } catch (JSONException je) {
            Log.e("JSONException ", "" + je.toString());
        }
    }

    private void showProgress(String message) {
        // If a dialog from another task is already showing, only its message changes, so
        // overlapping requests share one dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);

        } else {
            // Shown indeterminate with an empty title.
            progressDialog = ProgressDialog.show(this, "", message, true);
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showMenu() {
        // The wrapper applies the MyPopupMenu style to the popup, which is anchored to the menu
        // layout.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu popupMenu = new PopupMenu(wrapper, menuLayout);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the home item does anything; true is returned for every item, marking the
                // click as handled.
                if (item.getItemId() == R.id.home) {
                    SFMCallCategorySelection.this.goToHome();
                    finish();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    class CategoryFetchTask extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground from the URL and read in onPostExecute to choose which populate
         * method parses the reply.
         */
        private int requestType;

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                String url = params[0];
                requestType = requestTypeFor(url);
                // the query string carries the employee's code, so it is left out of the log
                int queryStart = url.indexOf('?');
                Log.e("catURL", queryStart < 0 ? url : url.substring(0, queryStart));
                response = httpclient.execute(new HttpGet(url));
                StatusLine statusLine = response.getStatusLine();
                // Only a 200 reply is read; any other status closes the content and throws an
                // IOException that the catch below logs, so the task returns null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // ByteArrayOutputStream.toString() decodes the body with the platform default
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
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("catresponseString : ", "" + result);
            // A null result means a network error or a non-200 reply; the dialog is hidden and no
            // list changes.
            if (result == null) {
                hideProgress();
                return;
            }
            // request types as returned by requestTypeFor
            switch (requestType) {
                case 420: {
                    populateServiceGroups(result);
                    break;
                }
                case 421: {
                    populateServices(result);
                    break;
                }
                // Category replies use the code shared with MyCallFragment, the same constant
                // requestTypeFor returns.
                case MyCallFragment.CALL_CATEGORY_CODE: {
                    populateCategories(result);
                    break;

                }
                // Any other type, including 0 for an unrecognised URL, parses nothing.
                default:
                    return;
            }
            hideProgress();
        }
    }

    /**
     * The order of the tests matters: a GetServiceGroup URL also contains "GetService", so if the
     * service test came first that URL would give 421 and its reply would go to populateServices.
     * A URL matching none of the three gives 0.
     */
    private int requestTypeFor(String url) {
        return url.contains("api/CallCategory/GetServiceGroup") ? 420
                : url.contains("api/CallCategory/GetService") ? 421
                : url.contains("api/CallCategory/GetCallCategory?") ? MyCallFragment.CALL_CATEGORY_CODE
                : 0;
    }

    private void fetchServices() {
        // Sends the group key from the last group selection; the employee key and code are read
        // from the session manager on every call.
        String getAllURL = "https://mobile.helpdesk.example/" +
                "api/CallCategory/GetService?" +
                "iSerGrpKey=" + selectedGroupKey +
                "&iSoftKey=1" +
                "&iEmployeeKey=" + SFMApp.sessionManager.getEmployeeKey() +
                "&code=" + SFMApp.sessionManager.getCode();
        CategoryFetchTask categoryFetchTask = new CategoryFetchTask();
        categoryFetchTask.execute(getAllURL);
    }

    private void fetchServiceGroups() {
        // The first request of the chain, carrying no group or service key.
        String getAllURL = "https://mobile.helpdesk.example/" +
                "api/CallCategory/GetServiceGroup?" +
                "iSoftKey=1" +
                "&iEmployeeKey=" + SFMApp.sessionManager.getEmployeeKey() +
                "&code=" + SFMApp.sessionManager.getCode();
        CategoryFetchTask categoryFetchTask = new CategoryFetchTask();
        categoryFetchTask.execute(getAllURL);
    }

    private void goToHome() {
        // REORDER_TO_FRONT brings an existing home screen forward instead of stacking a new one;
        // the caller then finishes this screen.
        startActivity(new Intent(this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen fetches the groups again and rebuilds
        // the group spinner.
        fetchServiceGroups();
    }

    public void fetchCallCategories() {
        // Carries both selected keys, so the categories depend on the group chosen before the
        // service.
        String getAllURL = "https://mobile.helpdesk.example/" +
                "api/CallCategory/GetCallCategory?" +
                "iSerGrpKey=" + selectedGroupKey +
                "&iServiceKey=" + selectedServiceKey +
                "&iSoftKey=1" +
                "&iEmployeeKey=" + SFMApp.sessionManager.getEmployeeKey() +
                "&code=" + SFMApp.sessionManager.getCode();
        CategoryFetchTask categoryFetchTask = new CategoryFetchTask();
        categoryFetchTask.execute(getAllURL);
    }

    public void openAddCalls() {
        // REORDER_TO_FRONT brings an existing SFMAddNewCalls forward; the static fields set by the
        // click listener tell it which category was picked.
        startActivity(new Intent(this, SFMAddNewCalls.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
