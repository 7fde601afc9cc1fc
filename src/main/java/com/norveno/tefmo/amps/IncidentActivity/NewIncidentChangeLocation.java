/*
 * Lets the user pick a new incident location through five chained spinners (site, building, floor,
 * wing, location), each filled from a web API, and hands the chosen keys and names back to
 * AddNewIncident. Loading starts with the site list for the employee's city. Each spinner's
 * selection listener stores the chosen row's key in currentKey and requests the next level, and
 * ApiRequestTask fills that spinner and preselects the employee's saved value. That preselection
 * drives the next listener, so the chain cascades until a level has no saved match. Lists are
 * cached in SFMApp.prefs, which fetchKey reads back, while list-index-to-key maps are kept in
 * static fields that saveLocation reads when the button is pressed.
 */
package com.norveno.tefmo.amps.IncidentActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is shared by the listeners, the async task and saveLocation: every spinner puts a
 * placeholder at position 0, so a real row at spinner position p matches JSON index p - 1.
 */
public class NewIncidentChangeLocation extends Activity {

    private ImageView titleIcon,navMenuIcon;

    private RelativeLayout menuLayout;

    private Spinner siteSpinner,buildingSpinner,floorSpinner, wingSpinner,locationSpinner;

    private Button setLocationButton;

    /**
     * Written by every spinner listener just before it calls the matching load method, which puts
     * this value into the request URL; the two must stay in that order.
     */
    private int currentKey;

    /**
     * The initializer applies only to locationHasItems, so the other four start false until their
     * list first loads; onPostExecute sets each to whether its list had any rows beyond the
     * placeholder.
     */
    boolean siteHasItems, buildingHasItems, floorHasItems, wingHasItems, locationHasItems = true;

    // Progress Dialog
    private static ProgressDialog progressDialog;

    private static String loadingMessage = "Loading...";

    /**
     * Each map holds JSON array index to iKey for one level. They are static, so they outlive the
     * activity, and they are never cleared: a new list overwrites indexes 0..n-1 and leaves any
     * higher entries from a longer earlier list.
     */
    private static HashMap<Integer, Integer> siteKeys = new HashMap<Integer, Integer>();

    private static HashMap<Integer, Integer> buildingKeys = new HashMap<Integer, Integer>();

    private static HashMap<Integer, Integer> floorKeys = new HashMap<Integer, Integer>();

    /**
     * Filled from the Flat response that feeds locationSpinner, so saveLocation reads the location
     * spinner's key from here.
     */
    private static HashMap<Integer, Integer> flatKeys = new HashMap<Integer, Integer>();

    private static HashMap<Integer, Integer> wingKeys = new HashMap<Integer, Integer>();

    private static HashMap<Integer, Integer> roomKeys = new HashMap<Integer, Integer>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.incident_call_location_change);

        bindViews();

    }

    /**
     * Looks up the views and attaches listeners before calling loadSites, so that the site list
     * arriving later already finds its listener in place.
     */
    private void bindViews() {

        RadioGroup locationRadioGroup = (RadioGroup) findViewById(R.id.locationGroup);

        siteSpinner = (Spinner) findViewById(R.id.site);
        buildingSpinner = (Spinner) findViewById(R.id.building);
        floorSpinner = (Spinner) findViewById(R.id.floor);
        wingSpinner = (Spinner) findViewById(R.id.wing);
        navMenuIcon = (ImageView) findViewById(R.id.nav_menu);


        navMenuIcon.setImageDrawable(getResources().getDrawable(R.drawable.helpdeskbackicon));
        // The navigation icon is reused as a back button here.
        navMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
           public void onClick(View v) {

                  onBackPressed();
           }
       });

        locationSpinner = (Spinner) findViewById(R.id.location);


        setLocationButton = (Button) findViewById(R.id.setLocation);
        menuLayout = (RelativeLayout) findViewById(R.id.menu);

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();

            }
        });

        setLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLocation();
            }
        });

        titleIcon = (ImageView) findViewById(R.id.spectra_icon);
        titleIcon.setImageResource(R.drawable.titlehelpdeskicon);

        siteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                // For the placeholder row the index becomes -1; JSONArray rejects it with a
                // JSONException that fetchKey catches, so currentKey becomes 0 and no request is
                // sent.
                currentKey = fetchKey(position - 1, "iSiteKey");

                Log.e("siteikey", String.valueOf(currentKey));

                // Choosing the placeholder moves the lower spinners back to their placeholders
                // instead of loading; their adapters keep the old lists.
                if (position > 0){
                    loadBuildings();
                }else {
                    buildingSpinner.setSelection(0);
                    floorSpinner.setSelection(0);
                    wingSpinner.setSelection(0);
                    locationSpinner.setSelection(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern one level down: the building key, read from the cached building list,
        // drives the floor request.
        buildingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                currentKey = fetchKey(position - 1, "iBuildingKey");
                Log.e("buildingikey", String.valueOf(currentKey));

                if (position > 0){
                    loadFloors();
                }else {
                    floorSpinner.setSelection(0);
                    wingSpinner.setSelection(0);
                    locationSpinner.setSelection(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                currentKey = fetchKey(position - 1, "iFloorKey");
                Log.e("floorikey", String.valueOf(currentKey));

                if (position > 0){
                    loadWings();
                }else {
                    wingSpinner.setSelection(0);
                    locationSpinner.setSelection(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        wingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                currentKey = fetchKey(position - 1, "iWingKey");
                Log.e("wingikey", String.valueOf(currentKey));

                // Only a real wing row loads the flat list; choosing the wing placeholder leaves
                // the location spinner as it was.
                if (position > 0){
                    loadFlats();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                currentKey = fetchKey(position - 1, "iWingKey");
                Log.e("locationikey", String.valueOf(currentKey));

                if (locationHasItems) {

                    locationHasItems = false;

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts the cascade; the site request uses the city key taken from the saved employee
        // location.
        loadSites();

    }

    /**
     * Disables and dims the spinners above the user's location level, so a level-2 user can change
     * only floor, wing and location. It runs after every list load, so it sees whichever spinners
     * are filled at that point. Level 0 locks nothing and values above 4 match no branch.
     */
    private void lockByLevel() {

        // The stored level must be numeric text; Integer.parseInt throws NumberFormatException
        // otherwise, and nothing here catches it.
        int userLevel = Integer.parseInt(SFMApp.prefs.getLocationLevel());

        if (userLevel == 0) {

        } else if (userLevel == 1) {

            if (lockLowerLevels()) {

            } else {

                siteSpinner.setEnabled(false);
                siteSpinner.setAlpha(0.5f);
            }

        } else if (userLevel == 2) {

            if (lockLowerLevels()) {

            } else {

                siteSpinner.setEnabled(false);
                buildingSpinner.setEnabled(false);

                siteSpinner.setAlpha(0.5f);
                buildingSpinner.setAlpha(0.5f);
            }

        } else if (userLevel == 3) {

            if (lockLowerLevels()) {

            } else {

                siteSpinner.setEnabled(false);
                buildingSpinner.setEnabled(false);
                floorSpinner.setEnabled(false);

                siteSpinner.setAlpha(0.5f);
                buildingSpinner.setAlpha(0.5f);
                floorSpinner.setAlpha(0.5f);
            }

        } else if (userLevel == 4) {

            if (lockLowerLevels()) {

            } else {

                siteSpinner.setEnabled(false);
                buildingSpinner.setEnabled(false);
                floorSpinner.setEnabled(false);
                wingSpinner.setEnabled(false);

                siteSpinner.setAlpha(0.5f);
                buildingSpinner.setAlpha(0.5f);
                floorSpinner.setAlpha(0.5f);
                wingSpinner.setAlpha(0.5f);
            }

        }
    }

    /**
     * Checks how far the cascade has got and returns true while any of building, floor or wing is
     * still on its placeholder. On the way it disables site once building is pending, and site
     * plus building once floor is pending. A true result makes lockByLevel skip its own locking;
     * false means all four levels are chosen.
     */
    private boolean lockLowerLevels() {

        if (buildingSpinner.getSelectedItemPosition() == 0) {

            siteSpinner.setAlpha(0.5f);
            siteSpinner.setEnabled(false);

            return true;

        } else if (floorSpinner.getSelectedItemPosition() == 0) {

            siteSpinner.setAlpha(0.5f);
            siteSpinner.setEnabled(false);

            buildingSpinner.setEnabled(false);
            buildingSpinner.setAlpha(0.5f);

            return true;

        }
        else if (wingSpinner.getSelectedItemPosition() == 0) {

            // A pending wing locks nothing here, but it still holds back lockByLevel's locking.
            return true;

        }

        return false;
    }


    /**
     * Turns a spinner index into a key by parsing the list cached in prefs by the last load of
     * that level, not the static maps. For example, position 2 reads the iKey of the third cached
     * object. A bad index, bad JSON or an unmatched keyName returns 0, because the array stays
     * empty and getJSONObject throws.
     */
    private int fetchKey(int position, String keyName) {

        JSONArray array = new JSONArray();

        int iKey = 0;

        try {

            // A city list is looked up when asked for, although this screen only requests the
            // levels from site down.
            if (keyName.equals("iCityKey")) {

                array = new JSONArray(SFMApp.prefs.getCityList());

            } else if (keyName.equals("iSiteKey")) {

                array = new JSONArray(SFMApp.prefs.getSiteList());

            } else if (keyName.equals("iBuildingKey")) {

                array = new JSONArray(SFMApp.prefs.getBuildingList());

            } else if (keyName.equals("iFloorKey")) {

                array = new JSONArray(SFMApp.prefs.getFloorList());

            } else if (keyName.equals("iWingKey")) {

                array = new JSONArray(SFMApp.prefs.getWingList());

            } else if (keyName.equals("iFlatKey")) {

                array = new JSONArray(SFMApp.prefs.getFlatList());

            }

            // Any JSONException from parsing or from a missing iKey skips this line, so the method
            // returns 0.
            iKey = array.getJSONObject(position).getInt("iKey");
            Log.e("iKey", String.valueOf(iKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return iKey;

    }

    private void loadSites() {

        // fetchCityKey returns -1 when no employee location is saved, and the request is then sent
        // with iCityKey=-1.
        String URL = "https://mobile.helpdesk.example/api/Site?iCityKey=" + fetchCityKey() + "&code=" + SFMApp.prefs.getCode();

        new ApiRequestTask().execute(URL);

    }

    /**
     * Reads currentKey, which the site listener set just before this call.
     */
    private void loadBuildings() {

        String URL = "https://mobile.helpdesk.example/api/Building?iSiteKey=" + currentKey + "&code=" + SFMApp.prefs.getCode();

        new ApiRequestTask().execute(URL);

    }

    private void loadFloors() {

        String URL = "https://mobile.helpdesk.example/api/Floor?iBuildingKey=" + currentKey + "&code=" + SFMApp.prefs.getCode();

        new ApiRequestTask().execute(URL);

    }

    private void loadWings() {

        String URL = "https://mobile.helpdesk.example/api/Wing?iFloorKey=" + currentKey + "&code=" + SFMApp.prefs.getCode();

        new ApiRequestTask().execute(URL);

    }

    private void loadFlats() {

        String URL = "https://mobile.helpdesk.example/api/Flat?iWingKey=" + currentKey + "&code=" + SFMApp.prefs.getCode();

        new ApiRequestTask().execute(URL);

    }

    /**
     * Fetches one URL off the main thread and fills the spinner for that URL's level. The level is
     * chosen from the URL through resultCodeFor, not from the response body.
     */
    class ApiRequestTask extends AsyncTask<String, String, String> {

        /**
         * An internal level code from resultCodeFor, not an HTTP status. It is set in
         * doInBackground and read in onPostExecute of the same task.
         */
        private int resultCode;

        @Override
        protected void onPreExecute() {

            // Several tasks can run at once, one per cascade step; they share the single static
            // dialog.
            showProgress(loadingMessage);

        }

        @Override
        protected String doInBackground(String... uri) {

            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse response;

            String responseString = null;

            try {

                String URL = uri[0];
                // Worked out before the request, so a failed request still leaves a code, but
                // onPostExecute ignores it when the body is null.
                resultCode = resultCodeFor(URL);
                Log.e("locationresponseURL", URL);
                response = httpclient.execute(new HttpGet(URL));
                StatusLine statusLine = response.getStatusLine();

                // Only HTTP 200 yields a body; for example, a 404 or 500 leaves responseString
                // null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    response.getEntity().writeTo(out);

                    out.close();

                    responseString = out.toString();

                } else {

                    //Closes the connection.

                    response.getEntity().getContent().close();

                    // This IOException, like any network IOException, is swallowed by the catch
                    // below, so every failure shows up only as a null result.
                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (IOException e) {

            }

            // Null when the request failed or was not 200, otherwise the full body as text.
            return responseString;

        }

        @Override
        protected void onPostExecute(String apiResponse) {

            Log.e("locationresponse : ", "" + apiResponse);
            dismissProgress();

            // The dialog is already dismissed, so a failed load just leaves the spinner as it was,
            // with no message shown.
            if (apiResponse == null) {

                return;

            } else {

                try {

                    // Codes 412 to 415 and 417 each rebuild one spinner by the same steps: cache
                    // the raw JSON, add a placeholder, list each object's name in array order,
                    // record index to iKey, set the adapter, apply the level lock, then preselect
                    // the saved value.
                    if (resultCode == 412) {

                        ArrayList<String> sites = new ArrayList<>();

                        SFMApp.prefs.setSiteList(apiResponse);

                        // The placeholder takes position 0, which is why every lookup elsewhere
                        // subtracts 1 from the spinner position.
                        sites.add("-- Select Site --");
                        JSONArray jsonArray = new JSONArray(apiResponse);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            sites.add(jsonObj.getString("vcSiteName"));

                            // Uses the JSON index i, while the name sits at spinner position i +
                            // 1.
                            siteKeys.put(i, jsonObj.getInt("iKey"));

                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(NewIncidentChangeLocation.this, R.layout.sfm_spinner_text, sites);

                        // For example, an empty array leaves only the placeholder, size 1, so the
                        // flag becomes false.
                        if (sites.size() > 1) {

                            siteHasItems = true;

                        } else {

                            siteHasItems = false;

                        }
                        siteSpinner.setAdapter(adapter);

                        // Runs after setAdapter so lockLowerLevels reads this spinner's fresh
                        // placeholder position.
                        lockByLevel();

                        // Preselecting the saved site triggers the site listener, which requests
                        // buildings, so a saved location reloads every level in turn.
                        selectSavedItem("site");

                    } else if (resultCode == 413) {

                        ArrayList<String> buildings = new ArrayList<>();

                        SFMApp.prefs.setBuildingList(apiResponse);

                        buildings.add("-- Select Building --");
                        JSONArray jsonArray = new JSONArray(apiResponse);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            buildings.add(jsonObj.getString("vcBuildingName"));

                            buildingKeys.put(i, jsonObj.getInt("iKey"));

                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(NewIncidentChangeLocation.this, R.layout.sfm_spinner_text, buildings);

                        if (buildings.size() > 1) {

                            buildingHasItems = true;

                        } else {

                            buildingHasItems = false;

                        }
                        buildingSpinner.setAdapter(adapter);

                        lockByLevel();

                        selectSavedItem("building");

                    } else if (resultCode == 414) {

                        ArrayList<String> floors = new ArrayList<>();

                        SFMApp.prefs.setFloorList(apiResponse);

                        floors.add("-- Select Floor --");
                        JSONArray jsonArray = new JSONArray(apiResponse);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            floors.add(jsonObj.getString("vcFloorName"));

                            floorKeys.put(i, jsonObj.getInt("iKey"));

                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(NewIncidentChangeLocation.this, R.layout.sfm_spinner_text, floors);

                        if (floors.size() > 1) {

                            floorHasItems = true;

                        } else {

                            floorHasItems = false;

                        }
                        floorSpinner.setAdapter(adapter);

                        lockByLevel();

                        selectSavedItem("floor");

                    } else if (resultCode == 415) {

                        ArrayList<String> wings = new ArrayList<>();

                        SFMApp.prefs.setWingList(apiResponse);

                        wings.add("-- Select Wing --");
                        JSONArray jsonArray = new JSONArray(apiResponse);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            wings.add(jsonObj.getString("vcWingName"));

                            wingKeys.put(i, jsonObj.getInt("iKey"));

                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(NewIncidentChangeLocation.this, R.layout.sfm_spinner_text, wings);

                        if (wings.size() > 1) {

                            wingHasItems = true;

                        } else {

                            wingHasItems = false;

                        }
                        wingSpinner.setAdapter(adapter);

                        lockByLevel();

                        selectSavedItem("wing");

                    } else if (resultCode == 416) {

                        ArrayList<String> rooms = new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(apiResponse);

                        rooms.add("-- Select Room --");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            rooms.add(jsonObj.getString("vcRoomName"));

                            roomKeys.put(i, jsonObj.getInt("iKey"));

                        }

                        new ArrayAdapter<>(NewIncidentChangeLocation.this, R.layout.sfm_spinner_text, rooms);

                    } else if (resultCode == 417) {

                        // The Flat response fills the spinner labelled as location, and its
                        // placeholder reads Select Location.
                        ArrayList<String> flats= new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(apiResponse);

                        flats.add("-- Select Location --");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            flats.add(jsonObj.getString("vcFlatName"));

                            flatKeys.put(i, jsonObj.getInt("iKey"));

                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(NewIncidentChangeLocation.this, R.layout.sfm_spinner_text, flats);

                        if (flats.size() > 1) {

                            locationHasItems = true;

                        } else {

                            locationHasItems = false;

                        }

                        // Unlike the other levels, the raw flat JSON is not cached in prefs, so
                        // fetchKey has no fresh list for this spinner.
                        locationSpinner.setAdapter(adapter);

                        lockByLevel();

                        selectSavedItem("location");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Maps a request URL to its level code by substring test, checked in this order. A URL that
     * matches no pattern gets -1, and onPostExecute handles no branch for it. Codes 418 and 421
     * have no branch in onPostExecute either.
     */
    private int resultCodeFor(String url) {

        int resultCode = -1;

        if (url.contains("api/Building?iSiteKey")) {

            resultCode = 413;

        } else if (url.contains("api/Flat?iWingKey")) {

            resultCode = 417;

        } else if (url.contains("api/Floor?iBuildingKey")) {

            resultCode = 414;

        } else if (url.contains("api/Room?iFlatKey")) {

            resultCode = 416;

        } else if (url.contains("api/Site?iCityKey")) {

            resultCode = 412;

        } else if (url.contains("api/Wing?iFloorKey")) {

            resultCode = 415;

        } else if (url.contains("api/EmpLocation?iEmpKey")) {

            resultCode = 418;

        } else if (url.contains("api/City?iCityFlg")) {

            resultCode = 421;

        }

        return resultCode;

    }

    /**
     * When a dialog is already showing, for example while an earlier step is still loading, only
     * its message is changed, so overlapping requests never stack dialogs.
     */
    private void showProgress(String message) {

        // The static field can still point to a dialog from an earlier instance; isShowing filters
        // out one that has already been closed.
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.setMessage(message);

        } else {

            progressDialog = ProgressDialog.show(NewIncidentChangeLocation.this, "", message, true);

        }

    }

    /**
     * The first task to finish closes the shared dialog, even if another task is still running.
     */
    private void dismissProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();

        }

    }

    /**
     * Selects, in the spinner named by spinnerType, the row whose text equals the first saved
     * employee location's name for that level. A missing name key or unparsable JSON is logged and
     * nothing is selected. An empty location array or an unknown type also leaves the selection
     * alone.
     */
    private void selectSavedItem(String spinnerType) {

        try {

            JSONArray locationArray = new JSONArray(SFMApp.prefs.getEmployeeLocation());

            JSONObject object;

            int spinnerPosition = 0;

            // Only the first object of the saved location array is ever used.
            if (locationArray.length() > 0) {

                object = locationArray.getJSONObject(0);

                Spinner activeSpinner;

                if (spinnerType.equals("site")) {

                    activeSpinner = siteSpinner;

                    spinnerPosition = findPosition(activeSpinner, object.getString("vcSiteName"));

                } else if (spinnerType.equals("building")) {

                    activeSpinner = buildingSpinner;

                    spinnerPosition = findPosition(activeSpinner, object.getString("vcBuildingName"));

                } else if (spinnerType.equals("floor")) {

                    activeSpinner = floorSpinner;

                    spinnerPosition = findPosition(activeSpinner, object.getString("vcFloorName"));

                } else if (spinnerType.equals("wing")) {

                    activeSpinner = wingSpinner;

                    spinnerPosition = findPosition(activeSpinner, object.getString("vcWingName"));

                } else if (spinnerType.equals("location")) {

                    activeSpinner = locationSpinner;

                    spinnerPosition = findPosition(activeSpinner, object.getString("vcLocName"));

                }

                else {

                    return;
                }

                // findPosition gives 0 when no row matches, so an unmatched name selects the
                // placeholder and stops the cascade there.
                activeSpinner.setSelection(spinnerPosition);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*method used by popupmenu to show items*/
    private void showMenu() {

        /*referencing style for popupmenu & assign that style to popupmenu view*/
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu popupMenu = new PopupMenu(ctw, menuLayout);

        /*inflating menu items and add clicklistener to handle menu options over top of right menu layout*/
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                /*click listener to select menu options and redirect to particular page with respect to menu name*/
                int menuId = item.getItemId();

                if (menuId == R.id.home) {

                    /*redirected to home page and finish current activity*/
                    openHomePage();
                    finish();
                }

                return true;
            }
        });
        /*display popupmenu*/
        popupMenu.show();
    }

    private void openHomePage(){

        // REORDER_TO_FRONT brings an existing home screen forward instead of stacking a new one.
        Intent intent = new Intent(this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);

    }

    /**
     * Copies the chosen keys and names into static fields on AddNewIncident, builds a
     * comma-separated location text, then returns to that screen and closes this one.
     */
    private void saveLocation() {

        if (!isLocationSelected()) {

            Toast.makeText(this, "Select correct location", Toast.LENGTH_SHORT).show();

            return;

        }

        // Each key is read at spinner position minus one; for example, building position 3 reads
        // buildingKeys.get(2), the iKey of the third building object.
        AddNewIncident.siteKey = siteKeys.get(siteSpinner.getSelectedItemPosition() - 1);
        AddNewIncident.buildingKey = buildingKeys.get(buildingSpinner.getSelectedItemPosition() - 1);
        AddNewIncident.floorKey = floorKeys.get(floorSpinner.getSelectedItemPosition() - 1);
        AddNewIncident.flatKey = flatKeys.get(locationSpinner.getSelectedItemPosition() - 1);
        AddNewIncident.wingKey = wingKeys.get(wingSpinner.getSelectedItemPosition() - 1);

        AddNewIncident.siteName = siteSpinner.getSelectedItem().toString();
        AddNewIncident.buildingName = buildingSpinner.getSelectedItem().toString();
        AddNewIncident.floorName = floorSpinner.getSelectedItem().toString();
        AddNewIncident.locationName = locationSpinner.getSelectedItem().toString();
        AddNewIncident.wingName = wingSpinner.getSelectedItem().toString();
        AddNewIncident.reloadLocation = false;
        AddNewIncident.locationText = "";

        // A level whose name equals a level already in the text is not added again. A name that is
        // only part of an earlier one, such as a building "A" after a site "Tower A", is added.
        if(!"".contains(siteSpinner.getSelectedItem().toString())) {

            // Only an empty site name is left out here; otherwise the site name starts the text
            // and the lower levels are appended after it. For example, North, B1, Floor 2, East,
            // 204.
            AddNewIncident.locationText = siteSpinner.getSelectedItem().toString();
        }

        if(!Arrays.asList(AddNewIncident.locationText.split(", ")).contains(buildingSpinner.getSelectedItem().toString())) {

            AddNewIncident.locationText += ", "+buildingSpinner.getSelectedItem().toString();
        }
        if(!Arrays.asList(AddNewIncident.locationText.split(", ")).contains(floorSpinner.getSelectedItem().toString())) {

            AddNewIncident.locationText +=  ", "+floorSpinner.getSelectedItem().toString();
        }
        if(!Arrays.asList(AddNewIncident.locationText.split(", ")).contains(wingSpinner.getSelectedItem().toString())) {

            AddNewIncident.locationText +=  ", "+wingSpinner.getSelectedItem().toString();
        }
        if(!Arrays.asList(AddNewIncident.locationText.split(", ")).contains(locationSpinner.getSelectedItem().toString())) {

            AddNewIncident.locationText +=  ", "+locationSpinner.getSelectedItem().toString();
        }


        // The message is shown before the screen switches; finish then takes this activity off the
        // back stack.
        Toast.makeText(this, "Location changed successfully", Toast.LENGTH_SHORT).show();

        openAddIncident();
        finish();

    }

    private void openAddIncident(){

        Intent intent = new Intent(this, AddNewIncident.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);

    }

    /**
     * All five spinners must be past their placeholder; the first one still at position 0 makes
     * the result false.
     */
    private boolean isLocationSelected() {

        if (siteSpinner.getSelectedItemPosition() == 0) {

            return false;

        } else if (buildingSpinner.getSelectedItemPosition() == 0) {

            return false;

        } else if (floorSpinner.getSelectedItemPosition() == 0) {

            return false;

        } else if (wingSpinner.getSelectedItemPosition() == 0) {

            return false;

        } else if (locationSpinner.getSelectedItemPosition() == 0) {

            return false;

        }

        return true;

    }

    /**
     * Compares each row's text with value and keeps the last match; for example, rows Select,
     * North, South with value South give 2, and no match gives 0, the placeholder.
     */
    private int findPosition(Spinner spinner, String value) {

        int spinnerPosition = 0;

        for (int i = 0; i < spinner.getCount(); i++) {

            // Items are the Strings from the adapter lists, so equals compares text.
            if (spinner.getItemAtPosition(i).equals(value)) {

                spinnerPosition = i;

            }

        }

        return spinnerPosition;

    }

    /**
     * Reads the city key from the first saved employee location, giving -1 when the array is empty
     * or the JSON cannot be read.
     */
    public int fetchCityKey() {

        int cityKey = -1;

        try {

            JSONArray locationArray = new JSONArray(SFMApp.prefs.getEmployeeLocation());

            JSONObject object;

            if (locationArray.length() > 0) {

                object = locationArray.getJSONObject(0);

                // A missing iCityKey throws here and is caught below, leaving -1.
                cityKey = object.getInt("iCityKey");

            }

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return cityKey;

    }

}
