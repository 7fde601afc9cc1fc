/*
 * Shows one help-desk call record, held in the static callData, and lets the user edit its
 * description, cancel it, or attach a photo, then sends each change to the server. When
 * needsReload is set, onResume copies callData into read-only fields. Edits and cancels write into
 * callData, save it through SFMApp.localDbStorage and, when the network is up, run SyncCallsTask,
 * whose JSON body depends on the code getSyncCode picks for the URL. Photos from the camera or
 * gallery are scaled, Base64-encoded into the static imageBase64, and posted by PhotoUploadTask,
 * which stores the returned image path locally. One static progress dialog, shared through
 * showProgress and hideProgress, covers every async step.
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.db.ColumnNames;
import app.model.CallLogRecord;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentViewCalls extends Activity implements View.OnClickListener{
    private EditText bookDate;
    private Button editButton,assertImageButton,changePhotoButton,cancelButton;
    /**
     * True while the edit button acts as EDIT; false after the first press, when it acts as SAVE
     * and the next press asks for confirmation.
     */
    private boolean editMode = true;
    private RelativeLayout menuLayout;
    private ImageView titleIcon;
    /**
     * Static, so the dialog reference outlives this activity instance; showProgress reuses it
     * while it is showing, and hideProgress dismisses whatever instance it holds.
     */
    private static ProgressDialog loadingDialog;
    private static String loadingMessage = "Loading...";
    private PopupWindow imagePopup;
    private ImageView takePicIcon,pickPicIcon,closeIcon;
    private boolean imageReady;
    /**
     * Grows by one Base64 string for each gallery image that ImageEncodeTask encodes; nothing here
     * removes entries.
     */
    private ArrayList<String> imageList = new ArrayList<String>();
    private DrawerLayout drawerLayout;
    private LinearLayout sideBar;

    private LinearLayout cameraLayout;
    /**
     * Public and static so other screens can ask for a rebind; onResume clears it after one
     * rebind, so later resumes keep the current field values.
     */
    public static boolean needsReload = true;
    /**
     * Stays 0 below API 23, which equals PackageManager.PERMISSION_GRANTED, so onClick starts the
     * camera directly on those versions.
     */
    private int cameraPermission;
    /**
     * Request code for the gallery pick; onActivityResult compares against it, while the camera
     * uses the literal 0.
     */
    private int pickRequestCode = 100;
    private FrameLayout detailsFrame;
    /**
     * Public static call record shared with other screens; binding reads it, and the update and
     * cancel flows write into it before saving it locally.
     */
    public static CallLogRecord callData = new CallLogRecord();
    private EditText callDate,callDetail,callCategory,service,callLocation,expectedFinish,assetDetail,workOrder,allocateTo,currentStatus,postponedTo;
    private TextView postponedtextview,callNoView;
    private ImageView navMenuIcon;
    private ImageLoader imageLoader;
    public int storagePermission;
    /**
     * Static slot for the last encoded photo; it must be filled before uploadImage runs, because
     * buildPhotoJson reads it inside PhotoUploadTask's background work.
     */
    private static String imageBase64;
    /**
     * REORDER_TO_FRONT brings an existing AddNewIncident instance forward instead of stacking a
     * new one; this screen stays open underneath.
     */
    private void openAddIncident() {
        startActivity(new Intent(this, AddNewIncident.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
    /**
     * Unlike openAddIncident, this finishes the current screen after bringing the home page
     * forward.
     */
    private void goHome() {
        startActivity(new Intent(this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }
    /**
     * Caches every view and wires click listeners to this activity, so it must run after
     * setContentView; asset detail, postponed date and the camera panel start hidden.
     */
    private void initViews() {
        TextView empty = findViewById(R.id.empty);
        detailsFrame = (FrameLayout) findViewById(R.id.iss_policy_details);
        imageLoader = ImageLoader.getInstance();

        callNoView = (TextView) findViewById(R.id.call_no);
        bookDate = (EditText) findViewById(R.id.book_date);
        callDate = (EditText) findViewById(R.id.call_date);
        callDetail = (EditText) findViewById(R.id.call_detail);
        callCategory = (EditText) findViewById(R.id.call_category);
        service = (EditText) findViewById(R.id.service);
        callLocation = (EditText) findViewById(R.id.call_location);
        expectedFinish = (EditText) findViewById(R.id.exp_finish);
        assetDetail = (EditText) findViewById(R.id.asset_detail);
        assetDetail.setVisibility(View.GONE);
        assertImageButton=(Button)findViewById(R.id.assertImage);
        assertImageButton.setOnClickListener(this);

        takePicIcon=(ImageView)findViewById(R.id.takepic);
        takePicIcon.setOnClickListener(this);
        pickPicIcon=(ImageView)findViewById(R.id.pickpic);
        pickPicIcon.setOnClickListener(this);
        closeIcon=(ImageView)findViewById(R.id.close1);
        closeIcon.setOnClickListener(this);


        workOrder = (EditText) findViewById(R.id.work_order);
        allocateTo = (EditText) findViewById(R.id.allocate_to);
        currentStatus = (EditText) findViewById(R.id.current_status);
        postponedTo = (EditText) findViewById(R.id.postponed_to);
        postponedTo.setVisibility(View.GONE);
        postponedtextview=(TextView)findViewById(R.id.postponedtextview);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navMenuIcon = (ImageView) findViewById(R.id.nav_menu);
        navMenuIcon.setImageDrawable(getResources().getDrawable(R.drawable.helpdeskbackicon));
        navMenuIcon.setOnClickListener(this);
        sideBar = (LinearLayout) findViewById(R.id.side_bar);
        cameraLayout = (LinearLayout) findViewById(R.id.layout_camera);
        cameraLayout.setVisibility(View.GONE);
        editButton = (Button) findViewById(R.id.call_edit);
        changePhotoButton = (Button) findViewById(R.id.call_changephoto);
        cancelButton = (Button) findViewById(R.id.call_cancel);
        menuLayout = (RelativeLayout) findViewById(R.id.menu);
        menuLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        changePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleIcon=(ImageView)findViewById(R.id.spectra_icon);
        titleIcon.setImageResource(R.drawable.titlehelpdeskicon);
        // allows network calls on the UI thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        assertImageButton.setVisibility(View.VISIBLE);
    }
    // request code that selects the payload built for the endpoint
    private int getSyncCode(String url) {
        // The URL is matched by substring: a URL containing "api/HelpDeskStatus/UpdateCallStatus"
        // yields 409, which makes SyncCallsTask build the status payload and mark the row synced
        // without checking IsSuccess.
        if (url.contains("api/HelpDeskUpdate/UpdateAllCalls"))
            return 408;
        else if (url.contains("api/HelpDeskStatus/UpdateCallStatus"))
            return 409;
        else
            return 0;
    }
    /**
     * Copies callData into the form; the call date fills both date fields, and the work order and
     * title show the call number.
     */
    private void bindCallData() {
        bookDate.setText( callData.getCallDateTime());
        callDate.setText( callData.getCallDateTime());
        callDetail.setText(callData.getCallDetail());
        callCategory.setText(callData.getCallCategoryName());
        service.setText(callData.getServiceName());
        String detail="";
        // "".contains(x) is true only when x is empty, so the flat name is prefixed with a space
        // only when it is non-empty.
        if(!"".contains(callData.getFlatName())) {
            detail = " " + callData.getFlatName();
        }
        // The location is appended only when it is not already part of the text; with flat "A-101"
        // and location "Block B" the result is " A-101, Block B", and an empty location is never
        // appended because every string contains "".
        if (!detail.contains(callData.getLocationDetails())){
            detail = detail + ", " + callData.getLocationDetails();
        }
        // Removes the literal text "null" that string concatenation produces for missing flat or
        // location values.
        callLocation.setText(detail.replace("null", ""));
        expectedFinish.setText(callData.getExpectedDateTime());
        assetDetail.setText(callData.getCallDetail());
        workOrder.setText( callData.getCallNo());
        allocateTo.setText(callData.getAssignEmpName());
        currentStatus.setText( callData.getStatusFlag());
        // The postponed row and its label show only when the status text equals the Postponed
        // resource string.
        if(callData.getStatusFlag().equals(getResources().getString(R.string.Postponed))) {
            postponedTo.setVisibility(View.VISIBLE);
            postponedtextview.setVisibility(View.VISIBLE);
            postponedTo.setText(callData.getPostponeDateTime());
        }
        else{
            postponedTo.setVisibility(View.GONE);
            postponedtextview.setVisibility(View.GONE);
        }
        // A call number of "------" marks a record not yet on the server; the title then shows
        // "Sync Pending" in red instead of the number.
        if(callData.getCallNo().equals("------")){
            callNoView.setTextColor(getResources().getColor(R.color.red));
            callNoView.setText("Sync Pending");
        }
        else
            callNoView.setText(callData.getCallNo());
    }
    /**
     * Loads callData's image path asynchronously and puts the bitmap into the given view, showing
     * the shared progress dialog while loading.
     */
    private void loadImage(final ImageView imageView){
        // Runs each time an image is requested, so the shared loader is always configured with
        // defaults before loadImage is called.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        Log.d( "Image URL", callData.getImagePath()+"");
        imageLoader.loadImage(callData.getImagePath(), new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideProgress();
            }
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(loadingMessage);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideProgress();
                Log.e("loadedImage",String.valueOf(loadedImage));
                // A missing image path is found only after loading completes. A failed load hides
                // the progress dialog in onLoadingFailed.
                if (callData.getImagePath() == null || callData.getImagePath().equals("") || callData.getImagePath().equals("null")) {
                    Toast.makeText(getApplicationContext(), "No files uploaded", Toast.LENGTH_SHORT).show();
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        });
    }
    /**
     * Request code 0 routes the result to the camera branch of onActivityResult; without an output
     * URI the camera returns only a small bitmap in the "data" extra.
     */
    private void capturePhoto() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 0);
    }
    /**
     * If the shared dialog is already up, only its message changes, so overlapping tasks never
     * stack two dialogs; otherwise a new indeterminate dialog with an empty title is shown.
     */
    private void showProgress(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
        } else {
            loadingDialog = ProgressDialog.show(this, "", message, true);
        }
    }
    /**
     * Second step of the edit flow, reached when SAVE is pressed; nothing is written unless the
     * user answers Yes.
     */
    private void confirmUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
// Add the buttons
        builder.setMessage("Are you sure to UPDATE this Call ?").setTitle("Alert!").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the description is taken from the form; every other field keeps its
                        // value from callData.
                        callData.setCallDetail(callDetail.getText().toString());
                        // The local save comes first, so an edit survives when there is no
                        // network; a false result skips any upload.
                        boolean update = SFMApp.localDbStorage.updateCallLog(IncidentViewCalls.this,callData,0);
                        if (update) {
                            if (SFMApp.appUtility.isNetworkAvailable()) {
                                // SyncCallsTask returns to the call log once the post finishes,
                                // and the two static flags tell that list to reload on resume.
                                new SyncCallsTask().execute("https://mobile.helpdesk-service.example/api/HelpDeskUpdate/UpdateAllCalls");
                                IncidentCallLog.reloadOnResume = true;
                                CallLogFragment.skipResume = true;
                            }
                            else {
                                Toast.makeText(IncidentViewCalls.this, "Saved locally", Toast.LENGTH_LONG).show();
                                // Offline path: the screen is brought forward again and the
                                // current instance finishes, leaving the change queued locally.
                                startActivity(new Intent(IncidentViewCalls.this, IncidentViewCalls.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                finish();
                            }

                        }else {
                            Toast.makeText(IncidentViewCalls.this, "Operation failed in a timely manner, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Query parameters carry the call key, a fixed iDumKey of 0 and the session's client code; the
     * body itself is built later by buildPhotoJson.
     */
    private void uploadImage() {
        String url = "https://mobile.helpdesk-service.example/api/ImageUpoad/uploadfile"+ "?iKey=" + callData.getKey()+"&iDumKey="+"0"+"&code="+SFMApp.sessionManager.getClientCode();
        new PhotoUploadTask().execute(url);
    }
    /**
     * Request code 1 is matched in onRequestPermissionsResult, which starts the camera when the
     * permission is granted; below API 23 this does nothing.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA}, 1);
        }
    }
    /**
     * Request code 2 is matched in onRequestPermissionsResult, which opens the gallery when the
     * permission is granted.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }
    /**
     * Does nothing when no dialog exists or it is already hidden, so it can be called from both
     * failure and success paths.
     */
    private void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Only the home item has an action; returning true marks every item click as handled, so other
     * items do nothing.
     */
    private void showPopupMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(ctw, menuLayout);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.home) {
                    goHome();
                }
                return true;
            }
        });
        popup.show();
    }
    /**
     * The launched pick intent targets the external images content URI, and its result arrives
     * under pickRequestCode (100).
     */
    private void pickImage() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickRequestCode);
    }
    /**
     * Builds a one-element array describing the whole call for the UpdateAllCalls endpoint; the
     * array itself is what SyncCallsTask posts.
     */
    private JSONArray buildUpdateJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("iDumKey","");
        data.put(ColumnNames.CallColumn.iKey.name(), "" + callData.getKey());
        data.put( "iEmpKey", SFMApp.sessionManager.getEmployeeKey() );
        data.put( "iUserKey", SFMApp.sessionManager.getUserKey() );
        data.put( "iSoftKey", 1 );
        data.put( "iSiteKey", callData.getSiteKey()  );
        data.put(  "iBuildingKey", callData.getBuildingKey() );
        data.put( "iFloorKey", callData.getFloorKey() );
        data.put( "iFlatKey", callData.getFlatKey());
        data.put( "iRoomKey", "0" );
        data.put( "iCallCategorykey", callData.getCallCategoryKey() );
        data.put( "iImageFlg", "");
        data.put(ColumnNames.CallColumn.iStatus.name(),callData.getStatus() );
        data.put( "vcCallDetails", callData.getCallDetail() );
        data.put( "dtCallDttm", callData.getCallDateTime() );
        data.put( "vcClientCode",SFMApp.sessionManager.getClientCode() );
        data.put( "vcImagePath",callData.getImagePath() );
        jsonArray.put(data);
        jsonObject.put("data",jsonArray);
        return jsonArray;
    }
    /**
     * Builds the status payload from the stored row rather than from callData, so it reflects what
     * cancelCall just saved; a null cursor yields an empty array.
     */
    private JSONArray buildStatusJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = SFMApp.localDbStorage.queryWithSelection(this,
                "sfm_call_log_master", null, ColumnNames.CallColumn.iKey.name() + " = " + callData.getKey());

        if (cursor == null)
        {
            jsonObject.put("data",jsonArray);
            return jsonArray;
        }
        JSONObject jsonChildObject = new JSONObject();
        int iKeyIndex = cursor.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int statusIndex = cursor.getColumnIndex(ColumnNames.CallColumn.iStatus.name());
        int statusDateIndex = cursor.getColumnIndex(ColumnNames.CallColumn.vcStatusDateTime.name());
        int cancelRemarksIndex = cursor.getColumnIndex(ColumnNames.CallColumn.vcCancelRem.name());
        // Each record carries a fixed iDumKey of 0 plus the row's key, status, status time and
        // cancel remarks, with the session's user key and client code.
        jsonChildObject.put("iDumKey", 0);
        jsonChildObject.put(ColumnNames.CallColumn.iKey.name(), cursor.getString(iKeyIndex));
        jsonChildObject.put(ColumnNames.CallColumn.iStatus.name(), cursor.getString(statusIndex));
        jsonChildObject.put("iUserKey", SFMApp.sessionManager.getUserKey());
        jsonChildObject.put(ColumnNames.CallColumn.vcStatusDateTime.name(), cursor.getString(statusDateIndex));
        jsonChildObject.put(ColumnNames.CallColumn.vcCancelRem.name(), cursor.getString(cancelRemarksIndex));
        jsonChildObject.put("vcClientCode", SFMApp.sessionManager.getClientCode());
        jsonArray.put(jsonChildObject);
        cursor.close();
        jsonObject.put("data",jsonArray);
        return jsonArray;
    }
    /**
     * Brings the call log forward and closes this screen; used by the offline cancel path.
     */
    public void openCallLog() {
        Intent cancelIntent = new Intent(this, IncidentCallLog.class);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(cancelIntent);
        finish();
    }
    /**
     * Shows the call's stored image in a centered popup and dims the details frame behind it; the
     * dimming is undone in the dismiss listener.
     */
    public void showImagePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.imagepopup,
                (ViewGroup) findViewById(R.id.rootlayout));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // popup height follows the screen width
        int height = displayMetrics.widthPixels;

        // With a 1080-pixel-wide screen the popup is full width and 1080 pixels tall, giving a
        // roughly square image area.
        imagePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        ImageView imageView =(ImageView) layout.findViewById(R.id.popupImage);
        Button btnChangePhoto =(Button) layout.findViewById(R.id.changePhoto);
        loadImage(imageView);
        imagePopup.setOutsideTouchable(false);
        imagePopup.setFocusable(false);
        // Because the popup is set not focusable and not outside-touchable, outside touches are
        // caught here to dismiss it; other touches pass through.
        imagePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (imagePopup.isShowing()) {
                        imagePopup.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Resets the details frame foreground to the transparent colour, undoing the dark overlay
        // set when the image button was tapped.
        imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.e("DISMISSED ","   true");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    detailsFrame.setForeground(new ColorDrawable( getColor(R.color.transparent_backg)));
                }
            }
        });
        imagePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }
    /**
     * Asks for a free-text reason; the negative button does nothing beyond the default dismissal.
     */
    public void showCancelDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.sfm_scr_postponed_dialog, null);
        builder.setView(dialogLayout);

        final EditText reasonForcancel = (EditText) dialogLayout.findViewById(R.id.reason);
        builder.setTitle("Call Cancel reason");
        builder.setMessage("Enter the reason for Canel call");
        // Set up the buttons
        builder.setPositiveButton("Cancel Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A user cancel always uses the UserCancelled status and a rating of 0.
                cancelCall(getResources().getString(R.string.UserCancelled), reasonForcancel.getText().toString(), 0);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Records a status change in callData, saves it locally, then either posts it or returns to
     * the call log when offline.
     */
    public void cancelCall(String newStatus, String cancelRemarks, float rating) {
        String[] status = getResources().getStringArray(R.array.callStatus);
        List<String> statusList = Arrays.asList(status);
        // The stored status is one less than the status's position in the callStatus array: a
        // status at index 3 is saved as 2, and a status missing from the array gives -1, so -2 is
        // stored.
        int curstatus = statusList.indexOf(newStatus);
        callData.setStatus(curstatus - 1);
        callData.setStatusDateTime(currentDateTime());
        callData.setStatusFlag(newStatus);
        callData.setCancelRemarks(cancelRemarks);
        callData.setFeedbackType((int) rating);
        // The local save must succeed before any network post; on failure only the toast is shown
        // and the screen stays open.
        boolean update = SFMApp.localDbStorage.updateCallLog(IncidentViewCalls.this,callData,0);
        if (update) {
            // Online, SyncCallsTask posts the status and opens the call log itself after the post
            // finishes.
            if (SFMApp.appUtility.isNetworkAvailable())
                new SyncCallsTask().execute("https://mobile.helpdesk-service.example/api/HelpDeskStatus/UpdateCallStatus");
            else {
                Toast.makeText(this, "Saved locally", Toast.LENGTH_LONG).show();
                openCallLog();
            }
        } else {
            Toast.makeText(this, "Operation failed in a timely manner, please try again", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Posts the Base64 image with the call key and, when the server reports success, records the
     * returned image path locally.
     */
    class PhotoUploadTask extends AsyncTask<String, String, String> {
        private String url;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);

        }

        @Override
        protected void onPostExecute(String response) {
            try
            {
                    Log.e("uploadresponseString", " : " + response);
                // A null response means the post failed or returned an error status; the screen is
                // closed, so the user returns to the previous screen.
                if (response == null){
                    Toast.makeText(IncidentViewCalls.this, "Photo upload failed in a timely manner", Toast.LENGTH_SHORT).show();
                    finish();
                    hideProgress();}
                else {
                    hideProgress();
                    JSONObject jsonData = new JSONObject(response);
                    JSONArray jsonarr = jsonData.getJSONArray("data");

                    JSONObject jsonDataMessage = jsonarr.getJSONObject(0);
                    // Only IsSuccess equal to 1 updates the local path; any other value leaves the
                    // record unchanged and shows no message.
                    if (jsonDataMessage.getInt("IsSuccess")==1) {
                        // Uses the key and image path returned by the server, not the values in
                        // callData.
                        boolean update = SFMApp.localDbStorage
                                .updateCallImagePath(IncidentViewCalls.this,jsonDataMessage.getInt("iKey"),
                                        jsonDataMessage.getString("vcImagePath"));
                        if (update) {
                            // These static flags tell the incident call log to reload, so it picks
                            // up the new image.
                            IncidentCallLog.reloadOnResume = true;
                            CallLogFragment.skipResume = true;
                            Toast.makeText(IncidentViewCalls.this, "Image Uploaded successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(IncidentViewCalls.this, "Photo upload failed in a timely manner", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        protected String doInBackground( String... strings) {
            String postUrl = strings[0];
            this.url = postUrl;
            Log.e("postPhotoUpload : ", postUrl);
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(postUrl);

            try {
                // The body is a one-element JSON array built from callData and the static
                // imageBase64.
                JSONArray json= buildPhotoJson();
                String jsonString = json.toString();

                Log.e("uploadjsonString : ", jsonString);
                httppost.setEntity(new StringEntity(jsonString));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                // BasicResponseHandler returns the body as a string and throws for HTTP status
                // codes of 300 or more, so an error reply leaves responseString null.
                responseString = httpclient.execute(httppost, new BasicResponseHandler());

            }catch(ClientProtocolException e)
            {
                Log.e("ClientProtocolExcep : ", e.toString());
            }catch (IOException e){
                Log.e("IOException : ", e.toString());
            }
            return responseString;
        }
    }
    /**
     * Posts either the full call update or its status change, chosen by the endpoint URL, then
     * returns to the call log and marks the row synced from the reply.
     */
    class SyncCallsTask extends AsyncTask<String, String, String> {
        private String url;
        /**
         * Set in doInBackground from the URL and read in onPostExecute; AsyncTask runs the two in
         * that order.
         */
        private int syncCode;
        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected void onPostExecute(String response) {
            // Navigation happens before the reply is parsed, so the user returns to the call log
            // whether or not the sync worked; later toasts still show.
            hideProgress();
            startActivity(new Intent(IncidentViewCalls.this, IncidentCallLog.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
            Log.e("testresponseString", " : " + response);
            try {

                if (response == null)
                {
                    Toast.makeText(IncidentViewCalls.this, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // For the full update (408) the row is marked synced only when IsSuccess is 1.
                    if (syncCode == 408) {
                        JSONObject jsonData = new JSONObject(response);
                        JSONArray jsonarr = jsonData.getJSONArray("data");
                        JSONObject jsonDataMessage = jsonarr.getJSONObject(0);
                        if (jsonDataMessage.getInt("IsSuccess")==1) {
                            SFMApp.localDbStorage.markCallLogSynced(IncidentViewCalls.this,
                                    jsonDataMessage.getString("iKey"),
                                    jsonDataMessage.getString("iKey"));
                        }
                    }
                    else
                    {

                        // Every other code marks the row synced from the reply's first element,
                        // whatever its IsSuccess value.
                        JSONObject jsonData = new JSONObject(response);
                        JSONArray jsonarr = jsonData.getJSONArray("data");
                        JSONObject jsonDataMessage = jsonarr.getJSONObject(0);
                        SFMApp.localDbStorage.markCallLogSynced(IncidentViewCalls.this,
                                jsonDataMessage.getString("iKey"),
                                jsonDataMessage.getString("iKey"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException",""+e);
                Toast.makeText(IncidentViewCalls.this, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs off the UI thread; the JSON builders read callData, the session and the local
         * database from here.
         */
        @Override
        protected String doInBackground(String... strings) {
            String postUrl = strings[0];
            this.url = postUrl;
            Log.e("postUrl : ", postUrl);
            // Stored on the task so onPostExecute can pick the matching response handling.
            syncCode = getSyncCode(postUrl);
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(postUrl);
            try {
                JSONArray json;
                String jsonString = "";
                try {
                    // Code 408 sends the full update; 409 and the fallback 0 both send the status
                    // payload.
                    if (syncCode == 408)
                        json = buildUpdateJson();
                    else
                        json = buildStatusJson();
                    jsonString = json.toString();
                    Log.e("jsonString : ", jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException : ", e.toString());
                }
                // If building the JSON failed, the empty string from above is still posted.
                httppost.setEntity(new StringEntity(jsonString, "UTF-8"));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                responseString = httpclient.execute(httppost, new BasicResponseHandler());
            }catch(ClientProtocolException e)
            {
                Log.e("ClientProtocolExcep : ", e.toString());
            }catch (IOException e){
                Log.e("IOException : ", e.toString());
            }
            return responseString;
        }
    }
    /**
     * Handles results from the camera (request code 0) and the gallery (pickRequestCode); both end
     * by uploading a PNG encoded into imageBase64.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0){
            if (resultCode == Activity.RESULT_OK) {
                Bitmap scaledPhoto, compressedPhoto;
                // The camera returns its thumbnail bitmap in the "data" extra.
                Bitmap imageBitmap = (Bitmap)data.getExtras().get("data");
                // Scaling to 150 by 150 ignores the aspect ratio, since both sizes are fixed.
                scaledPhoto=Bitmap.createScaledBitmap(imageBitmap, 150, 150, false);
                compressedPhoto=Bitmap.createScaledBitmap(scaledPhoto, 128, 128, false);
                assertImageButton.setVisibility(View.VISIBLE);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // On the camera path the 150-pixel bitmap is encoded here on the UI thread and
                // uploaded at once.
                scaledPhoto.compress(Bitmap.CompressFormat.PNG, 100, bao);
                byte[] ba = bao.toByteArray();
                imageBase64 = Base64.encodeToString(ba,Base64.DEFAULT);
                uploadImage();
            }
        } else if (requestCode == pickRequestCode) {
            // A cancelled pick returns a result other than RESULT_OK and is ignored.
            if (resultCode == RESULT_OK) {
                if (requestCode == pickRequestCode)
                    if (data != null) {
                        try {
                            Bitmap scaledPhoto, compressedPhoto;
                            // Resolves the picked content URI to a file path through the
                            // MediaStore DATA column, then decodes that file.
                            Uri imageUri = data.getData();
                            String[] filePath = { MediaStore.Images.Media.DATA };
                            Cursor cursorImage = getContentResolver().query(imageUri,  filePath, null, null, null);
                            cursorImage.moveToFirst();
                            String picturePath = cursorImage.getString(cursorImage.getColumnIndex(filePath[0]));
                            cursorImage.close();
                            Bitmap  imageBitmap =  BitmapFactory.decodeFile(picturePath);
                            scaledPhoto=Bitmap.createScaledBitmap(imageBitmap, 150, 150, false);
                            compressedPhoto=Bitmap.createScaledBitmap(scaledPhoto, 128, 128, false);
                            // The 128-pixel bitmap is encoded in the background; ImageEncodeTask
                            // starts the upload once encoding is done.
                            new ImageEncodeTask().execute(compressedPhoto);
                        } catch (Exception exp){
                            Toast.makeText(this, "Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
            }
        }
    }
    /**
     * Back first closes the image popup if it is open; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (imagePopup!=null && imagePopup.isShowing()) {
            imagePopup.dismiss();
        }
        else {
            super.onBackPressed();
            finish();
        }
    }
    /**
     * Routes every registered click in this activity by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.nav_menu:
                finish();
                break;
            case R.id.menu:
                showPopupMenu();
                break;
            case R.id.takepic:
                // Below API 23 the permission field keeps its default 0, which equals
                // PERMISSION_GRANTED, so the camera opens directly.
                if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto();
                } else {
                    requestCameraPermission();
                }
                break;
            case R.id.pickpic:
                // storagePermission is set in onCreate on API 23 and later; below that its
                // default of 0 lets the gallery open directly.
                if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.close1:
                closeIcon.setVisibility(View.GONE);
                break;
            case R.id.call_edit:
                // First press: an Open call is edited in full on the AddNewIncident screen, which
                // receives the call and its edit flags through static fields.
                if (editMode) {
                    // The break inside the if leaves the switch at once, so editMode stays true
                    // and the in-place edit below is skipped.
                    if (callData.getStatusFlag().equals(getResources().getString(R.string.Open))) {
                        AddNewIncident.editingCall = callData;
                        AddNewIncident.editMode = true;
                        AddNewIncident.reloadLocation = false;
                        cameraLayout.setVisibility(View.GONE);
                        openAddIncident();
                        break;
                    }
                    // Calls that are not Open allow only the description to change, in place.
                    editMode = false;
                    cameraLayout.setVisibility(View.GONE);
                    editButton.setText("SAVE");
                    enableDescription();
                }
                else
                {
                    // Second press: editMode goes back to true before the confirmation dialog, so
                    // choosing No also returns the button to edit behaviour on the next press.
                    editMode = true;
                    confirmUpdate();
                    }
                break;
            case R.id.call_changephoto:
                // Shows the camera and gallery icons and hides the button that opens the image
                // popup.
                cameraLayout.setVisibility(View.VISIBLE);
                assertImageButton.setVisibility(View.GONE);
                break;
            case R.id.call_cancel:
                // Cancelling needs connectivity up front, so no cancellation is started offline
                // from this button.
                if (SFMApp.appUtility.isNetworkAvailable())
                    showCancelDialog();
                else
                    Toast.makeText(this, "No connectivity to change status", Toast.LENGTH_SHORT).show();
                break;
            case R.id.assertImage:
                // The dark foreground is applied before the popup shows and is removed by the
                // popup's dismiss listener.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    detailsFrame.setForeground(new ColorDrawable(getColor(R.color.Blacktransparent)));
                }
                showImagePopup();
                break;
        }
    }
    /**
     * The layout must be set before initViews looks up views; permissions are read afterwards and
     * only on API 23 or later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfm_scr_view_call);
        initViews();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraPermission = checkSelfPermission( Manifest.permission.CAMERA);
            storagePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }
    /**
     * Opens the side bar drawer when called with any view.
     */
    public void onOpenLeftDrawer(View view) {
        drawerLayout.openDrawer(sideBar);
    }
    /**
     * Request codes 1 and 2 come from requestCameraPermission and requestStoragePermission; an
     * empty result array, as from an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto();
                }
                break;
            case 2:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
        }
    }
    /**
     * Makes every form field read-only; binding calls this after each rebind, and
     * enableDescription later reopens only the description.
     */
    public void disableFields() {
        bookDate.setEnabled(false);
        callDate.setEnabled(false);
        callDetail.setEnabled(false);
        callCategory.setEnabled(false);
        service.setEnabled(false);
        callLocation.setEnabled(false);
        expectedFinish.setEnabled(false);
        assetDetail.setEnabled(false);
        workOrder.setEnabled(false);
        allocateTo.setEnabled(false);
        currentStatus.setEnabled(false);
        postponedTo.setEnabled(false);

        // Finished, ConfirmationClosed, UserCancelled and CancelAllocated are final states, so the
        // edit, photo and cancel buttons are disabled and dimmed to half opacity.
        if (callData.getStatusFlag().equals(getResources().getString(R.string.Finished)) ||
                callData.getStatusFlag().equals(getResources().getString(R.string.ConfirmationClosed)) ||
                callData.getStatusFlag().equals(getResources().getString(R.string.UserCancelled)) ||
                callData.getStatusFlag().equals(getResources().getString(R.string.CancelAllocated))) {
            editButton.setEnabled(false);
            changePhotoButton.setEnabled(false);
            cancelButton.setEnabled(false);
            editButton.setAlpha(.5f);
            changePhotoButton.setAlpha(.5f);
            cancelButton.setAlpha(.5f);
        }
    }
    /**
     * Unlocks only the description field for the in-place edit started from onClick.
     */
    public void enableDescription() {
        callDetail.setEnabled(true);
    }
    /**
     * Encodes a gallery bitmap off the UI thread and starts the upload only after imageBase64 has
     * been written.
     */
    public class ImageEncodeTask extends AsyncTask<Bitmap, String, String> {

        protected String doInBackground(Bitmap... value) {
            Bitmap bm = value[0];
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] ba = bao.toByteArray();
            // Writes the shared static slot that buildPhotoJson later reads, and keeps a copy in
            // imageList.
            imageBase64 = Base64.encodeToString(ba,Base64.DEFAULT);
            imageList.add(imageBase64);
            return null;
        }
        /**
         * Runs on the UI thread after encoding, so the upload always sees the new imageBase64.
         */
        protected void onPostExecute(String msg) {
            uploadImage();

            imageReady = true;
        }
    }
    /**
     * Rebinds only when needsReload is set; otherwise the fields keep their values and the image
     * button is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means one rebind per request; the button text and camera panel
        // are reset along with the data.
        if(needsReload) {
            needsReload = false;
            editButton.setText("EDIT");
            cameraLayout.setVisibility(View.GONE);
            assertImageButton.setVisibility(View.VISIBLE);
            bindCallData();
            disableFields();
        }
        else
            assertImageButton.setVisibility(View.GONE);
    }
    /**
     * Formats the current local time as two-digit day, month, four-digit year, then 24-hour hours
     * and minutes, which cancelCall stores as the status time.
     */
    public String currentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return formatter.format(Calendar.getInstance().getTime());
    }
    /**
     * Builds the one-element upload array; a JSONException is logged, and the array built so far
     * is returned.
     */
    private JSONArray buildPhotoJson() {

        JSONArray jsonArray = new JSONArray();
        try {

            JSONObject data = new JSONObject();
            data.put("iKey", callData.getKey());
            data.put("vcClientCode", SFMApp.sessionManager.getClientCode());
            // A null imageBase64 stores no value for this key, since JSONObject.put with null
            // removes the entry.
            data.put("vcImageValue", imageBase64);
            data.put("vcCallNo",callData.getCallNo());
            jsonArray.put(data);

        } catch (JSONException e) {
            Log.e("Exception ",e.toString());
        }
        return jsonArray;
    }


}
