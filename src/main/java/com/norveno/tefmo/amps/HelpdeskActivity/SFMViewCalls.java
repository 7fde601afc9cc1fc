/*
 * Shows one helpdesk call, held in the static callRecord, and lets the user edit its detail text,
 * cancel it, or attach a photo, then sends the change to a server. onCreate binds the views and
 * reads the permission states, and onResume fills and locks the fields while reloadPending is set.
 * Edits and status changes go to SFMApp.localDbStorage first; only when the network is available
 * does SyncCallsTask post a JSON payload, chosen from the URL, and mark the record synced. A
 * camera or gallery photo is scaled, Base64-encoded into the shared static encodedImage, and
 * posted by PhotoUploadTask, which stores the returned image path. One static progress dialog is
 * shared by the tasks and the image loader.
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
import app.db.LocalDbStorage;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFMViewCalls extends Activity implements View.OnClickListener{


    /**
     * Shown with postponedToField only when the call's status flag equals the Postponed string
     * resource; populateFields hides both otherwise.
     */
    private TextView postponedLabel, callNoView;

    /**
     * Holds the checkSelfPermission result for READ_EXTERNAL_STORAGE, read once in onCreate. Below
     * API 23 it keeps its default 0, which equals PackageManager.PERMISSION_GRANTED. A later grant
     * is handled in onRequestPermissionsResult without updating this field.
     */
    public int storagePermissionState;
    private int cameraPermissionState;

    /**
     * All these fields are disabled by disableFields. Only callDetailField can be switched back
     * on, by enableDetailField, and it is the only value copied back into callRecord before an
     * update.
     */
    private EditText bookDateField, callDateField, workOrderField, allocateToField, callDetailField, callCategoryField,
            serviceField, locationField, expFinishField, assetDetailField, currentStatusField, postponedToField;

    /**
     * Clicking assertImageButton dims the details frame and opens the image popup.
     * changePhotoButton reveals the camera and gallery choices.
     */
    private Button editButton,changePhotoButton,cancelButton,assertImageButton;

    /**
     * Static, so it is shared by every instance and every task. showProgress reuses it while it is
     * showing and only swaps the message, so overlapping tasks show one dialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * While true, pressing Edit starts editing. After a non-Open call enters editing it is false,
     * and the next press saves through confirmUpdate and sets it back to true.
     */
    private boolean editMode =true;
    private ImageView titleIcon;

    private DrawerLayout drawerLayout;

    private LinearLayout sideBar, cameraLayout;

    private static String loadingMessage = "Loading...";

    /**
     * While true, the next onResume refills and locks the fields and then clears it. When false,
     * onResume only hides the image button and leaves the fields as they are.
     */
    public static boolean reloadPending = true;

    private RelativeLayout menuLayout;

    /**
     * Static record of the call on screen. populateFields, the JSON builders and both upload URLs
     * all read it, so it must hold the wanted call before this activity resumes.
     */
    public static CallLogRecord callRecord = new CallLogRecord();

    /**
     * Set once a gallery image has been encoded and its upload started.
     */
    private boolean imageAttached;

    private ImageView navMenuIcon;

    private ImageView takePicView,pickPicView,closeView;


    /**
     * Request code for the gallery pick. It differs from the camera's 0 so that onActivityResult
     * can tell the two results apart.
     */
    private int pickRequestCode = 100;

    /**
     * Each gallery image encoded by ImageEncodeTask is appended here, so the list grows by one per
     * pick.
     */
    private ArrayList<String> encodedImages = new ArrayList();

    /**
     * Static holder for the latest Base64 PNG. It is written by the camera branch of
     * onActivityResult or by ImageEncodeTask, and read by buildImageJson when PhotoUploadTask
     * runs.
     */
    private static String encodedImage;

    private ImageLoader imageLoader;

    private PopupWindow imagePopup;

    /**
     * Its foreground is set to a dark tint while the image popup is open and reset when the popup
     * is dismissed.
     */
    private FrameLayout policyDetailsFrame;

    /**
     * Maps the endpoint to a request code by substring. A URL containing neither path gives 0, and
     * SyncCallsTask treats any code other than SYNC_ALL_CALLS_CODE as a status update. For
     * example, the status URL used in updateCallStatus gives UPDATE_CALL_STATUS_CODE and so a
     * buildCallLogJson payload.
     */
    private int requestCodeFromUrl(final String url) {

        int code = 0;

        if (url.contains("api/HelpDeskUpdate/UpdateAllCalls")) {
            code = MyCallFragment.SYNC_ALL_CALLS_CODE;
        } else if (url.contains("api/HelpDeskStatus/UpdateCallStatus")) {
            code = MyCallFragment.UPDATE_CALL_STATUS_CODE;
        }

        return code;
    }

    /**
     * Posts the current image as JSON to the URL given as the first parameter. On a reply with
     * IsSuccess 1, it saves the returned image path locally and flags the call list screens to
     * refresh.
     */
    class PhotoUploadTask extends AsyncTask<String, String, String> {

        private String postUrl;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... strings) {

            postUrl = strings[0];
            Log.e("postPhotoUpload : ", postUrl);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(postUrl);
            String jsonString;
            try{
                // Built on the background thread from the static encodedImage, so that field must
                // be set before execute is called.
                JSONArray jsonArray = buildImageJson();
                jsonString = jsonArray.toString();
                Log.e("uploadjsonString : ", jsonString);
                StringEntity se = new StringEntity(jsonString);
                httppost.setEntity(se);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                // BasicResponseHandler returns the body as a String and throws
                // HttpResponseException, a ClientProtocolException, for status 300 or above. Such
                // replies therefore end as a null result.
                ResponseHandler responseHandler = new BasicResponseHandler();
                return (String)httpclient.execute(httppost, responseHandler);

            }catch(ClientProtocolException e){
                Log.e("ClientProtocolExcep : ", e.toString());

            }catch(IOException e){
                Log.e("IOException : ", e.toString());
            }
            // A null result tells onPostExecute that the network call or the response handling
            // failed.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.e("uploadresponseString", " : "+ response);
            try {
                // On failure the activity finishes before the dialog is hidden. hideProgress still
                // works because the dialog is held in a static field.
                if(response==null){
                    Toast.makeText(SFMViewCalls.this, "Photo upload failed in a timely manner", Toast.LENGTH_SHORT).show();
                    finish();
                    hideProgress();
                } else {
                    hideProgress();
                    // Expects a reply of the form {"data":[{IsSuccess, iKey, vcImagePath}]} and
                    // reads only the first element. When IsSuccess is not 1, no message is shown.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray retval = jsonObject.getJSONArray("data");
                    JSONObject details = retval.getJSONObject(0);
                    if(details.getInt("IsSuccess")==1) {
                        Toast toast;
                        // The local path update must succeed before the refresh flags are raised.
                        // If it fails, the user sees the failure message even though the server
                        // accepted the image.
                        if (SFMApp.localDbStorage.updateCallImagePath(SFMViewCalls.this, details.getInt("iKey"), details.getString("vcImagePath"))) {
                            SFMCallLogOPS.reloadOnResume = true;
                            MyCallFragment.needsRefresh = true;
                            toast = Toast.makeText(SFMViewCalls.this, "Image Uploaded successfully", Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(SFMViewCalls.this, "Photo upload failed in a timely manner", Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends either a full call update or a status update, depending on the URL, then returns to
     * the call log and marks the call synced from the reply.
     */
    class SyncCallsTask extends AsyncTask<String, String, String>{

        private String postUrl;

        private int requestCode;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @Override
        protected String doInBackground(String... strings) {

            postUrl = strings[0];
            Log.e("postUrl : ", postUrl);
            // Kept in a field so that onPostExecute parses the reply with the same branch that
            // built the request.
            requestCode = requestCodeFromUrl(postUrl);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(postUrl);
            String jsonString = "";
            try{
                // If building the JSON fails, jsonString stays empty and the POST is still sent
                // with an empty body.
                try {
                    JSONArray jsonArray;
                    if (requestCode == MyCallFragment.SYNC_ALL_CALLS_CODE) {
                        jsonArray = buildUpdateAllJson();
                    } else {
                        jsonArray = buildCallLogJson();
                    }
                    jsonString = jsonArray.toString();
                    Log.e("jsonString : ", jsonString);
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                    Log.e("JSONException : ", jsone.toString());
                }
                StringEntity se = new StringEntity(jsonString);
                httppost.setEntity(se);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                ResponseHandler responseHandler = new BasicResponseHandler();
                return (String) httpclient.execute(httppost, responseHandler);

            }catch(ClientProtocolException e){
                Log.e("ClientProtocolExcep : ", e.toString());

            }catch(IOException e){
                Log.e("IOException : ", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // The screen returns to the call log and finishes before the reply is parsed, whatever
            // the outcome. The toast and the database update below still run, using the finishing
            // activity as their context.
            hideProgress();
            startActivity(new Intent(SFMViewCalls.this, SFMCallLogOPS.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
            Log.e("testresponseString", " : "+ response);
            try {
                if(response==null){
                    Toast.makeText(SFMViewCalls.this, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
                } else {
                    LocalDbStorage storage;
                    JSONObject jsonObject;
                    // In the update-all branch the call is marked synced only when IsSuccess is 1.
                    // The status branch marks it without reading IsSuccess.
                    if (requestCode == MyCallFragment.SYNC_ALL_CALLS_CODE){
                        jsonObject = new JSONObject(response);
                        JSONArray retval = jsonObject.getJSONArray("data");
                        JSONObject details = retval.getJSONObject(0);
                        if(details.getInt("IsSuccess")!=1)
                            return;
                        storage = SFMApp.localDbStorage;
                        // The returned iKey is passed as both arguments.
                        storage.markCallLogSynced(SFMViewCalls.this, details.getString("iKey"), details.getString("iKey"));
                    } else {
                        jsonObject = new JSONObject(response);
                        JSONArray retval = jsonObject.getJSONArray("data");
                        JSONObject details = retval.getJSONObject(0);
                        storage = SFMApp.localDbStorage;
                        storage.markCallLogSynced(SFMViewCalls.this, details.getString("iKey"), details.getString("iKey"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.toString());
                Toast.makeText(SFMViewCalls.this, "Sync Calls Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Encodes a gallery bitmap to Base64 PNG off the UI thread, then starts the upload back on the
     * UI thread.
     */
    public class ImageEncodeTask extends AsyncTask<Bitmap, String, String> {
        @Override
        protected String doInBackground(Bitmap... arg0) {
            Bitmap bmap = arg0[0];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            encodedImages.add(encodedImage);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs after encodedImage is set in doInBackground, so the upload payload carries this
            // image.
            uploadImage();
            imageAttached = true;
        }
    }

    /**
     * Builds a one-element array with the call key, client code, image and call number. If a put
     * throws, the object is never added, and an empty array is returned and posted.
     */
    private JSONArray buildImageJson(){
        JSONArray jsonArray = new JSONArray();
        try{
            JSONObject jo  = new JSONObject();
            jo.put("iKey",callRecord.getKey());
            jo.put("vcClientCode",SFMApp.sessionManager.getClientCode());
            jo.put("vcImageValue",encodedImage);
            jo.put("vcCallNo",callRecord.getCallNo());
            jsonArray.put(jo);
        }catch(JSONException e){
            Log.e("Exception ",e.toString());
        }
        return jsonArray;
    }

    /**
     * REORDER_TO_FRONT brings an existing SFMAddNewCalls instance forward instead of starting
     * another one.
     */
    private void openAddNewCall(){
        Intent intent = new Intent(SFMViewCalls.this, SFMAddNewCalls.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Brings the home page forward and closes this screen, so back does not return here.
     */
    private void goHome(){
        startActivity(new Intent(SFMViewCalls.this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }

    /**
     * Must run after setContentView, because every find below looks in that layout, and before
     * onResume, which uses these fields.
     */
    private void bindViews(){

        TextView emptyView = (TextView)findViewById(R.id.empty);

        policyDetailsFrame = (FrameLayout) findViewById(R.id.iss_policy_details);

        // Only the singleton is taken here. loadCallImage initialises it with a default
        // configuration before each load.
        imageLoader = ImageLoader.getInstance();

        callNoView = (TextView) findViewById(R.id.call_no);

        bookDateField = (EditText) findViewById(R.id.book_date);
        callDateField = (EditText) findViewById(R.id.call_date);
        callDetailField = (EditText) findViewById(R.id.call_detail);
        callCategoryField = (EditText) findViewById(R.id.call_category);
        serviceField = (EditText) findViewById(R.id.service);
        locationField = (EditText) findViewById(R.id.call_location);
        expFinishField = (EditText) findViewById(R.id.exp_finish);
        assetDetailField = (EditText) findViewById(R.id.asset_detail);

        // Asset detail stays hidden. The postponed field starts hidden, and populateFields shows
        // it when the status calls for it.
        assetDetailField.setVisibility(View.GONE);

        assertImageButton = (Button) findViewById(R.id.assertImage);
        assertImageButton.setOnClickListener(this);

        takePicView = (ImageView)findViewById(R.id.takepic);
        takePicView.setOnClickListener(this);
        pickPicView = (ImageView)findViewById(R.id.pickpic);
        pickPicView.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.close1);
        closeView.setOnClickListener(this);

        workOrderField = (EditText) findViewById(R.id.work_order);
        allocateToField = (EditText) findViewById(R.id.allocate_to);
        currentStatusField = (EditText) findViewById(R.id.current_status);
        postponedToField = (EditText) findViewById(R.id.postponed_to);

        postponedToField.setVisibility(View.GONE);
        postponedLabel = (TextView) findViewById(R.id.postponedtextview);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navMenuIcon = (ImageView) findViewById(R.id.nav_menu);
        // The navigation icon is given the back image, and a click on it finishes the activity in
        // onClick.
        navMenuIcon.setImageDrawable(getResources().getDrawable(R.drawable.helpdeskbackicon));
        navMenuIcon.setOnClickListener(this);

        sideBar = (LinearLayout) findViewById(R.id.side_bar);

        cameraLayout = (LinearLayout) findViewById(R.id.layout_camera);
        cameraLayout.setVisibility(View.GONE);

        editButton = (Button)findViewById(R.id.call_edit);
        changePhotoButton = (Button) findViewById(R.id.call_changephoto);
        cancelButton = (Button) findViewById(R.id.call_cancel);

        menuLayout = (RelativeLayout) findViewById(R.id.menu);
        menuLayout.setOnClickListener(this);

        editButton.setOnClickListener(this);
        changePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleIcon = (ImageView) findViewById(R.id.spectra_icon);
        titleIcon.setImageResource(R.drawable.titlehelpdeskicon);

        // permitAll turns off StrictMode thread checks for the main thread, so disk or network
        // work done on it raises no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);
        assertImageButton.setVisibility(View.VISIBLE);
    }

    /**
     * Copies callRecord into the form. The call date is shown in both the booking and call date
     * fields, and the call detail in both the detail and asset fields.
     */
    private void populateFields(){
        bookDateField.setText(callRecord.getCallDateTime());
        callDateField.setText(callRecord.getCallDateTime());
        callDetailField.setText(callRecord.getCallDetail());
        callCategoryField.setText(callRecord.getCallCategoryName());
        serviceField.setText(callRecord.getServiceName());

        String location = "";

        // The location text is joined from two parts. Location details are added after a leading
        // space unless they are empty, and the flat name is added after ", " unless it is already
        // in the text. For example, "Block A" and "F2" give " Block A, F2". Both getters must
        // return non-null, because String.contains throws NullPointerException on null.
        if(!"".contains(callRecord.getLocationDetails()))
            location += " "+callRecord.getLocationDetails();
        if(!location.contains(callRecord.getFlatName()))
            location += ", "+callRecord.getFlatName();
        // Removes any literal "null" text, so " null, F2" becomes " , F2".
        locationField.setText(location.replace("null", ""));
        expFinishField.setText(callRecord.getExpectedDateTime());
        assetDetailField.setText(callRecord.getCallDetail());
        workOrderField.setText(callRecord.getCallNo());
        allocateToField.setText(callRecord.getAssignEmpName());
        currentStatusField.setText(callRecord.getStatusFlag());

        if(callRecord.getStatusFlag().equals(getResources().getString(R.string.Postponed))){
            postponedToField.setVisibility(View.VISIBLE);
            postponedLabel.setVisibility(View.VISIBLE);
            postponedToField.setText(callRecord.getPostponeDateTime());
        } else {
            postponedToField.setVisibility(View.GONE);
            postponedLabel.setVisibility(View.GONE);
        }

        // A call number of "------" is shown as red "Sync Pending" instead of the number itself.
        if(callRecord.getCallNo().equals("------")) {
            callNoView.setTextColor(getResources().getColor(R.color.red));
            callNoView.setText("Sync Pending");
        } else {
            callNoView.setText(callRecord.getCallNo());
        }
    }

    /**
     * Loads the call's image into the given view through the image loader. The progress dialog is
     * shown when loading starts and hidden when it completes, fails or is cancelled.
     */
    private void loadCallImage(final ImageView imageView){
        // The loader is initialised with a default configuration every time an image is loaded.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        Log.d("Image URL",callRecord.getImagePath()+"");
        imageLoader.loadImage(callRecord.getImagePath(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(loadingMessage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideProgress();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideProgress();
                Log.e("loadedImage", String.valueOf(loadedImage));

                // Even after a successful load, an empty or "null" image path only shows a toast
                // and leaves the view unchanged.
                if (callRecord.getImagePath() == null || callRecord.getImagePath().equals("") || callRecord.getImagePath().equals("null")) {
                    Toast.makeText(getApplicationContext(), "No files uploaded", Toast.LENGTH_SHORT).show();
                }
                else {
                    imageView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                hideProgress();
            }
        });

    }

    /**
     * Uses request code 0 and sets no EXTRA_OUTPUT, so the camera app returns a small thumbnail
     * bitmap in the "data" extra, which onActivityResult reads.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 0);
    }

    /**
     * Creates a new indeterminate dialog when none is showing, otherwise only updates the message.
     * Nested loads therefore never stack dialogs.
     */
    private void showProgress(String message){
        if(progressDialog==null||!progressDialog.isShowing()){
            progressDialog = ProgressDialog.show(this, "", message, true);
        } else {
            progressDialog.setMessage(message);
        }
    }

    /**
     * Saves the edited call details locally first. It syncs the update only when the network is
     * up, and otherwise returns to the call log with the local copy.
     */
    private void confirmUpdate() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SFMViewCalls.this);
        alertDialogBuilder
                .setMessage("Are you sure to UPDATE this Call ?")
                .setTitle("Alert!")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        // Only the detail text is taken from the form. All other values sent come
                        // from callRecord unchanged.
                        callRecord.setCallDetail(callDetailField.getText().toString());

                        if (SFMApp.localDbStorage.updateCallLog(SFMViewCalls.this, callRecord, 0)) {
                            if (SFMApp.appUtility.isNetworkAvailable()) {
                                // On the network path the screen stays open until SyncCallsTask
                                // finishes, and that task's onPostExecute navigates back.
                                new SyncCallsTask().execute("https://mobile.service.example/api/HelpDeskUpdate/UpdateAllCalls");
                                // The refresh flags are raised right away, before the sync reply
                                // arrives, so the lists reload from local data even if the sync
                                // fails.
                                SFMCallLogOPS.reloadOnResume = true;
                                MyCallFragment.needsRefresh = true;
                            } else {
                                Toast.makeText(SFMViewCalls.this, "Saved locally", Toast.LENGTH_LONG).show();
                                // REORDER_TO_FRONT brings the existing call log forward instead of
                                // stacking a new one.
                                startActivity(new Intent(SFMViewCalls.this, SFMCallLogOPS.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                finish();
                            }
                        } else {
                            Toast.makeText(SFMViewCalls.this, "Operation failed in a timely manner, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * The call key and the client code go in the query string as well as in the JSON body built by
     * buildImageJson.
     */
    private void uploadImage(){
        new PhotoUploadTask().execute("https://mobile.service.example/api/ImageUpoad/uploadfile?iKey=" + callRecord.getKey() + "&iDumKey=0&code=" + SFMApp.sessionManager.getClientCode());
    }

    /**
     * Builds a one-element array holding every editable value of callRecord plus session keys.
     * iDumKey, iSoftKey, iRoomKey and iImageFlg are sent as fixed values. The array is returned as
     * the request body.
     */
    private JSONArray buildUpdateAllJson() throws JSONException {

        JSONArray jsonArray = new JSONArray();
        JSONObject jo = new JSONObject();
        JSONObject data = new JSONObject();

        data.put("iDumKey", "");
        data.put(ColumnNames.CallColumn.iKey.name(), callRecord.getKey() + "");
        data.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
        data.put("iUserKey", SFMApp.sessionManager.getUserKey());
        data.put("iSoftKey", 1);
        data.put("iSiteKey", callRecord.getSiteKey());
        data.put("iBuildingKey",callRecord.getBuildingKey());
        data.put("iFloorKey",callRecord.getFloorKey());
        data.put("iFlatKey",callRecord.getFlatKey());
        data.put("iRoomKey","0");
        data.put("iCallCategorykey",callRecord.getCallCategoryKey());
        data.put("iImageFlg","");
        data.put(ColumnNames.CallColumn.iStatus.name(),callRecord.getStatus());
        data.put("vcCallDetails", callRecord.getCallDetail());
        data.put("dtCallDttm", callRecord.getCallDateTime());
        data.put("vcClientCode",SFMApp.sessionManager.getClientCode());
        data.put("vcImagePath", callRecord.getImagePath());
        jsonArray.put(data);

        jo.put("data", jsonArray);

        return jsonArray;
    }

    /**
     * Request code 1 is routed to case 1 of onRequestPermissionsResult, which opens the camera
     * once access is granted. Below API 23 nothing happens here.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    1);
        }
    }

    /**
     * Request code 2 is routed to case 2 of onRequestPermissionsResult, which opens the gallery
     * once access is granted.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        }
    }

    /**
     * Safe to call when no dialog exists or it has already been dismissed. Every success, failure
     * and cancel path calls it.
     */
    private void hideProgress(){
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Every item click is consumed by returning true, but only the home item does anything.
     */
    private void showPopupMenu() {
        ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu popupMenu = new PopupMenu(context, menuLayout);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.home) {
                    goHome();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Starts ACTION_PICK on the external images collection with pickRequestCode, so
     * onActivityResult handles the result in its gallery branch.
     */
    private void pickImageFromGallery() {
        Intent sendIntent = new Intent(Intent.ACTION_PICK);
        String intentType = "image/*";
        sendIntent.setType(intentType);
        startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI),pickRequestCode);
    }

    /* Builds the status update payload from the locally stored call */
    private JSONArray buildCallLogJson() throws JSONException {

        JSONObject jo = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        // Reads the stored row for this call's key. updateCallStatus saves the new status before
        // the sync starts, so the payload carries the values it just wrote.
        Cursor c = SFMApp.localDbStorage.queryWithSelection(SFMViewCalls.this, "sfm_call_log_master", null, ColumnNames.CallColumn.iKey.name()+" = "+callRecord.getKey());

        // With no cursor, an empty array is posted.
        if(c==null){
            jo.put("data", jsonArray);
            return jsonArray;
        }

        JSONObject data = new JSONObject();

        // Reads the key, status, status time and cancel remark. The user key and client code come
        // from the session, not the row.
        int iKeyIndex = c.getColumnIndex(ColumnNames.CallColumn.iKey.name());
        int iStatusIndex = c.getColumnIndex(ColumnNames.CallColumn.iStatus.name());
        int vcStatusDateTimeIndex = c.getColumnIndex(ColumnNames.CallColumn.vcStatusDateTime.name());
        int vcCancelRemIndex = c.getColumnIndex(ColumnNames.CallColumn.vcCancelRem.name());

        data.put("iDumKey", 0);
        data.put(ColumnNames.CallColumn.iKey.name(), c.getString(iKeyIndex));
        data.put(ColumnNames.CallColumn.iStatus.name(), c.getString(iStatusIndex));
        data.put("iUserKey", SFMApp.sessionManager.getUserKey());
        data.put(ColumnNames.CallColumn.vcStatusDateTime.name(), c.getString(vcStatusDateTimeIndex));
        data.put(ColumnNames.CallColumn.vcCancelRem.name(), c.getString(vcCancelRemIndex));
        data.put("vcClientCode", SFMApp.sessionManager.getClientCode());

        jsonArray.put(data);
        // Closed after reading on the non-null path. The null path above returns before a cursor
        // exists.
        c.close();

        jo.put("data", jsonArray);
        return jsonArray;
    }

    /**
     * Used after a local-only status save. REORDER_TO_FRONT reuses the existing call log instance.
     */
    public void returnToCallLog(){
        startActivity(new Intent(SFMViewCalls.this, SFMCallLogOPS.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }

    /**
     * Shows the call image in a popup as wide as the screen and as tall as the screen is wide. On
     * a 1080 pixel wide display it is 1080 by 1080. The image load starts before the popup is
     * shown and fills the view when it completes.
     */
    public void showImagePopup(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.imagepopup, (ViewGroup) findViewById(R.id.rootlayout));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.widthPixels;

        imagePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                height, true);

        final ImageView callImageView = (ImageView) popupView.findViewById(R.id.popupImage);
        Button okButton = (Button) popupView.findViewById(R.id.changePhoto);

        loadCallImage(callImageView);

        imagePopup.setOutsideTouchable(false);
        imagePopup.setFocusable(false);

        // A touch outside the popup dismisses it and is consumed. Any other touch passes through.
        imagePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    if(imagePopup.isShowing()) {
                        imagePopup.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        // Clears the dark tint that onClick put on the details frame before opening the popup. The
        // tint API exists only from API 23 on, which matches the guard in onClick.
        imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.e("DISMISSED ", "   true");

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    policyDetailsFrame.setForeground(new ColorDrawable(getColor(R.color.transparent_backg)));
                }
            }
        });

        imagePopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Reuses the postponed dialog layout to collect a reason, and sends it as the remarks of a
     * UserCancelled status with rating 0. The negative button only closes the dialog.
     */
    public void showCancelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.sfm_scr_postponed_dialog,null);
        builder.setView(dialogView);

        final EditText reasonField = (EditText) dialogView.findViewById(R.id.reason);
        builder.setTitle("Call Cancel reason");
        builder.setMessage("Enter the reason for Canel call");
        builder.setPositiveButton("Cancel Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                updateCallStatus(getResources().getString(R.string.UserCancelled), reasonField.getText().toString(), 0);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    /**
     * Updates the status locally and returns to the call log, once the server sync is done when a
     * network is available.
     */
    public void updateCallStatus(String vcStatus, String remarks, float rating){

        // The numeric status is the position of vcStatus in the callStatus array minus one. The
        // third entry, at index 2, gives status 1, and a value missing from the array gives -1 - 1
        // = -2.
        List<String> callStatus = Arrays.asList(getResources().getStringArray(R.array.callStatus));
        int index = callStatus.indexOf(vcStatus);

        callRecord.setStatus(index-1);
        // The timestamp uses currentTimestamp, in dd/MM/yyyy HH:mm form, and is what
        // buildCallLogJson later sends as vcStatusDateTime.
        callRecord.setStatusDateTime(currentTimestamp());
        callRecord.setStatusFlag(vcStatus);
        callRecord.setCancelRemarks(remarks);
        // The rating is truncated toward zero, so 12.9 is stored as 12.
        callRecord.setFeedbackType((int) rating);

        // The local save must succeed before any sync. When it fails, nothing is sent and the
        // screen stays open.
        if(SFMApp.localDbStorage.updateCallLog(SFMViewCalls.this, callRecord, 0)){
            if(SFMApp.appUtility.isNetworkAvailable()) {
                // With a network, SyncCallsTask returns to the call log after the reply arrives.
                // Without one, the screen returns at once.
                new SyncCallsTask().execute("https://mobile.service.example/api/HelpDeskStatus/UpdateCallStatus");
            } else {
                Toast.makeText(SFMViewCalls.this, "Saved locally", Toast.LENGTH_LONG).show();
                returnToCallLog();
            }
        } else {
            Toast.makeText(SFMViewCalls.this, "Operation failed in a timely manner, please try again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes from launchCamera, and pickRequestCode from pickImageFromGallery.
        // Cancelled results do nothing.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Bitmap newImage = (Bitmap) data.getExtras().get("data");
                // The camera thumbnail is scaled to 150 by 150 and uploaded at that size.
                newImage = Bitmap.createScaledBitmap(newImage, 150, 150, false);
                Bitmap.createScaledBitmap(newImage, 128, 128, false);
                assertImageButton.setVisibility(View.VISIBLE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                newImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // The camera branch encodes on the UI thread and uploads at once, while the
                // gallery branch hands encoding to ImageEncodeTask.
                encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                uploadImage();
            }
        } else if(requestCode==pickRequestCode){       //comes from gallery
            if (requestCode == pickRequestCode && resultCode == RESULT_OK && null != data) {
                try {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // Resolves the picked image to a file path through the MediaStore DATA column
                    // and decodes that file.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    Bitmap newImage = BitmapFactory.decodeFile(picturePath);
                    newImage = Bitmap.createScaledBitmap(newImage, 150, 150, false);
                    // After both scalings the gallery image is 128 by 128 pixels, whatever its
                    // original size.
                    newImage = Bitmap.createScaledBitmap(newImage, 128, 128, false);
                    new ImageEncodeTask().execute(newImage);
                } catch (Exception e) {
                    Toast.makeText(SFMViewCalls.this, "Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open image popup. The next one leaves the screen.
        if(imagePopup!=null&&imagePopup.isShowing()){
            imagePopup.dismiss();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.assertImage:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    policyDetailsFrame.setForeground(new ColorDrawable(getColor(R.color.Blacktransparent)));
                }
                showImagePopup();
                break;
            case R.id.menu:
                showPopupMenu();
                break;
            case R.id.nav_menu:
                finish();
                break;
            // Edit is a two-press toggle driven by editMode. For a call in Open status, the first
            // press hands callRecord to SFMAddNewCalls for a full edit. For other statuses it
            // unlocks the detail field and relabels the button SAVE. The next press saves through
            // confirmUpdate.
            case R.id.call_edit:
                if(editMode){
                    Log.e("vcStatus", callRecord.getStatusFlag());
                    if(callRecord.getStatusFlag().equals(getResources().getString(R.string.Open))){
                        // SFMAddNewCalls reads these static fields to open in update mode with
                        // this call, without reloading.
                        SFMAddNewCalls.selectedCall = callRecord;
                        SFMAddNewCalls.isUpdateMode = true;
                        SFMAddNewCalls.needsReload = false;
                        cameraLayout.setVisibility(View.GONE);
                        openAddNewCall();
                    } else {
                        editMode = false;
                        cameraLayout.setVisibility(View.GONE);
                        enableDetailField();
                        editButton.setText("SAVE");
                    }
                } else {
                    editMode = true;
                    confirmUpdate();
                }
                break;
            case R.id.call_changephoto:
                cameraLayout.setVisibility(View.VISIBLE);
                assertImageButton.setVisibility(View.GONE);
                break;
            case R.id.call_cancel:
                // Cancelling needs a network up front, unlike edits, which can be saved locally.
                if(SFMApp.appUtility.isNetworkAvailable())
                    showCancelDialog();
                else
                    Toast.makeText(SFMViewCalls.this, "No connectivity to change status", Toast.LENGTH_SHORT).show();
                break;
            case R.id.takepic:
                // Uses the permission state read in onCreate. If it is not granted, the request
                // result opens the camera once access is granted.
                if (cameraPermissionState != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                } else {
                    launchCamera();
                }
                break;
            case R.id.pickpic:
                if (storagePermissionState != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    pickImageFromGallery();
                }
                break;
            case R.id.close1:
                // Only hides the close icon. The camera choices stay visible.
                closeView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.sfm_scr_view_call);
        bindViews();

        // The runtime check exists only from API 23 on. Below that, both permission states stay at
        // their granted default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraPermissionState = checkSelfPermission(Manifest.permission.CAMERA);
            storagePermissionState = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Slides the sideBar drawer open in drawerLayout.
     */
    public void onOpenLeftDrawer(View view) {
        drawerLayout.openDrawer(sideBar);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // grantResults can be empty when the request is interrupted, so the length is
                // checked before reading the first entry.
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    launchCamera();
                }
                break;
            }

            case 2: {

                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    pickImageFromGallery();
                }
                break;
            }
        }
    }

    /**
     * When reloadPending is set, the screen resets to view mode: EDIT label, camera choices
     * hidden, fields refilled from callRecord and locked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(reloadPending) {
            reloadPending = false;
            editButton.setText("EDIT");
            cameraLayout.setVisibility(View.GONE);
            assertImageButton.setVisibility(View.VISIBLE);
            populateFields();
            disableFields();
        } else {
            assertImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Locks every form field. For Finished, ConfirmationClosed, UserCancelled and CancelAllocated
     * it also disables the edit, photo and cancel buttons and fades them to half opacity.
     */
    public void disableFields(){
        bookDateField.setEnabled(false);
        callDateField.setEnabled(false);
        callDetailField.setEnabled(false);
        callCategoryField.setEnabled(false);
        serviceField.setEnabled(false);
        locationField.setEnabled(false);
        expFinishField.setEnabled(false);
        assetDetailField.setEnabled(false);
        workOrderField.setEnabled(false);
        allocateToField.setEnabled(false);
        currentStatusField.setEnabled(false);
        postponedToField.setEnabled(false);

        if(callRecord.getStatusFlag().equals(getResources().getString(R.string.Finished)) ||
                callRecord.getStatusFlag().equals(getResources().getString(R.string.ConfirmationClosed)) ||
                callRecord.getStatusFlag().equals(getResources().getString(R.string.UserCancelled)) ||
                callRecord.getStatusFlag().equals(getResources().getString(R.string.CancelAllocated))){
            editButton.setEnabled(false);
            changePhotoButton.setEnabled(false);
            cancelButton.setEnabled(false);

            editButton.setAlpha(.5f);
            changePhotoButton.setAlpha(.5f);
            cancelButton.setAlpha(.5f);
        }
    }

    public void enableDetailField(){
        callDetailField.setEnabled(true);
    }

    /**
     * Formats the current time as day/month/four-digit year with a 24-hour clock, in the device's
     * default locale and time zone.
     */
    public String currentTimestamp(){
        String timestamp = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Calendar c = Calendar.getInstance();
        timestamp = sdf.format(c.getTime());
        return timestamp;
    }
}
