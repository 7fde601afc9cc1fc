/*
 * Collects a helpdesk call from the user (category, details, location and photos), stores it in
 * the local database and, when the network is available, posts it to the server. Location and
 * category values live in public static fields. onCreate seeds the location from the session's
 * stored location JSON. onResume then either fills the form from selectedCall when isUpdateMode is
 * set, or refreshes the category and location text. Saving goes through a confirm dialog, a local
 * insert or update, then SyncCallsTask; after a successful add that task stores the server key and
 * call number and, if photos were attached, chains UploadImageTask. Photos are kept as Base64 PNG
 * strings in encodedImages, paired by index with their ImageView slot in imageSlots so a close
 * button can drop the matching entry.
 */
package com.norveno.tefmo.amps.HelpdeskActivity;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFMAddNewCalls extends Activity implements View.OnClickListener {

    /**
     * One-shot flag: when onResume sees it set, it fills the form from selectedCall and clears it
     * at once, so the copy happens only once per set. The reload branch of onResume and a
     * successful local update also clear it.
     */
    public static boolean isUpdateMode = false;
    public static CallLogRecord selectedCall;
    /**
     * When onResume sees this set, it clears locationText, reloads the location from the session
     * JSON and leaves update mode. It is reset to false there so the reload runs once.
     */
    public static boolean needsReload = false;
    /**
     * Static, so both network tasks share one dialog through showProgress and hideProgress.
     */
    private static ProgressDialog progressDialog = null;
    // Location and category selection
    public static int callCategoryKey = -1;
    /**
     * The keys start at -1 until loadLocationFromResponse or an update record assigns them. They
     * are copied into the CallLogRecord on every add or update, so whatever they hold at save time
     * is what gets stored.
     */
    public static int cityKey = -1;
    public static int siteKey = -1;
    public static int buildingKey = -1;
    public static int floorKey = -1;
    public static int wingKey = -1;
    public static int flatKey = -1;

    /**
     * Text shown in empLocationView. loadLocationFromResponse appends site and building names to
     * it, while update mode replaces it with a comma-separated list of names.
     */
    public static String locationText = "";
    public static String cityName = "";
    public static String siteName = "";
    public static String buildingName = "";
    public static String floorName = "";
    public static String wingName = "";
    public static String locationName = "";
    public static String categoryName = "";

    /**
     * Message for the progress dialog shown by both SyncCallsTask and UploadImageTask.
     */
    private static String loadingMessage = "Loading...";

    // UI references
    public static TextView empLocationView;
    private ImageView pickPicButton;
    private TextView changeLocationView, newCallView;
    private EditText callCategoryInput, callDetailsInput;
    private ImageView takePicButton, photoView1, photoView2, photoView3, logoView,
            closeButton1, closeButton2, closeButton3;
    private Button saveButton;
    private ImageView navMenuButton;
    private RelativeLayout menuLayout;

    // Call data
    private CallLogRecord callRecord;
    /**
     * Server key of the call just added, taken from the add response. It is sent as iKey in every
     * image item and in the upload URL query, so it must be set before uploadImage runs.
     */
    public int newCallKey = -1;
    /**
     * Server call number from the add response, sent with each image item.
     */
    public String callNo = "";

    // Permissions
    public int cameraPermission, storagePermission;
    /**
     * Request code for the gallery pick. The camera uses 0, and the permission requests use 1
     * (camera) and 2 (storage).
     */
    private int pickRequestCode = 100;

    // Image handling
    private ArrayList<String> encodedImages = new ArrayList<>();
    // The photo slot of each entry of encodedImages, in the same order.
    private ArrayList<ImageView> imageSlots = new ArrayList<>();
    /**
     * Set whenever a photo is added. SyncCallsTask uploads images only when this is true and
     * encodedImages is not empty, and it clears the flag first so one add triggers a single
     * upload.
     */
    private boolean hasNewImages = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity reads the permission states once here on API 23 and above. On older
        // versions both fields stay 0, which equals PERMISSION_GRANTED, so the click handlers open
        // the camera or gallery directly. The fields are not refreshed after a grant;
        // onRequestPermissionsResult starts the action itself instead.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfm_add_new_calls);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            storagePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        bindViews();
        // Fills the static location fields before the first onResume, which then shows
        // locationText.
        loadLocationFromResponse();
    }

    @Override
    protected void onResume() {
        // Takes one of three paths. With needsReload set, the location is rebuilt from the
        // session. With isUpdateMode set, the whole form is copied from selectedCall. Otherwise
        // only the category text is refreshed. The location text is shown in every case.
        super.onResume();

        if (needsReload) {
            // Clearing locationText first matters because loadLocationFromResponse only appends
            // names that the text does not already contain. In this branch callCategoryInput is
            // left unchanged.
            locationText = "";
            needsReload = false;
            isUpdateMode = false;
            loadLocationFromResponse();
        } else {
            if (isUpdateMode) {
                isUpdateMode = false;
                // The edited record is kept in callRecord because confirmUpdateCall mutates it in
                // place.
                callRecord = selectedCall;
                newCallView.setText("Update Call");
                callDetailsInput.setText(callRecord.getCallDetail());

                // Every key and name is copied into the static fields, so saving without touching
                // the location or category writes the record back with its own values.
                categoryName = callRecord.getCallCategoryName();
                callCategoryKey = callRecord.getCallCategoryKey();
                cityKey = callRecord.getCityKey();
                siteKey = callRecord.getSiteKey();
                buildingKey = callRecord.getBuildingKey();
                floorKey = callRecord.getFloorKey();
                wingKey = callRecord.getWingKey();
                flatKey = callRecord.getFlatKey();

                cityName = callRecord.getCityName();
                siteName = callRecord.getSiteName();
                buildingName = callRecord.getBuildingName();
                floorName = callRecord.getFloorName();
                wingName = callRecord.getWingName();
                locationName = callRecord.getFlatName();

                // For city A, site B, building C, flat D and wing E this gives "A,B,C,D,E".
                // floorName is set above but is not part of the text.
                locationText = cityName + "," + siteName + "," + buildingName + "," + locationName + "," + wingName;
            }
            // Runs on every resume that is not a reload, so a change to the static categoryName
            // made while this screen was paused appears on return.
            callCategoryInput.setText(categoryName);
        }
        empLocationView.setText(locationText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 and 2 match requestCameraPermission and requestStoragePermission. On a grant the
        // activity starts the matching action at once. On a denial, or when the results are empty
        // (for example, a cancelled request), nothing happens.
        switch (requestCode) {
            case 1:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                }
                break;
            case 2:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                }
                break;
        }
    }

    // Drops the image last shown in this slot from encodedImages, so it is not uploaded.
    private void removeImage(ImageView slot) {
        // A slot can appear twice in imageSlots: when all three slots are full, a new photo
        // replaces photoView3 and adds it again. lastIndexOf picks the newest entry, and removing
        // that index from both lists keeps them paired.
        int index = imageSlots.lastIndexOf(slot);
        encodedImages.remove(index);
        imageSlots.remove(index);
    }

    @Override
    public void onClick(View view) {

        // Every clickable view registered in bindViews is dispatched here by its id.
        switch (view.getId()) {
            case R.id.changeEmpLocation:
                openChangeLocation();
                break;

            case R.id.callCategory:
                openCategorySelection();
                break;

            case R.id.takepic:
                // The camera needs the permission first and then connectivity. Without a network
                // no capture is started and only the toast is shown. The gallery path below checks
                // no network.
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                    return;
                }
                if (SFMApp.appUtility.isNetworkAvailable()) {
                    captureImage();
                    return;
                }
                Toast.makeText(this, "Photo not uploaded check Connectivity",
                        Toast.LENGTH_SHORT).show();
                break;

            case R.id.pickpic:
                // The gallery needs only the storage permission.
                if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                    return;
                }
                requestStoragePermission();
                break;

            case R.id.close1:
                // Clearing a slot hides its close button and removes its image from
                // encodedImages, so it is not uploaded.
                photoView1.setImageDrawable(null);
                closeButton1.setVisibility(View.GONE);
                removeImage(photoView1);
                break;

            case R.id.close2:
                photoView2.setImageDrawable(null);
                closeButton2.setVisibility(View.GONE);
                removeImage(photoView2);
                break;

            case R.id.close3:
                photoView3.setImageDrawable(null);
                closeButton3.setVisibility(View.GONE);
                removeImage(photoView3);
                break;

            case R.id.save:
                // Update versus add is decided by the header text that onResume sets, not by
                // isUpdateMode, because onResume has already cleared that flag by the time Save is
                // pressed.
                if (newCallView.getText().equals("Update Call")) {
                    confirmUpdateCall();
                    return;
                }
                confirmAddCall();
                break;

            case R.id.nav_menu:
                // The back icon only closes this screen, leaving any entered data unsaved.
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from captureImage and pickRequestCode from pickImageFromGallery.
        // Any other code, or a result other than RESULT_OK, is ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            // Camera capture result
            if (resultCode == Activity.RESULT_OK) {
                // Without an output URI, the camera returns a small bitmap in the "data" extra.
                // For display it is scaled to 150x150 and then to 240x320, while the string
                // uploaded at the end of this block is encoded from the unscaled thumbnail.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                Bitmap scaled = Bitmap.createScaledBitmap(thumbnail, 150, 150, true);
                Bitmap resized = Bitmap.createScaledBitmap(scaled, 240, 320, true);

                // The first slot with no drawable is filled. When all three are full, photoView3
                // is overwritten and added to imageSlots again. Each capture still appends one
                // entry to both lists.
                if (photoView1.getDrawable() == null) {
                    photoView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoView1.setImageBitmap(resized);
                    closeButton1.setVisibility(View.VISIBLE);
                    imageSlots.add(photoView1);
                } else if (photoView2.getDrawable() == null) {
                    photoView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoView2.setImageBitmap(resized);
                    closeButton2.setVisibility(View.VISIBLE);
                    imageSlots.add(photoView2);
                } else {
                    photoView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoView3.setImageBitmap(resized);
                    closeButton3.setVisibility(View.VISIBLE);
                    imageSlots.add(photoView3);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored. The encoding runs here on
                // the main thread, so the new string and its slot are added in the same call and
                // their indices match.
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Base64.DEFAULT wraps its output with line breaks, and the strings are uploaded
                // in that form.
                String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                encodedImages.add(encodedImage);
                hasNewImages = true;
            }
        } else if (requestCode == pickRequestCode) {
            // Gallery pick result
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // Resolves the picked content URI to a file path through the MediaStore DATA
                    // column and decodes that file. A null cursor, missing path or failed decode
                    // throws before any slot is touched, so the catch only shows a toast and the
                    // screen stays as it was.
                    Uri captureUri = data.getData();
                    String[] filePaths = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(captureUri, filePaths, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePaths[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                    // Gallery images are scaled to 150x150 and then to 128x128. Unlike the camera
                    // path, the uploaded string comes from this 128x128 bitmap. No scale type is
                    // set here, so the slot keeps its layout setting.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    Bitmap resized = Bitmap.createScaledBitmap(scaled, 128, 128, true);

                    if (photoView1.getDrawable() == null) {
                        photoView1.setImageBitmap(resized);
                        closeButton1.setVisibility(View.VISIBLE);
                        imageSlots.add(photoView1);
                    } else if (photoView2.getDrawable() == null) {
                        photoView2.setImageBitmap(resized);
                        closeButton2.setVisibility(View.VISIBLE);
                        imageSlots.add(photoView2);
                    } else {
                        photoView3.setImageBitmap(resized);
                        closeButton3.setVisibility(View.VISIBLE);
                        imageSlots.add(photoView3);
                    }

                    // Encoding runs in the background. The string is appended to encodedImages
                    // later, and hasNewImages is set only when the task finishes.
                    new EncodeImageTask().execute(resized);
                } catch (Exception e) {
                    Toast.makeText(this, "Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void bindViews() {
        // Looks up every view and wires the click listeners to onClick. closeButton1 starts hidden
        // here, while the other close buttons keep their layout visibility. menuLayout gets its
        // own listener that opens the popup menu rather than going through onClick.
        empLocationView = (TextView) findViewById(R.id.empLocation);
        changeLocationView = (TextView) findViewById(R.id.changeEmpLocation);
        newCallView = (TextView) findViewById(R.id.newCall);
        callCategoryInput = (EditText) findViewById(R.id.callCategory);
        callDetailsInput = (EditText) findViewById(R.id.Call_details);
        takePicButton = (ImageView) findViewById(R.id.takepic);
        photoView1 = (ImageView) findViewById(R.id.image1);
        photoView2 = (ImageView) findViewById(R.id.image2);
        photoView3 = (ImageView) findViewById(R.id.image3);
        closeButton1 = (ImageView) findViewById(R.id.close1);
        closeButton2 = (ImageView) findViewById(R.id.close2);
        closeButton3 = (ImageView) findViewById(R.id.close3);
        closeButton1.setVisibility(View.GONE);
        closeButton2.setOnClickListener(this);
        closeButton3.setOnClickListener(this);
        closeButton1.setOnClickListener(this);
        logoView = (ImageView) findViewById(R.id.spectra_icon);
        logoView.setImageResource(R.drawable.titlehelpdeskicon);
        pickPicButton = (ImageView) findViewById(R.id.pickpic);
        callCategoryInput.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.save);
        changeLocationView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        takePicButton.setOnClickListener(this);
        pickPicButton.setOnClickListener(this);
        navMenuButton = (ImageView) findViewById(R.id.nav_menu);
        // Swaps in the back icon, so the nav_menu view acts as a back button that finish() handles
        // in onClick.
        navMenuButton.setImageDrawable(this.getResources().getDrawable(R.drawable.helpdeskbackicon));
        navMenuButton.setOnClickListener(this);
        menuLayout = (RelativeLayout) findViewById(R.id.menu);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    private void showMenu() {
        // Inflates the popup with the themed context. Only the home item has an action; every item
        // click returns true, so the click is always consumed.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu popupMenu = new PopupMenu(ctw, menuLayout);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        // Opening home and then finishing removes this form from the back stack.
                        openHomePage();
                        finish();
                        return true;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void openHomePage() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target forward instead
        // of creating a new one. The other navigation helpers use the same flag.
        Intent intent = new Intent(SFMAddNewCalls.this, AmpsHomePage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void openChangeLocation() {
        Intent intent = new Intent(SFMAddNewCalls.this, SFMCallChangeLocation.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openCategorySelection() {
        Intent intent = new Intent(SFMAddNewCalls.this, SFMCallCategorySelection.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void openCallLog() {
        // Both this helper and openCallLogList open the same screen with the same flag. The sync
        // task calls this one and the image upload task calls the other.
        Intent intent = new Intent(SFMAddNewCalls.this, SFMCallLogOPS.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openCallLogList() {
        Intent intent = new Intent(SFMAddNewCalls.this, SFMCallLogOPS.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void captureImage() {
        // Request code 0 is the one onActivityResult treats as a camera result.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 0);
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The intent actually started picks from the external images content URI under
        // pickRequestCode.
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhotoIntent, pickRequestCode);
    }

    private void requestCameraPermission() {
        // Below API 23 no request is made. On those versions the permission fields stay 0, so this
        // path is not reached from onClick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses request code 2, which onRequestPermissionsResult maps back to
            // pickImageFromGallery.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }

    private void loadLocationFromResponse() {
        // Only the first object of the session's location array is read. Any JSONException (bad
        // JSON, an empty array or a missing key) is printed and stops the method, so fields
        // assigned before the failing key keep their new values and the rest keep their old ones.
        try {
            JSONArray jsonArray = new JSONArray(SFMApp.sessionManager.getLocationJson());
            Log.e("json response e,mp", "" + SFMApp.sessionManager.getLocationJson());
            JSONObject locationInfo = jsonArray.getJSONObject(0);

            // Site and building names are appended only if locationText does not already contain
            // them as a substring, so repeated calls do not duplicate them. For example, starting
            // from an empty text, site "North" and building "B2" give "North B2", and a second
            // call leaves that unchanged.
            if (!locationText.contains(locationInfo.getString("vcSiteName"))) {
                locationText = locationText + locationInfo.getString("vcSiteName");
            }

            if (!locationText.contains(locationInfo.getString("vcBuildingName"))) {
                locationText = locationText + " " + locationInfo.getString("vcBuildingName");
            }

            cityName = locationInfo.getString("vcCityName");
            siteName = locationInfo.getString("vcSiteName");
            buildingName = locationInfo.getString("vcBuildingName");
            floorName = locationInfo.getString("vcFloorName");
            locationName = locationInfo.getString("vcLocName");
            wingName = locationInfo.getString("vcWingName");
            cityKey = locationInfo.getInt("iCityKey");
            siteKey = locationInfo.getInt("iSiteKey");
            buildingKey = locationInfo.getInt("iBuildingKey");
            floorKey = locationInfo.getInt("iFloorKey");
            wingKey = locationInfo.getInt("iWingKey");
            flatKey = locationInfo.getInt("iFlatKey");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean validateInput() {
        // The category is checked first, so only one message is shown even when both fields are
        // empty. Any text of length one or more passes, including whitespace.
        String errorText = "";
        boolean isValid = true;

        if (callCategoryInput.getText().length() < 1) {
            errorText = "Select the call category";
            isValid = false;
        } else if (callDetailsInput.getText().length() < 1) {
            errorText = "Enter call detail";
            isValid = false;
        }

        if (!isValid) {
            Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    private void confirmAddCall() {
        // The confirm dialog cannot be cancelled by a back press or outside touch, so the user
        // must choose Yes or No.
        if (validateInput()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Are you sure to add this new call ?")
                    .setTitle("Alert!")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A new record is built from the inputs and the static location
                            // fields, with status "Open", a sync flag of 0 and call mode 4.
                            callRecord = new CallLogRecord();
                            callRecord.setCallCategoryName(callCategoryInput.getText().toString());
                            callRecord.setCallDetail(callDetailsInput.getText().toString());
                            // The date is formatted as "dd/MM/yyyy HH:mm" in the device time zone,
                            // the same form sent later as dtCallDttm.
                            callRecord.setCallDateTime(currentDateTime());
                            callRecord.setStatusFlag("Open");
                            callRecord.setSyncedToServer(0);
                            callRecord.setCallModeKey(4);
                            callRecord.setCallCategoryKey(callCategoryKey);
                            callRecord.setFlatName(locationName);
                            callRecord.setCityName(cityName + "");
                            callRecord.setSiteName(siteName + "");
                            callRecord.setBuildingName(buildingName + "");
                            callRecord.setFloorName(floorName + "");
                            callRecord.setWingName(wingName + "");
                            callRecord.setLocationDetails(locationName + "");
                            callRecord.setCityKey(cityKey);
                            callRecord.setSiteKey(siteKey);
                            callRecord.setBuildingKey(buildingKey);
                            callRecord.setFloorKey(floorKey);
                            callRecord.setFlatKey(flatKey);
                            callRecord.setWingKey(wingKey);

                            // The call is stored locally first, so it exists on the device whether
                            // or not the network post that follows succeeds. Only a failed insert
                            // keeps the user on the form.
                            if (SFMApp.localDbStorage.insertUnsyncedCallLog(SFMAddNewCalls.this, callRecord)) {
                                if (SFMApp.appUtility.isNetworkAvailable()) {
                                    // This URL resolves to ADD_NEW_CALLS_CODE, which makes
                                    // buildSyncJson select rows whose iKey is negative.
                                    new SyncCallsTask().execute("https://mobile.helpdesk.example/api/HelpDesk/AddNewCalls");
                                } else {
                                    Toast.makeText(SFMAddNewCalls.this, "Saved locally", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(SFMAddNewCalls.this, SFMCallLogOPS.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Toast.makeText(SFMAddNewCalls.this,
                                        "Operation failed in a timely manner, please try again", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
            alertDialogBuilder.create().show();
        }
    }

    private void confirmUpdateCall() {
        // Mutates the record loaded from selectedCall in onResume, so its status and sync fields
        // keep their stored values while content, location and date are replaced.
        if (validateInput()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Are you sure to update call ?")
                    .setTitle("Alert!")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callRecord.setCallCategoryName(callCategoryInput.getText().toString());
                            callRecord.setCallDetail(callDetailsInput.getText().toString());
                            callRecord.setCallDateTime(currentDateTime());
                            callRecord.setCallCategoryKey(callCategoryKey);
                            callRecord.setFlatName(locationName);
                            callRecord.setCityName(cityName + "");
                            callRecord.setSiteName(siteName + "");
                            callRecord.setBuildingName(buildingName + "");
                            callRecord.setFloorName(floorName + "");
                            callRecord.setWingName(wingName + "");
                            callRecord.setLocationDetails(locationName + "");
                            callRecord.setCityKey(cityKey);
                            callRecord.setSiteKey(siteKey);
                            callRecord.setBuildingKey(buildingKey);
                            callRecord.setFloorKey(floorKey);
                            callRecord.setFlatKey(flatKey);
                            callRecord.setWingKey(wingKey);
                            callRecord.setCallModeKey(4);

                            if (SFMApp.localDbStorage.updateCallLog(SFMAddNewCalls.this, callRecord, 0)) {
                                isUpdateMode = false;
                                if (SFMApp.appUtility.isNetworkAvailable()) {
                                    // This URL resolves to SYNC_ALL_CALLS_CODE, which makes
                                    // buildSyncJson select rows with is_synced_to_server = 0.
                                    new SyncCallsTask().execute("https://mobile.helpdesk.example/api/HelpDeskUpdate/UpdateAllCalls");
                                } else {
                                    Toast.makeText(SFMAddNewCalls.this, "Saved locally", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(SFMAddNewCalls.this, SFMCallLogOPS.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Toast.makeText(SFMAddNewCalls.this,
                                        "Operation failed in a timely manner, please try again", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
            alertDialogBuilder.create().show();
        }
    }

    private void hideProgress() {
        // Does nothing when no dialog exists or it is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress(String message) {
        // A dialog that is already showing is reused and only its message changes, so two tasks in
        // a row do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", message, true);
        } else {
            progressDialog.setMessage(message);
        }
    }

    private int resolveActionCode(String url) {
        // Matching is by substring of the URL. Any URL containing neither path gives 0.
        if (url.contains("api/HelpDesk/AddNewCalls")) {
            return MyCallFragment.ADD_NEW_CALLS_CODE;
        }
        if (url.contains("api/HelpDeskUpdate/UpdateAllCalls")) {
            return MyCallFragment.SYNC_ALL_CALLS_CODE;
        }
        return 0;
    }

    private JSONArray buildSyncJson(int actionCode) throws JSONException {
        // Selects rows in sfm_call_log_master by action code: unsynced rows for a sync, negative
        // iKey rows otherwise. A null cursor returns an empty array. Otherwise one item is built
        // from the cursor's current row, and every value is sent as a string.
        JSONArray jsonArray = new JSONArray();
        JSONObject root = new JSONObject();

        Cursor cursor = actionCode == MyCallFragment.SYNC_ALL_CALLS_CODE
                ? SFMApp.localDbStorage.queryWithSelection(this, "sfm_call_log_master",
                null, ColumnNames.CallColumn.is_synced_to_server.name() + " = 0")
                : SFMApp.localDbStorage.queryWithSelection(this, "sfm_call_log_master",
                null, ColumnNames.CallColumn.iKey.name() + " < 0");

        if (cursor == null) {
            root.put("data", jsonArray);
            return jsonArray;
        }

        JSONObject item = new JSONObject();
        int idIdx = cursor.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int statusIdx = cursor.getColumnIndex(ColumnNames.CallColumn.iStatus.name());
        int detailIdx = cursor.getColumnIndex(ColumnNames.CallColumn.vcCallDetail.name());
        int categoryIdx = cursor.getColumnIndex(ColumnNames.CallColumn.iCallCategorykey.name());
        int dateIdx = cursor.getColumnIndex(ColumnNames.CallColumn.dtCallDttm.name());
        int imageIdx = cursor.getColumnIndex(ColumnNames.CallColumn.vcImagePath.name());

        String rowId = cursor.getString(idIdx);
        Log.i("Id", rowId);
        String tag;
        // Negative keys are local ids of calls not yet known to the server
        if (rowId != null && rowId.startsWith("-")) {
            // For example, a row with iKey "-3" is sent as iDumKey "-3" and iKey "", while "57" is
            // sent as iDumKey "" and iKey "57".
            item.put("iDumKey", "" + rowId);
            item.put(ColumnNames.CallColumn.iKey.name(), "");
            // rowId is reassigned only for the log line below, after both item fields have been
            // set.
            rowId = ColumnNames.CallColumn.iKey.name();
            tag = "isDummyId";
        } else {
            item.put("iDumKey", "");
            item.put(ColumnNames.CallColumn.iKey.name(), "" + rowId);
            tag = "elseisDummyId";
        }

        Log.i(tag, rowId);
        // Employee, user and client code come from the session, not from the row. iSoftKey 1,
        // CallMode 4, iRoomKey "0" and an empty iImageFlg are fixed values.
        item.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
        item.put("iUserKey", SFMApp.sessionManager.getUserKey());
        item.put("iSoftKey", 1);
        item.put("CallMode", 4);
        // The location keys come from the cursor row, so a queued call is sent with its own
        // location, not the one currently selected on this screen.
        item.put("iSiteKey", cursor.getString(cursor.getColumnIndex(ColumnNames.CallColumn.iSiteKey.name())));
        item.put("iBuildingKey", cursor.getString(cursor.getColumnIndex(ColumnNames.CallColumn.iBuildingKey.name())));
        item.put("iFloorKey", cursor.getString(cursor.getColumnIndex(ColumnNames.CallColumn.iFloorKey.name())));
        item.put("iFlatKey", cursor.getString(cursor.getColumnIndex(ColumnNames.CallColumn.iFlatKey.name())));
        item.put("iRoomKey", 0 + "");
        item.put("iCallCategorykey", cursor.getString(categoryIdx));
        item.put("iImageFlg", "");
        item.put(ColumnNames.CallColumn.iStatus.name(), cursor.getString(statusIdx));
        item.put("vcCallDetails", cursor.getString(detailIdx));
        item.put("dtCallDttm", cursor.getString(dateIdx));
        item.put("vcClientCode", SFMApp.sessionManager.getClientCode());
        item.put("vcImagePath", cursor.getString(imageIdx));

        jsonArray.put(item);
        cursor.close();
        root.put("data", jsonArray);
        return jsonArray;
    }

    private JSONArray buildImagesJson() {
        // Builds one item per encoded image, all sharing newCallKey and callNo, so these fields
        // must already hold the add response values. An empty list gives "[]". A JSONException
        // ends the loop and returns the items built so far.
        int index = 0;
        JSONArray jsonArray = new JSONArray();

        try {
            while (index < encodedImages.size()) {
                JSONObject item = new JSONObject();
                item.put("iKey", newCallKey);
                item.put("vcClientCode", SFMApp.sessionManager.getClientCode());
                item.put("vcImageValue", encodedImages.get(index));
                item.put("vcCallNo", callNo);
                jsonArray.put(item);
                index++;
            }
        } catch (JSONException exception) {
            Log.e("Exception ", exception.toString());
        }
        return jsonArray;
    }

    private void uploadImage() {
        // The query carries newCallKey, a fixed iDumKey of 0 and the client code. For example, key
        // 812 gives iKey=812&iDumKey=0. The JSON body is built later on the background thread.
        new UploadImageTask().execute(
                "https://mobile.helpdesk.example/api/ImageUpoad/uploadfile?iKey="
                        + newCallKey + "&iDumKey=" + 0 + "&code=" + SFMApp.sessionManager.getClientCode());
    }

    public String currentDateTime() {
        // Gives two-digit day and month, four-digit year and 24-hour time, using the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date date = Calendar.getInstance().getTime();
        return sdf.format(date);
    }

    /**
     * Inner class, so it reads and writes the activity's fields. doInBackground builds the JSON
     * (which queries the local database) and posts it off the main thread. onPostExecute then
     * applies the server reply on the main thread.
     */
    class SyncCallsTask extends AsyncTask<String, String, String> {
        private String requestUrl;
        private int actionCode;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... params) {
            requestUrl = params[0];
            Log.e("postUrl : ", requestUrl);
            // The action code is stored on the task so onPostExecute knows which kind of reply it
            // is handling.
            actionCode = resolveActionCode(requestUrl);

            String jsonString = "";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(requestUrl);

            try {
                try {
                    // On a JSONException, jsonString stays "" and the request is still posted with
                    // an empty body.
                    jsonString = buildSyncJson(actionCode).toString();
                    Log.e("jsonString : ", jsonString);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    Log.e("JSONException : ", jsonException.toString());
                }
                httpPost.setEntity(new StringEntity(jsonString));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // BasicResponseHandler returns the body for statuses below 300 and throws
                // HttpResponseException otherwise. That exception is a ClientProtocolException, so
                // an error status also ends in a null result.
                return httpClient.execute(httpPost, new BasicResponseHandler());
            } catch (ClientProtocolException clientProtocolException) {
                Log.e("ClientProtocolExcep : ", clientProtocolException.toString());
            } catch (IOException ioException) {
                Log.e("IOException : ", ioException.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // A null result shows a toast and leaves the user on the form, with the call already
            // stored locally.
            hideProgress();
            Log.e("responseString", " : " + response);

            try {
                if (response == null) {
                    Toast.makeText(SFMAddNewCalls.this, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects a "data" value holding an array and uses only its first object.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                    JSONObject item = jsonArray.getJSONObject(0);

                    // Any IsSuccess value other than 1 leaves the user on the form without a
                    // message.
                    if (item.getInt("IsSuccess") == 1) {
                        if (actionCode == MyCallFragment.ADD_NEW_CALLS_CODE) {
                            // The local row is updated from the reply, matched by the dummy key.
                            // newCallKey and callNo are taken even if this update fails, but
                            // navigation and image upload happen only when it succeeds.
                            boolean saved = SFMApp.localDbStorage.updateCallStatus(SFMAddNewCalls.this,
                                    item.getString("iDumKey"), item.getString("iKey"),
                                    item.getString("vcCallNo"), item.getString("dtExpDttm"),
                                    item.getString("vcAssignEmpName"), item.getString("vcAssignMobile"),
                                    item.getString("iStatus"), item.getString("vcServiceName"));
                            newCallKey = item.getInt("iKey");
                            callNo = item.getString("vcCallNo");

                            if (saved) {
                                if (hasNewImages && !encodedImages.isEmpty()) {
                                    hasNewImages = false;
                                    uploadImage();
                                } else {
                                    // Sets SFMCallLogOPS.reloadOnResume to true before opening the
                                    // call log.
                                    SFMCallLogOPS.reloadOnResume = true;
                                    openCallLog();
                                    finish();
                                }
                            }
                        } else if (actionCode == MyCallFragment.SYNC_ALL_CALLS_CODE) {
                            // A sync reply always closes this screen after marking the row,
                            // whatever markCallLogSynced returns.
                            SFMApp.localDbStorage.markCallLogSynced(SFMAddNewCalls.this,
                                    item.getString("iKey"), item.getString("iKey"));
                            openCallLog();
                            finish();
                        }
                    }
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    /**
     * Posts the images JSON built from encodedImages. A null result shows a toast, opens category
     * selection and closes this screen. On IsSuccess 1, the returned image path is stored against
     * the returned key and the call log list opens whether or not that store succeeds; any other
     * IsSuccess value leaves the screen as it is.
     */
    class UploadImageTask extends AsyncTask<String, String, String> {
        private String requestUrl;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... params) {
            requestUrl = params[0];
            Log.e("postUrl : ", requestUrl);

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(requestUrl);

            try {
                String jsonString = buildImagesJson().toString();
                httpPost.setEntity(new StringEntity(jsonString));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                return httpClient.execute(httpPost, new BasicResponseHandler());
            } catch (ClientProtocolException clientProtocolException) {
                Log.e("ClientProtocolExcep : ", clientProtocolException.toString());
            } catch (IOException ioException) {
                Log.e("IOException : ", ioException.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            hideProgress();
            Log.e("responseString", " : " + response);

            try {
                if (response == null) {
                    Toast.makeText(SFMAddNewCalls.this, "Photo upload failed in a timely manner", Toast.LENGTH_SHORT).show();
                    openCategorySelection();
                    finish();
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    // Unlike SyncCallsTask, "data" is read directly as a JSON array here.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject item = jsonArray.getJSONObject(0);

                    if (item.getInt("IsSuccess") == 1) {
                        boolean saved = SFMApp.localDbStorage.updateCallImagePath(SFMAddNewCalls.this,
                                item.getInt("iKey"), item.getString("vcImagePath"));
                        if (saved) {
                            openCallLogList();
                            finish();
                        } else {
                            Toast.makeText(SFMAddNewCalls.this, "Photo upload failed in a timely manner",
                                    Toast.LENGTH_SHORT).show();
                            openCallLogList();
                            finish();
                        }
                    }
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    /**
     * Encodes a gallery bitmap as Base64 PNG in the background and appends it to encodedImages.
     * hasNewImages is set in onPostExecute, on the main thread, once the string has been added.
     */
    public class EncodeImageTask extends AsyncTask<Bitmap, String, String> {
        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            Bitmap bitmap = bitmaps[0];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            encodedImages.add(encodedImage);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            hasNewImages = true;
        }
    }
}
