/*
 * Lets the user raise a new incident call or edit an existing one, with a category, free-text
 * details, the current location and an optional photo. A confirmed call is first written to the
 * local call table. If the network is up, SyncCallsTask then posts that row to the add or update
 * endpoint and writes the server's reply back into the local row. For a new call that has an
 * image, PhotoUploadTask then posts the base64 image under the server key from that reply. Public
 * static fields (location keys and names, category, editMode, reloadLocation, editingCall) are
 * read in onResume, so whatever holds them when this screen resumes decides what it shows.
 * onCreate binds the views and loads the session location before onResume applies the reload or
 * edit flags.
 */
package com.norveno.tefmo.amps.IncidentActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.ColumnNames;
import app.model.CallLogRecord;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view clicks except the title menu area go through onClick, which switches on the clicked
 * view's id.
 */
public class AddNewIncident extends Activity implements View.OnClickListener{
    private EditText detailsInput;
    private EditText categoryInput;
    private ImageView takePicButton, pickPicButton, navMenuIcon;
    private ImageView image1View, image2View, image3View, close1Button, close2Button, close3Button, titleIcon;
    private Button saveButton;
    private TextView actionLabel;
    private RelativeLayout menuLayout;
    /**
     * Static, so they outlive a single instance of the screen; onResume rewrites empLocationView
     * from locationText every time the screen comes back.
     */
    public static TextView empLocationView, changeLocationView;

    /**
     * One-shot flags that onResume consumes and resets. reloadLocation wins and also clears
     * editMode; editMode alone makes the screen adopt editingCall and switch to update mode.
     */
    public static boolean editMode, reloadLocation;
    /**
     * The -1 defaults hold until loadSiteInfo or an edited call fills them in. categoryKey is copied
     * into each saved record as it stands.
     */
    public static int categoryKey = -1, cityKey = -1, siteKey = -1, buildingKey = -1, floorKey = -1, wingKey = -1, flatKey = -1;
    /**
     * Filled by loadSiteInfo from the session location or by onResume from editingCall. They are
     * copied into the record on save, and the keys also go straight into the sync body.
     * categoryText is put into the category field on every resume except a location reload.
     */
    public static String locationText = "", cityName = "", siteName = "", buildingName = "", floorName = "", wingName = "", locationName = "", categoryText = "";
    /**
     * The record onResume adopts as callRecord when editMode is set; confirmUpdate then changes
     * and saves that same object.
     */
    public static CallLogRecord editingCall;
    /**
     * savedCallKey holds the server key returned for a new call and stays -1 until an add sync
     * succeeds; both the upload URL and each image object use it. The permission fields hold
     * checkSelfPermission results only on API 23 and up; below that they stay 0, which equals
     * PERMISSION_GRANTED, so the camera and gallery open without asking.
     */
    public int savedCallKey = -1, cameraPermission, storagePermission;
    /**
     * Separates a gallery result from the camera's request code 0 in onActivityResult.
     */
    private int pickRequestCode = 100;

    /**
     * Server call number from the add reply; it is sent with every image so the upload is tied to
     * that call.
     */
    public String callNo = "";

    /**
     * Either a fresh record built in confirmAdd or editingCall in edit mode; buildSyncJson reads
     * its key for an update (code 408).
     */
    private CallLogRecord callRecord;
    /**
     * Static and shared by both network tasks, so showProgress can reuse a dialog that is already
     * on screen instead of stacking a second one.
     */
    private static ProgressDialog progressDialog;
    private static String loadingMessage = "Loading...";
    /**
     * Base64 PNG strings, one per captured or picked image. Each one becomes its own element in
     * the upload body. Clearing the preview removes them all.
     */
    private ArrayList<String> imageValues = new ArrayList<>();
    /**
     * Tells the add-sync reply handler whether a photo upload must follow. Set once an image is
     * encoded, cleared by close1 and just before the upload starts.
     */
    private boolean hasNewImage = false;

    /**
     * Opens the gallery on the external images content URI with pickRequestCode, so
     * onActivityResult can resolve the chosen item to a file path through the DATA column.
     */
    private void launchGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickRequestCode);

    }

    /**
     * Builds the body for a sync POST from the local call table: the row this screen just saved.
     * Code 408 selects the edited call by its key; any other code selects the newest local key,
     * the negative iKey that insertUnsyncedCallLog gave the new call.
     */
    private JSONArray buildSyncJson(int code) throws JSONException {
        // Only callsArray is returned, so the posted body is a bare JSON array holding at most one
        // call object.
        JSONArray callsArray = new JSONArray();
        JSONObject callObject = new JSONObject();
        Cursor unsyncedCalls;

        if (code == 408)
            unsyncedCalls = SFMApp.localDbStorage.queryWithSelection(this, "sfm_call_log_master", null, ColumnNames.CallColumn.iKey.name() + " = ?", String.valueOf(callRecord.getKey()));
        else
            unsyncedCalls = SFMApp.localDbStorage.queryWithSelection(this, "sfm_call_log_master", null, ColumnNames.CallColumn.iKey.name() + " = ?", String.valueOf(SFMApp.sessionManager.getLastLocalKey()));

        // With no cursor the method returns an empty array, and the sync posts "[]".
        if (unsyncedCalls == null) {
            callObject.put("data", callsArray);
            return callsArray;
        }
        JSONObject jsonObject = new JSONObject();
        // Column positions are looked up by name, so the reads below do not depend on the column
        // order of the table.
        int idPos = unsyncedCalls.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int statusPos = unsyncedCalls.getColumnIndex(ColumnNames.CallColumn.iStatus.name());
        int detailsPos = unsyncedCalls.getColumnIndex(ColumnNames.CallColumn.vcCallDetail.name());
        int categoryPos = unsyncedCalls.getColumnIndex(ColumnNames.CallColumn.iCallCategorykey.name());
        int callTimePos = unsyncedCalls.getColumnIndex(ColumnNames.CallColumn.dtCallDttm.name());
        int imagePos = unsyncedCalls.getColumnIndex(ColumnNames.CallColumn.vcImagePath.name());

        // The cursor is read without moveToFirst, so this depends on where the cursor is
        // positioned when localDbStorage returns it.
        String callId = unsyncedCalls.getString(idPos);
        Log.i("Id", callId);
        // Negative keys mark calls that exist only locally
        if (callId != null && callId.startsWith("-")) {
            // A local-only call sends its negative key as iDumKey and an empty iKey, for example
            // "-3" becomes iDumKey "-3" with iKey "". The add reply echoes iDumKey next to the new
            // iKey, and updateCallStatus uses that pair.
            jsonObject.put("iDumKey", "" + callId);
            jsonObject.put(ColumnNames.CallColumn.iKey.name(), "");
            Log.i("isDummyId", ColumnNames.CallColumn.iKey.name());
        } else {
            // An already synced call sends an empty iDumKey and its server key as iKey.
            jsonObject.put("iDumKey", "");
            jsonObject.put(ColumnNames.CallColumn.iKey.name(), "" + callId);
            Log.i("elseisDummyId", callId);
        }

        // Identity comes from the session. CallMode 4 matches the setCallModeKey(4) used by both
        // confirm methods.
        jsonObject.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
        jsonObject.put("iUserKey", SFMApp.sessionManager.getUserKey());
        jsonObject.put("iSoftKey", 1);
        jsonObject.put("CallMode", 4);

        // Location keys come from the static fields rather than the saved row, so they reflect
        // whatever location the screen holds at sync time; iRoomKey is always "0".
        jsonObject.put("iSiteKey", siteKey);
        jsonObject.put("iBuildingKey", buildingKey);
        jsonObject.put("iFloorKey", floorKey);
        jsonObject.put("iFlatKey", flatKey);
        jsonObject.put("iRoomKey", "0");

        // Category, status, details, call time and image path are taken from the saved row, as the
        // cursor returns them as strings.
        jsonObject.put("iCallCategorykey", unsyncedCalls.getString(categoryPos));
        jsonObject.put("iImageFlg", "");
        jsonObject.put(ColumnNames.CallColumn.iStatus.name(), unsyncedCalls.getString(statusPos));
        jsonObject.put("vcCallDetails", unsyncedCalls.getString(detailsPos));
        jsonObject.put("dtCallDttm", unsyncedCalls.getString(callTimePos));

        jsonObject.put("vcClientCode", SFMApp.sessionManager.getClientCode());
        jsonObject.put("vcImagePath", unsyncedCalls.getString(imagePos));
        callsArray.put(jsonObject);
        // The cursor is closed only on this path, after every column has been read.
        unsyncedCalls.close();

        callObject.put("data", callsArray);

        return callsArray;
    }

    /**
     * Builds one upload object per encoded image, each tagged with savedCallKey and callNo. Those
     * two are set by the add-sync reply, so this is only meaningful after that reply arrives. For
     * example, two images give two objects sharing the same iKey and callNo. On a JSONException it
     * returns the objects built so far.
     */
    private JSONArray buildImageJson() {
        JSONArray array = new JSONArray();
        JSONObject jsonObject;
        try {
            for (int i = 0; i < imageValues.size(); i++) {
                jsonObject = new JSONObject();
                jsonObject.put("iKey", savedCallKey);
                jsonObject.put("vcClientCode", SFMApp.sessionManager.getClientCode());
                jsonObject.put("vcImageValue", imageValues.get(i));
                jsonObject.put("vcCallNo", callNo);
                array.put(jsonObject);
            }
        } catch (JSONException ex) {
            Log.e("Exception ", ex.toString());
        }
        return array;
    }

    private void openHomePage() {
        // REORDER_TO_FRONT brings an existing home screen forward instead of stacking a new one,
        // and the popup handler then finishes this screen.
        Intent intent = new Intent(this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Looks up every view and wires the click listeners. close1 starts hidden and is the only
     * close button shown again once an image is added, because every new image goes into
     * image1View.
     */
    private void bindViews () {
        empLocationView = (TextView) findViewById(R.id.empLocation);
        changeLocationView = (TextView) findViewById(R.id.changeEmpLocation);
        actionLabel = (TextView) findViewById(R.id.newCall);
        categoryInput = (EditText) findViewById(R.id.callCategory);
        detailsInput = (EditText) findViewById(R.id.Call_details);
        takePicButton = (ImageView) findViewById(R.id.takepic);
        image1View = (ImageView) findViewById(R.id.image1);
        image2View = (ImageView) findViewById(R.id.image2);
        image3View = (ImageView) findViewById(R.id.image3);

        close1Button = (ImageView) findViewById(R.id.close1);
        close1Button.setVisibility(View.GONE);
        close2Button = (ImageView) findViewById(R.id.close2);
        close3Button = (ImageView) findViewById(R.id.close3);

        close1Button.setOnClickListener(this);
        close2Button.setOnClickListener(this);
        close3Button.setOnClickListener(this);

        titleIcon = (ImageView) findViewById(R.id.spectra_icon);
        titleIcon.setImageResource(R.drawable.titlehelpdeskicon);

        pickPicButton = (ImageView) findViewById(R.id.pickpic);

        categoryInput.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.save);

        changeLocationView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        takePicButton.setOnClickListener(this);
        pickPicButton.setOnClickListener(this);
        navMenuIcon = (ImageView) findViewById(R.id.nav_menu);
        navMenuIcon.setImageDrawable(getResources().getDrawable(R.drawable.helpdeskbackicon));
        navMenuIcon.setOnClickListener(this);
        menuLayout = (RelativeLayout) findViewById(R.id.menu);

        // The title menu area gets its own listener, which opens the popup menu rather than going
        // through onClick.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
    }

    /**
     * Reads the first object of the session location JSON into the static names and keys. The site
     * and building names are appended to locationText only if not already contained in it, so a
     * repeated load does not double them. For example, site "S1" and building "B2" give "S1 B2"
     * the first time and the same text afterwards. A building name that is a substring of the site
     * name is not appended at all. A JSONException, including on an empty array, leaves the fields
     * as they were, so on the first load the keys stay -1.
     */
    private void loadSiteInfo() {
        try {
            String resp = SFMApp.sessionManager.getLocationJson();
            JSONArray loc = new JSONArray(resp);
            Log.e("json response e,mp", "" + resp);
            JSONObject object = loc.getJSONObject(0);

            if (locationText.contains(object.getString("vcSiteName")) == false)
                locationText += object.getString("vcSiteName");
            if (locationText.contains(object.getString("vcBuildingName")) == false)
                locationText += " " + object.getString("vcBuildingName");

            cityName = object.getString("vcCityName");
            siteName = object.getString("vcSiteName");
            buildingName = object.getString("vcBuildingName");
            floorName = object.getString("vcFloorName");
            locationName = object.getString("vcLocName");
            wingName = object.getString("vcWingName");

            cityKey = object.getInt("iCityKey");
            siteKey = object.getInt("iSiteKey");
            buildingKey = object.getInt("iBuildingKey");
            floorKey = object.getInt("iFloorKey");
            wingKey = object.getInt("iWingKey");
            flatKey = object.getInt("iFlatKey");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Request code 0 with no output URI, so the camera returns only a small bitmap in the "data"
     * extra, which onActivityResult reads.
     */
    private void openCamera() {
        Intent picCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(picCaptureIntent, 0);
    }

    /**
     * After validation, asks for confirmation; on Yes it builds a fresh record marked "Open" and
     * unsynced (0) from the inputs and the static location fields. The local insert comes first,
     * so the call is kept even when offline. Online, it starts SyncCallsTask on the add endpoint
     * (request code 411). Offline, it returns to the call log. If the insert fails, the screen
     * stays open for a retry.
     */
    private void confirmAdd() {
        if (validateInput()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure to add this new call ?")
                    .setTitle("Alert!")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    callRecord = new CallLogRecord();
                                    callRecord.setCallCategoryName(categoryInput.getText().toString());
                                    callRecord.setCallDetail(detailsInput.getText().toString());
                                    callRecord.setCallDateTime(currentDateTime());
                                    callRecord.setStatusFlag("Open");
                                    callRecord.setSyncedToServer(0);
                                    callRecord.setCallModeKey(4);
                                    callRecord.setCallCategoryKey(categoryKey);

                                    // Both location details and flat name take locationName, the
                                    // vcLocName value that loadSiteInfo read.
                                    callRecord.setLocationDetails(locationName);
                                    callRecord.setCityName("" + cityName);
                                    callRecord.setSiteName("" + siteName);
                                    callRecord.setBuildingName("" + buildingName);
                                    callRecord.setFloorName("" + floorName);
                                    callRecord.setWingName("" + wingName);
                                    callRecord.setFlatName("" + locationName);

                                    callRecord.setCityKey(cityKey);
                                    callRecord.setSiteKey(siteKey);
                                    callRecord.setBuildingKey(buildingKey);
                                    callRecord.setFloorKey(floorKey);
                                    callRecord.setFlatKey(flatKey);
                                    callRecord.setWingKey(wingKey);

                                    // insertUnsyncedCallLog must record the new row's key as the
                                    // session's last local key, because buildSyncJson selects the
                                    // row by getLastLocalKey for any code other than 408.
                                    if (SFMApp.localDbStorage.insertUnsyncedCallLog(AddNewIncident.this, callRecord)) {
                                        if (SFMApp.appUtility.isNetworkAvailable())
                                            new SyncCallsTask().execute(
                                                    "https://api.helpdesk.example/api/HelpDesk/AddNewCalls");
                                        else {
                                            Toast.makeText(AddNewIncident.this, "Saved locally", Toast.LENGTH_LONG).show();
                                            startActivity(new Intent(AddNewIncident.this, IncidentCallLog.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                            finish();
                                        }
                                    } else
                                        Toast.makeText(AddNewIncident.this, "Operation failed in a timely manner, please try again",
                                                Toast.LENGTH_LONG).show();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Same confirmation flow as confirmAdd, but it changes the existing callRecord in place and
     * saves it with updateCallLog. It needs callRecord to be set, which only the edit branch of
     * onResume does; that branch also sets the "Update Call" label onClick checks. A successful
     * online save posts to the update endpoint (request code 408).
     */
    private void confirmUpdate() {
        if (validateInput()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure to update call ?")
                    .setTitle("Alert!")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    callRecord.setCallCategoryName(categoryInput.getText().toString());
                                    callRecord.setCallDetail(detailsInput.getText().toString());
                                    callRecord.setCallDateTime(currentDateTime());
                                    callRecord.setCallCategoryKey(categoryKey);
                                    callRecord.setLocationDetails(locationName);
                                    callRecord.setCityName("" + cityName);
                                    callRecord.setSiteName("" + siteName);
                                    callRecord.setBuildingName("" + buildingName);
                                    callRecord.setFloorName("" + floorName);
                                    callRecord.setWingName("" + wingName);
                                    callRecord.setFlatName("" + locationName);

                                    callRecord.setCityKey(cityKey);
                                    callRecord.setSiteKey(siteKey);
                                    callRecord.setBuildingKey(buildingKey);
                                    callRecord.setFloorKey(floorKey);
                                    callRecord.setFlatKey(flatKey);
                                    callRecord.setWingKey(wingKey);
                                    callRecord.setCallModeKey(4);

                                    if (SFMApp.localDbStorage.updateCallLog(AddNewIncident.this, callRecord, 0)) {
                                        // Cleared here after a successful local update, whether or
                                        // not the sync that follows succeeds.
                                        editMode = false;
                                        if (SFMApp.appUtility.isNetworkAvailable())
                                            new SyncCallsTask().execute(
                                                    "https://api.helpdesk.example/api/HelpDeskUpdate/UpdateAllCalls");
                                        else {
                                            Toast.makeText(AddNewIncident.this, "Saved locally", Toast.LENGTH_LONG).show();
                                            startActivity(new Intent(AddNewIncident.this, IncidentCallLog.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                            finish();
                                        }
                                    } else
                                        Toast.makeText(AddNewIncident.this, "Operation failed in a timely manner, please try again",
                                                Toast.LENGTH_LONG).show();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Reuses a dialog that is already showing by only changing its message; otherwise it shows a
     * new indeterminate, non-cancelable one.
     */
    private void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(message);
        else
            progressDialog = ProgressDialog.show(this, "",
                    message, true);
    }

    /**
     * Guards against a dialog that was never shown or is already gone, so calling it twice is
     * harmless.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The server key from the add reply goes into the query string, and the image bodies come from
     * buildImageJson.
     */
    private void uploadImage() {
        String postUrl = "https://api.helpdesk.example/api/ImageUpoad/uploadfile?iKey="+savedCallKey+"&iDumKey=0&code="+ SFMApp.sessionManager.getClientCode();
        new PhotoUploadTask().execute(postUrl);
    }

    // 411: new call added, 408: existing calls updated
    private int getSyncRequestCode(String url) {
        // The URL substring decides the code, which picks the row in buildSyncJson and the reply
        // branch in SyncCallsTask. Any other URL gives 0; buildSyncJson treats 0 like 411, while
        // the reply handler ignores it.
        if (url.contains("api/HelpDesk/AddNewCalls"))
            return 411;
        else if (url.contains("api/HelpDeskUpdate/UpdateAllCalls"))
            return 408;
        else
            return 0;
    }

    private void openCallLog() {
            // REORDER_TO_FRONT returns to an existing call log if one is in the task.
            startActivity(new Intent(this, IncidentCallLog.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openChangeLocation() {
        // The location screen is reached only through the change-location label.
        startActivity(new Intent(this, NewIncidentChangeLocation.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Request codes 1 (camera) and 2 (storage) are matched in onRequestPermissionsResult. Below
     * API 23 nothing is requested, because permissions are granted at install.
     */
    private void requestCameraPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    private void requestStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
    }

    /**
     * Themes the popup through a ContextThemeWrapper and anchors it to the title menu area. Only
     * the home item acts: it opens the home page and finishes this screen, then falls into the
     * empty default. Every click is reported as handled.
     */
    private void showPopupMenu() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu menuPopUp = new PopupMenu(wrapper, menuLayout);
        MenuInflater inflater = menuPopUp.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, menuPopUp.getMenu());

        menuPopUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.home:
                        openHomePage();
                        finish();
                    default:
                        break;
                }
                return true;
            }
        });
        menuPopUp.show();
    }

    /**
     * Checks the category first and then the details, and toasts only the first missing one. Both
     * fields must hold at least one character; whitespace counts.
     */
    private boolean validateInput() {
        String errorMsg = "";
        if (categoryInput.getText().length() < 1) {
            errorMsg = "Select the call category";
        } else if (detailsInput.getText().length() < 1) {
            errorMsg = "Enter call detail";
        } else
            return true;

        Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT);
        toast.show();
        return false;
    }

    /**
     * The category field itself is the entry point, so the category is chosen on another screen
     * rather than typed.
     */
    public void openCategorySelection() {
        Intent intent = new Intent(this, IncidentCallCategorySelection.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
    }

    public void openIncidentLog() {
        startActivity(new Intent(this, IncidentCallLog.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Handles the camera (code 0) and gallery (pickRequestCode) results. Each added image replaces
     * the single preview in image1View but is appended to imageValues, so two captures give one
     * preview and two uploads until close1 clears them all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Bitmap image =  (Bitmap) imageReturnedIntent.getExtras().get("data");
                // The preview is scaled to 150x150 and then stretched to 240x320. The unscaled
                // thumbnail is what gets PNG-encoded here on the UI thread.
                Bitmap resizedImage = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(image, 150, 150, true), 240, 320, true);
                image1View.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image1View.setImageBitmap(resizedImage);
                close1Button.setVisibility(View.VISIBLE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                String imageStringValue = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                imageValues.add(imageStringValue);
                hasNewImage = true;
            }
        } else if (requestCode == pickRequestCode ) {
            if (requestCode == pickRequestCode && resultCode == RESULT_OK && imageReturnedIntent != null) {
                try {
                    Uri selectedImage = imageReturnedIntent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(
                            selectedImage, filePathColumn, null, null, null);
                    // The picked URI is resolved to a file path through the DATA column. Any
                    // failure in this block, such as a null cursor or an undecodable file, ends in
                    // the "Please try again" toast.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    Bitmap cropImageBitmap = BitmapFactory.decodeFile(picturePath);
                    // A gallery image is scaled to 150x150 and then to 128x128. That small bitmap
                    // is both the preview and what gets uploaded, with encoding moved to
                    // EncodeImageTask.
                    Bitmap finalCropImageBitmap = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(cropImageBitmap, 150, 150, true), 128, 128, true);
                    image1View.setImageBitmap(finalCropImageBitmap);
                    close1Button.setVisibility(View.VISIBLE);
                    new EncodeImageTask().execute(finalCropImageBitmap);
                } catch (Exception e) {
                    Toast.makeText(this, "Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Routes every view click except the title menu area.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.changeEmpLocation:
                openChangeLocation();
                break;
            case R.id.callCategory:
                openCategorySelection();
                break;
            case R.id.save:
                // Add or update is chosen by the label text, which onResume sets to "Update Call"
                // only in edit mode.
                if (actionLabel.getText().equals("Update Call"))
                    confirmUpdate();
                else
                    confirmAdd();
                break;
            case R.id.takepic:
                // The camera also needs a network connection at the moment of capture; picking
                // from the gallery does not.
                if (cameraPermission != PackageManager.PERMISSION_GRANTED)
                    requestCameraPermission();
				else {
                   if (SFMApp.appUtility.isNetworkAvailable())
                       openCamera();
                    else
                       Toast.makeText(this, "Photo not uploaded check Connectivity", Toast.LENGTH_SHORT).show();
				}
                break;
            case R.id.pickpic:
                if (storagePermission == PackageManager.PERMISSION_GRANTED)
                    launchGalleryPicker();
                else
                    requestStoragePermission();
            break;
            // Clears the preview and every collected image, so nothing is uploaded after the next
            // save.
            case R.id.close1:
                image1View.setImageDrawable(null);
                close1Button.setVisibility(View.GONE);
                imageValues.clear();
                hasNewImage = false;
                break;
            case R.id.close2:
                // close2 and close3 only clear their own views and leave imageValues untouched.
                image2View.setImageDrawable(null);
                break;
            case R.id.close3:
                image3View.setImageDrawable(null);
                break;
            case R.id.nav_menu:
                finish();
                break;
        }
    }

    /**
     * Permission states are checked before the views are bound, and the session location is loaded
     * last. onResume runs after this, so the views it fills already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_incident);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraPermission = this.checkSelfPermission(Manifest.permission.CAMERA);
            storagePermission = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        bindViews();
        loadSiteInfo();
    }

    /**
     * A grant opens the camera or gallery straight away; a denial, or an empty result from a
     * cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGalleryPicker();
                }
        }
    }

    /**
     * A location reload takes priority: it clears the location text and both flags, then reloads
     * from the session, leaving the category field as it is. Otherwise an edit loads editingCall
     * into the static fields. Either way, the category field is then filled from categoryText and
     * the label from locationText.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (reloadLocation) {
            locationText = "";
            reloadLocation = false;
            editMode = false;
            loadSiteInfo();
        } else {
            if (editMode) {
                editMode = false;
                callRecord = editingCall;
                actionLabel.setText("Update Call");
                detailsInput.setText(callRecord.getCallDetail());
                categoryText = callRecord.getCallCategoryName();
                categoryKey = callRecord.getCallCategoryKey();
                cityKey = callRecord.getCityKey();
                siteKey = callRecord.getSiteKey();
                buildingKey = callRecord.getBuildingKey();
                floorKey = callRecord.getFloorKey();
                wingKey = callRecord.getWingKey();
                flatKey = callRecord.getFlatKey();

                cityName = callRecord.getCityName();
                siteName = callRecord.getSiteName();
                buildingName = callRecord.getBuildingName();
                locationName = callRecord.getFlatName();
                wingName = callRecord.getWingName();
                floorName = callRecord.getFloorName();

                // Joins site, site again, building, location and wing with commas. For example,
                // site "S", building "B", location "L" and wing "W" give "S,S,B,L,W"; city and
                // floor are not shown.
                locationText = "" + siteName + "," + siteName +  "," + buildingName + "," + locationName + "," + wingName;
            }
            categoryInput.setText(categoryText);

        }

        empLocationView.setText(locationText);
    }

    /**
     * Posts the encoded images once an add sync has produced savedCallKey. On IsSuccess 1, it
     * stores the server image path against the returned iKey and opens the call log, with a toast
     * if the local update failed. Any other IsSuccess value only hides the dialog and leaves the
     * screen open.
     */
    class PhotoUploadTask extends AsyncTask<String, String, String> {
        private String postUrl;

        protected void onPreExecute() {
            showProgress(loadingMessage);
        }
        protected String doInBackground(String... url) {
            postUrl = url[0];
            Log.e("postUrl : ", postUrl);
            String responseString = null;
            try {
                // BasicResponseHandler throws HttpResponseException, a ClientProtocolException, on
                // a status of 300 or above, so an HTTP error also ends up as a null response.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(postUrl);
                String jsonString = buildImageJson().toString();
                StringEntity entity = new StringEntity(jsonString);
                httpPost.setEntity(entity);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                ResponseHandler<String> resHandler = new BasicResponseHandler();
                responseString = httpClient.execute(httpPost, resHandler);
            } catch (ClientProtocolException ex) {
                Log.e("ClientProtocolExcep : ", ex.toString());
            } catch (IOException ex2) {
                Log.e("IOException : ", ex2.toString());
            }
            return responseString;
        }

        protected void onPostExecute(String responseString) {
            hideProgress();
            Log.e("responseString", " : " + responseString);
            try {
                if (responseString == null) {
                    Toast.makeText(AddNewIncident.this, "Photo upload failed in a timely manner", Toast.LENGTH_SHORT).show();
                    // A failed upload leaves this screen for category selection, even though the
                    // call itself was already synced.
                    openCategorySelection();
                    finish();
                }
                else {
                    JSONObject wholeJson = new JSONObject(responseString);
                    // Here "data" must be a real JSON array; SyncCallsTask instead reads it with
                    // getString and re-parses it, which accepts either an array or a string that
                    // holds one.
                    JSONArray secondLevelJsonArray = wholeJson.getJSONArray("data");

                    JSONObject jsonObject = secondLevelJsonArray.getJSONObject(0);
                    int iSuccess = jsonObject.getInt("IsSuccess");
                    if (iSuccess == 1) {
                        if (SFMApp.localDbStorage.updateCallImagePath(AddNewIncident.this, jsonObject.getInt("iKey"), jsonObject.getString("vcImagePath"))) {
                            openIncidentLog();
                            finish();
                        } else {
                                    Toast.makeText(AddNewIncident.this, "Photo upload failed in a timely manner", Toast.LENGTH_SHORT).show();
                            openIncidentLog();
                            finish();
                        }
                    }
                }
            } catch(JSONException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Formats the device's current local time as day/month/year with 24-hour hours and minutes;
     * confirmAdd and confirmUpdate both stamp the record with it.
     */
    public String currentDateTime() {
        Format formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return formatter.format(Calendar.getInstance().getTime());
    }

    /**
     * Posts the saved call to the add or update endpoint and applies the reply to the local table.
     * requestCode is set in doInBackground and read later in onPostExecute, so one instance serves
     * one URL.
     */
    class SyncCallsTask extends AsyncTask<String, String, String> {

        private String postUrl;
        private int requestCode;

        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        protected String doInBackground(String... url) {
            postUrl = url[0];
            Log.e("postUrl : ", postUrl);
            requestCode = getSyncRequestCode(postUrl);

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(postUrl);
            String responseString = null;
            String jsonString = "";

            // If the body cannot be built, jsonString stays "" and an empty body is still posted.
            try {
                jsonString = buildSyncJson(requestCode).toString();
                Log.e("jsonString : ", jsonString);
            } catch (JSONException ex) {
                ex.printStackTrace();
                Log.e("JSONException : ", ex.toString());
            }
            try {
                // Sent as UTF-8, so call details outside ASCII keep their characters.
                StringEntity entity = new StringEntity(jsonString, "UTF-8");
                httpPost.setEntity(entity);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                ResponseHandler<String> resHandler = new BasicResponseHandler();
                responseString = httpClient.execute(httpPost, resHandler);
            } catch (ClientProtocolException ex) {
                Log.e("ClientProtocolExcep : ", ex.toString());
            } catch (IOException ex2) {
                Log.e("IOException : ", ex2.toString());
            }
            return responseString;
        }

        /**
         * A null response only toasts and keeps the screen open; the call stays in the local table
         * unsynced. A reply whose IsSuccess is not 1 leaves the screen open without a message.
         */
        protected void onPostExecute(String responseString) {
            hideProgress();
            Log.e("responseString", " : " + responseString);
            try {
                if (responseString == null) {
                    Toast.makeText(AddNewIncident.this, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject wholeJson = new JSONObject(responseString);
                    // Reads "data" as a string and parses it again, so both an array value and a
                    // string holding an array work.
                    JSONArray secondLevelJsonArray = new JSONArray(wholeJson.getString("data"));

                    JSONObject jsonObject = secondLevelJsonArray.getJSONObject(0);
                    int iSuccess = jsonObject.getInt("IsSuccess");
                    if (iSuccess == 1) {

                        // For an add, the reply's iDumKey and iKey let updateCallStatus tie the
                        // server fields back to the local row. The server key and call number are
                        // then kept for a possible image upload. If an image is pending, the
                        // upload runs and PhotoUploadTask decides where to go next; otherwise the
                        // call log is told to reload and opened.
                        if (requestCode == 411) {
                            boolean statusUpdated = SFMApp.localDbStorage.updateCallStatus (AddNewIncident.this,
                                    jsonObject.getString("iDumKey"), jsonObject.getString("iKey"), jsonObject.getString("vcCallNo"),
                                    jsonObject.getString("dtExpDttm"), jsonObject.getString("vcAssignEmpName"), jsonObject.getString("vcAssignMobile"),
                                    jsonObject.getString("iStatus"), jsonObject.getString("vcServiceName"));

                            savedCallKey = (jsonObject.getInt("iKey"));
                            callNo = jsonObject.getString("vcCallNo");

                            if (statusUpdated) {
                                if (hasNewImage) {
                                    hasNewImage = false;
                                    uploadImage();
                                } else {
                                    IncidentCallLog.reloadOnResume = true;
                                    openCallLog();
                                    finish();
                                }
                            }
                        } else if (requestCode  == 408) {
                            // For an update, the returned iKey is passed as both arguments, and
                            // the screen opens the call log and finishes whatever
                            // markCallLogSynced returns.
                            SFMApp.localDbStorage.markCallLogSynced(AddNewIncident.this, jsonObject.getString("iKey"), jsonObject.getString("iKey"));
                            openCallLog();
                            finish();
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Encodes a picked bitmap as base64 PNG off the UI thread and appends it to imageValues.
     * hasNewImage turns true only in onPostExecute, on the UI thread, once encoding has finished.
     */
    public class EncodeImageTask extends AsyncTask<Bitmap,String,String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            Bitmap bm = params[0];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            String imageStringValue = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            imageValues.add(imageStringValue);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            hasNewImage = true;
        }
    }

}
