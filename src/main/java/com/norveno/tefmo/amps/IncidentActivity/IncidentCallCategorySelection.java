/*
 * Lets the user narrow the choice to a service group, then a service, then a call category, and
 * passes the chosen category to AddNewIncident. Each step is a GET run by FetchCategoriesTask:
 * onResume loads the groups, choosing a group loads its services, and choosing a service loads its
 * categories. getRequestCode maps each URL to a code that onPostExecute uses to pick the parser.
 * The parsers fill the visible name lists and name-to-key maps, which the listeners use to turn a
 * chosen name back into its numeric key. A search box filters the category list, and tapping a
 * category writes it into AddNewIncident's static fields, switches to that screen and closes this
 * one.
 */
package com.norveno.tefmo.amps.IncidentActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentCallCategorySelection extends Activity {

    /**
     * The three name-to-key maps are filled by the load methods and never cleared, so names from
     * earlier loads stay. A name returned twice keeps the key of its last occurrence.
     */
    private HashMap<String, Integer> categoryKeys = new HashMap<String, Integer>();

    private HashMap<String, Integer> serviceGroupKeys = new HashMap<String, Integer>();

    private HashMap<String, Integer> serviceKeys = new HashMap<String, Integer>();

    private ListView categoryList;

    private ArrayList<String> serviceNames;

    private ArrayList<String> serviceGroupNames;

    private ArrayList<String> categoryNames;

    private ArrayAdapter<String> categoryAdapter;

    private EditText searchBox;

    /**
     * Keys of the current selections, placed into the service and category URLs; both start at 0,
     * the same key each placeholder entry maps to.
     */
    private int selectedServiceGroupKey = 0;
    private int selectedServiceKey = 0;


    private ProgressDialog progressDialog = null;
    private static String loadingMessage = "Loading...";

    private ImageView backButton, titleIcon;

    private Spinner serviceGroupSpinner;
    private Spinner serviceSpinner;

    private RelativeLayout menuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incident_call_category);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the groups and rebuilds the
        // chain of spinners from the top.
        fetchServiceGroups();

    }

    @Override
    protected void onDestroy() {
        // A fetch still running ends with this screen: its dialog goes before the window does.
        hideProgress();
        super.onDestroy();
    }

    private void initViews() {

        serviceGroupSpinner = (Spinner) findViewById(R.id.spin_servgrp);
        serviceSpinner = (Spinner) findViewById(R.id.spin_servcat);

        searchBox = (EditText) findViewById(R.id.search);
        categoryList = (ListView) findViewById(R.id.categoryList);

        backButton = (ImageView) findViewById(R.id.nav_menu);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.helpdeskbackicon));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        titleIcon = (ImageView) findViewById(R.id.spectra_icon);
        titleIcon.setImageResource(R.drawable.titlehelpdeskicon);

        menuLayout = (RelativeLayout) findViewById(R.id.menu);
        menuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showPopupMenu();
            }


        });

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The null check covers typing before any categories have loaded; the toast
                // appears whenever the adapter reports no rows.
                if (categoryAdapter != null) {
                    categoryAdapter.getFilter().filter(cs.toString());
                    if (categoryAdapter.getCount() < 1)
                        Toast.makeText(IncidentCallCategorySelection.this, "No category found",
                                Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        serviceGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long id) {
                // The spinner lists exactly the names loadServiceGroups put into serviceGroupKeys,
                // so the lookup finds a key. Picking the placeholder gives 0 and still fetches
                // services for group 0.
                selectedServiceGroupKey = serviceGroupKeys.get(serviceGroupSpinner
                        .getSelectedItem().toString());
                fetchServices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long id) {
                // Same lookup for services: the placeholder yields 0 and still starts a category
                // fetch for that key.
                selectedServiceKey = serviceKeys.get(serviceSpinner
                        .getSelectedItem().toString());
                fetchCategories();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // getItem reads from the adapter's filtered list, so the position matches the
                // tapped row even while a search is applied; that name is also the key into
                // categoryKeys.
                AddNewIncident.categoryText = categoryAdapter.getItem(position);
                AddNewIncident.categoryKey = categoryKeys.get(categoryAdapter.getItem(position));
                AddNewIncident.categoryText = categoryAdapter.getItem(position);
                Log.e("c_name,c_key", AddNewIncident.categoryText);
                // Static fields are the only channel to AddNewIncident here, because the intent
                // built in openAddIncident carries no extras.
                AddNewIncident.reloadLocation = false;
                openAddIncident();
                finish();
            }
        });
    }

    /**
     * For group 3 and service 7, the query starts iSerGrpKey=3&iServiceKey=7&iSoftKey=1, followed
     * by the session's employee key and client code; getRequestCode maps it to 406.
     */
    public void fetchCategories() {
        String url = "https://mobile.servicedesk.example/api/CallCategory/GetCallCategory?iSerGrpKey="
                + selectedServiceGroupKey + "&iServiceKey=" + selectedServiceKey
                + "&iSoftKey=1&iEmployeeKey=" + SFMApp.sessionManager.getEmployeeKey()
                + "&code=" + SFMApp.sessionManager.getClientCode();
        new FetchCategoriesTask().execute(url);
    }

    /**
     * Uses the same task and host as the other fetches; only the GetServiceGroup path sends the
     * reply to loadServiceGroups.
     */
    private void fetchServiceGroups() {
        String url = "https://mobile.servicedesk.example/api/CallCategory/GetServiceGroup?iSoftKey=1&iEmployeeKey="
                + SFMApp.sessionManager.getEmployeeKey()
                + "&code=" + SFMApp.sessionManager.getClientCode();
        new FetchCategoriesTask().execute(url);
    }


    /**
     * Reads the selected group key, so it must run after selectedServiceGroupKey is set, as the
     * group listener does.
     */
    private void fetchServices() {
        String url = "https://mobile.servicedesk.example/api/CallCategory/GetService?iSerGrpKey="
                + selectedServiceGroupKey
                + "&iSoftKey=1&iEmployeeKey=" + SFMApp.sessionManager.getEmployeeKey()
                + "&code=" + SFMApp.sessionManager.getClientCode();

        new FetchCategoriesTask().execute(url);
    }


    /**
     * Shared by all three fetches: the URL alone decides which parser handles the reply.
     * requestCode is set in doInBackground and read in onPostExecute, and AsyncTask makes the
     * value visible there.
     */
    class FetchCategoriesTask extends AsyncTask<String, String, String> {
        private int requestCode;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();

            try {
                String url = params[0];
                requestCode = getRequestCode(url);
                Log.e("catURL", url);
                HttpResponse response = httpClient.execute(new HttpGet(url));
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only status 200 counts; the whole body is copied into memory and decoded with
                // the platform default charset.
                if (statusCode == 200) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    return out.toString();
                } else {
                    // close the connection
                    response.getEntity().getContent().close();
                    // Any other status becomes an IOException carrying the reason phrase, so it
                    // takes the same logged, null-result path as a network failure.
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
        protected void onPostExecute(String responseString) {
            Log.e("catresponseString : ", responseString + "");
            // Null covers failed requests and non-200 replies: the dialog is hidden and no list
            // changes.
            if (responseString == null) {
                hideProgress();
                return;
            }

            // Example: a GetService URL gives 421, so loadServices runs and the dialog is hidden
            // afterwards.
            switch (requestCode) {
                case 406: {
                    // loadCategories hides the progress dialog itself
                    loadCategories(responseString);
                    return;
                }
                case 420: {
                    loadServiceGroups(responseString);
                    break;
                }
                case 421: {
                    loadServices(responseString);
                    break;
                }
                default:
                    return;
            }
            hideProgress();
        }
    }

    // 420: service groups, 421: services, 406: call categories
    private int getRequestCode(String url) {
        int requestCode = 0;
        if (url.contains("api/CallCategory/GetServiceGroup")) {
            requestCode = 420;
        } else if (url.contains("api/CallCategory/GetService")) {
            requestCode = 421;
        } else if (url.contains("api/CallCategory/GetCallCategory?")) {
            requestCode = 406;
        }
        return requestCode;
    }

    /**
     * Rebuilds the group list with a placeholder first, mapped to 0, then one entry per element in
     * reply order. A malformed reply is logged and the spinner keeps its old adapter, because
     * setAdapter comes last in the try; entries already put in the map stay.
     */
    private void loadServiceGroups(String responseString) {
        try {
            serviceGroupNames = new ArrayList<String>();
            JSONArray jsonarray = new JSONArray(responseString);

            serviceGroupNames.add("--Select service group--");
            serviceGroupKeys.put("--Select service group--", 0);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject object = jsonarray.getJSONObject(i);
                String groupName = object.getString("vcServiceGroupName");
                int groupKey = object.getInt("iServiceGroupKey");
                serviceGroupNames.add(groupName);
                serviceGroupKeys.put(groupName, groupKey);

            }
            ArrayAdapter<String> serviceGroupAdapter = new ArrayAdapter<String>(
                    this, R.layout.sfm_spinner_text, serviceGroupNames);
            serviceGroupSpinner.setAdapter(serviceGroupAdapter);

        } catch (JSONException e) {
            Log.e("JSONException ", "" + e.toString());
        }
    }

    /**
     * Same shape as loadServiceGroups, reading vcServiceName and iServiceKey and adding its own
     * placeholder.
     */
    private void loadServices(String responseString) {
        try {
            serviceNames = new ArrayList<String>();
            JSONArray jsonArray = new JSONArray(responseString);
            serviceNames.add("--Select service--");
            serviceKeys.put("--Select service--", 0);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String serviceName = object.getString("vcServiceName");
                int serviceKey = object.getInt("iServiceKey");
                serviceNames.add(serviceName);
                serviceKeys.put(serviceName, serviceKey);
            }

            ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(
                    this, R.layout.sfm_spinner_text, serviceNames);
            serviceSpinner.setAdapter(serviceAdapter);


        } catch (JSONException e) {
            Log.e("JSONException ", "" + e.toString());
        }
    }


    /**
     * REORDER_TO_FRONT brings an existing AddNewIncident forward instead of stacking a new one, so
     * that screen keeps its state.
     */
    public void openAddIncident() {
        Intent myIntent = new Intent(IncidentCallCategorySelection.this, AddNewIncident.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(myIntent);

    }


    /**
     * Unlike the spinners, this list has no placeholder row; the name is the map key and iKey its
     * value. A new adapter starts unfiltered, so text already in the search box applies only after
     * it next changes. The dialog is hidden after the try, so a malformed reply also clears it.
     */
    private void loadCategories(String responseString) {
        try {
            categoryNames = new ArrayList<String>();
            JSONArray jsonArray = new JSONArray(responseString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String categoryName = obj.getString("vcCallCategoryName");
                categoryNames.add(categoryName);
                categoryKeys.put(obj.getString("vcCallCategoryName"), obj.getInt("iKey"));

            }
            categoryAdapter = new ArrayAdapter<String>(this, R.layout.sfm_spinner_text,
                    categoryNames);
            categoryList.setAdapter(categoryAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        hideProgress();
    }

    /**
     * Reuses a dialog that is already showing by swapping its message; otherwise it opens a new
     * untitled, indeterminate one. A fetch started while another is loading therefore shares the
     * one dialog.
     */
    private void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(message);
        else
            progressDialog = ProgressDialog.show(IncidentCallCategorySelection.this,
                    "", message, true);
    }

    private void hideProgress() {
        // Each instance has its own dialog; dismissing checks it is showing so a second hide does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Only the home item acts: it brings AmpsHomePage forward and closes this screen. Every click
     * returns true, marking it as handled.
     */
    private void showPopupMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        final PopupMenu popupMenu = new PopupMenu(ctw, menuLayout);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int mainMenuId = item.getItemId();
                if (mainMenuId == R.id.home) {
                    goHome();
                    finish();
                }

                return true;
            }
        });
        popupMenu.show();
    }


    private void goHome() {
        Intent homeIntent = new Intent(IncidentCallCategorySelection.this, AmpsHomePage.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);
    }
}
