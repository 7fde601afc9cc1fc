/*
 * Shows one notification's title, message, attached image and document name, and tells the server
 * the notification has been read. The notification comes through the static notification field and
 * is applied in onResume only while the static refreshNeeded flag is set. That pass fills the
 * views, loads the image and starts ReadFlagTask, which posts the notification key and employee
 * key as JSON while a shared progress dialog is up. Tapping the image dims the detail layout and
 * opens a popup that pages through the bitmaps list. Tapping the document name opens the file in a
 * web document viewer, and going back sets the static ISSNotification.shouldRefresh flag.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.notification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ImagePagerAdapter;
import app.config.ApiUrls;
import app.model.NotificationItem;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.Utlity.ImageLoader;
import com.norveno.tefmo.amps.Utlity.PlaceholderImageHolder;
import com.rebha.nestien.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

public class ISSNotificationdetails extends Activity implements View.OnClickListener {

    private ImageView iconImage, backButton;
    private ImageView policyImage;
    private FrameLayout detailLayout;
    private TextView headingText, detailText, policyDocx;
    /**
     * Bitmaps handed to the popup's pager; onResume clears the list and then adds at most one
     * bitmap, so it holds only the current notification's image.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    Map<String, Bitmap> bitmap = new HashMap<String, Bitmap>();
    private static String loadingMessage = "Downloading...";
    /**
     * Static, so every instance of this screen shares this one dialog reference rather than
     * holding its own.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * Read by onResume and by the document click without a null check, so it must hold a
     * notification whenever refreshNeeded is true or the document name is tapped.
     */
    public static NotificationItem notification = null;
    /**
     * One-shot switch: onResume repaints only while it is true and clears it straight away. Later
     * resumes, such as coming back from the document viewer, keep the screen as it is and send no
     * second read flag.
     */
    public static boolean refreshNeeded = false;
    private PopupWindow imagePopup;
    public static String lastImageUrl = null;
    /**
     * Copied from the notification in onResume just before the read-flag request, then read by
     * buildReadFlagJson on the task's worker thread.
     */
    private int notificationKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iss_notification_details);
        initViews();
    }

    /**
     * Posts the read flag for the current notification; the URL passed to execute both addresses
     * the request and decides the body and requestCode.
     */
    class ReadFlagTask extends AsyncTask<String, String, String> {
        private String url;
        private int requestCode;

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... params) {
            HttpClient httpclient;
            HttpPost httppost;
            String responseString = null;
            url = params[0];
            Log.e("postUrl : ", url);
            // Kept in a field so onPostExecute can branch on it; AsyncTask makes fields set in
            // doInBackground visible in onPostExecute.
            requestCode = getRequestCode(url);
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(url);

                // The body is always a JSON array, even for a single object; for an unrecognised
                // URL it is the empty array.
                String json = buildReadFlagJson(url).toString();

                Log.e("jsonString : ", json);

                StringEntity se = new StringEntity(json);
                httppost.setEntity(se);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body only for 2xx replies; any other status
                // throws an HttpResponseException, a ClientProtocolException subtype, which is
                // logged below and leaves responseString null.
                responseString = httpclient.execute(httppost, responseHandler);
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolExcep : ", "" + e.toString());
            } catch (IOException e) {
                Log.e("IOException : ", "" + e.toString());
            }
            // Null here means the request, its encoding or its status failed; onPostExecute then
            // just hides the dialog.
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            hideProgress();
            Log.e("responseString", " : " + responseString);
            try {
                if (responseString == null) {
                    hideProgress();
                    return;
                }
                // The reply is read as an object whose data member holds an array, given either
                // directly or as text, because getString returns its text form and that text is
                // parsed again; only the first element is used.
                JSONObject object = new JSONObject(responseString);
                JSONArray array = new JSONArray(object.getString("data"));
                // An empty data array makes getJSONObject(0) throw; the catch below prints it and
                // nothing else happens.
                object = array.getJSONObject(0);

                if (requestCode == 429) {
                    int isSuccess = object.getInt("IsSuccess");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 429 identifies the read-flag update request
    private int getRequestCode(String url) {
        // Example: a URL containing api/Notification/UpdateNotificationReadFlag gives 429; any
        // other URL gives 0, which onPostExecute does not act on.
        int requestCode = 0;
        if (url.contains("api/Notification/UpdateNotificationReadFlag")) {
            requestCode = 429;
        }
        return requestCode;
    }

    /**
     * Builds the one-object body for the read-flag URL from notificationKey, the session's
     * employee key and a fixed client code under the ApiUrls parameter name; for key 57 it is
     * [{"iNotificationKey":57,"iEmpKey":…,…}]. If a put throws, the object never reaches the array
     * and an empty array is returned.
     */
    private JSONArray buildReadFlagJson(String url) {
        JSONArray array = new JSONArray();
        try {
            if (url.contains("api/Notification/UpdateNotificationReadFlag")) {
                JSONObject object = new JSONObject();
                object.put("iNotificationKey", notificationKey);
                object.put("iEmpKey", SFMApp.sessionManager.getEmpKey());
                object.put(ApiUrls.clientCodeParam, "SPFM029");
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private void initViews() {
        // Must run after setContentView, since these lookups search the layout already set; back,
        // image and document taps all go to onClick.
        detailLayout = (FrameLayout) findViewById(R.id.iss_policy_details);

        headingText = (TextView) findViewById(R.id.policy_heading);

        detailText = (TextView) findViewById(R.id.policy_detail);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        policyImage = (ImageView) findViewById(R.id.policy_image);
        policyImage.setOnClickListener(this);

        policyDocx = (TextView) findViewById(R.id.policy_docx);
        policyDocx.setOnClickListener(this);

        // Lets the main thread do disk and network work without StrictMode flagging it; the policy
        // stays on that thread after this screen is gone.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (refreshNeeded) {
            refreshNeeded = false;
            bitmaps.clear();
            headingText.setText(notification.getTitle());
            detailText.setText(notification.getMessage());
            // The icon view is looked up here rather than in initViews and is reset to the
            // notify_top image on each refresh.
            iconImage = (ImageView) findViewById(R.id.icon_image);
            iconImage.setImageResource(R.drawable.notify_top);
            policyDocx.setText(notification.getFileName());

            // A non-empty image URL registers no_image as the loader's placeholder, then asks the
            // loader for the picture at 128 by 128 into policyImage; an empty URL just shows
            // no_image.
            if (!notification.getImageUrl().equals("")) {
                PlaceholderImageHolder.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));
                String imageUrl = notification.getImageUrl();

                // The tag records which URL this view was given.
                policyImage.setTag(imageUrl);
                Bitmap bitmap = ImageLoader.INSTANCE
                        .loadBitmap(imageUrl, policyImage, 128, 128);

                // The popup pages through this notification's image.
                bitmaps.add(bitmap);


            } else {
                policyImage.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
            }

            // The key must be stored before the request starts, because the body is built later
            // from this field on the worker thread.
            notificationKey = notification.getNotificationKey();
            markNotificationRead();
        }
    }


    @Override
    public void onBackPressed() {
        // The flag is set on both paths, so closing the popup with back sets it too.
        ISSNotification.shouldRefresh = true;
        if (imagePopup != null && imagePopup.isShowing())
            imagePopup.dismiss();
        else
            super.onBackPressed();
    }

    private void markNotificationRead() {
        new ReadFlagTask().execute(
                "https://mobile.servicedesk.example/api/Notification/UpdateNotificationReadFlag");
    }

    /**
     * If a dialog is already showing, only its message is replaced; otherwise a new untitled,
     * indeterminate dialog opens over this screen.
     */
    private void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(message);
        else
            progressDialog = ProgressDialog.show(ISSNotificationdetails.this,
                    "", message, true);
    }

    /**
     * Does nothing when no dialog exists or it has already gone, so the repeated calls in
     * ReadFlagTask are harmless.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a fresh popup on each call: a ViewPager over the bitmaps list, shown centred and
     * focusable. Both an outside touch and any other dismissal restore the transparent foreground
     * on detailLayout, undoing the dark layer onClick adds before calling this.
     */
    public void showImagePopup() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.imagepopup_new, (ViewGroup) findViewById(R.id.rootlayout));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // On a screen 1080 pixels wide, the popup fills the width and is 1080 pixels tall.
        int width = metrics.widthPixels;

        // The popup's height is taken from the screen width
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, width, true);


        ViewPager imageContainer = (ViewPager) layout.findViewById(R.id.popupImage);
        imageContainer.setAdapter(new ImagePagerAdapter(ISSNotificationdetails.this, bitmaps));


        popup.setContentView(layout);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only an outside touch while the popup is showing is consumed; returning false
                // passes every other touch on to the pager.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popup.isShowing()) {
                        popup.dismiss();
                        detailLayout.setForeground(new ColorDrawable(ContextCompat.getColor(ISSNotificationdetails.this,
                                R.color.transparent_backg)));
                        return true;
                    }
                }
                return false;
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                detailLayout.setForeground(new ColorDrawable(ContextCompat.getColor(ISSNotificationdetails.this,
                        R.color.transparent_backg)));
            }
        });

        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back: {
                onBackPressed();
                break;
            }
            case R.id.policy_docx: {
                // Opens the document through the Google Docs viewer
                // Spaces in the document URL are turned into %20 because it is embedded as a query
                // value; other reserved characters pass through unchanged.
                String url = "https://docs.google.com/gview?embedded=true&url="+notification.getFilePath().replace(" ", "%20");
                // ACTION_VIEW on an https URI leaves the choice of app to the system.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                break;
            }
            case R.id.policy_image: {
                // Darkens the details behind the popup; the popup's dismiss handling removes this
                // layer again.
                detailLayout.setForeground(new ColorDrawable(ContextCompat.getColor(ISSNotificationdetails.this, R.color.Blacktransparent)));
                showImagePopup();
                break;
            }
        }

    }

}
