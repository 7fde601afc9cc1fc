/*
 * Displays one knowledge bank article and lets the user like it. The caller sets the static
 * knowledgeItem and selectedPolicyType, then raises reload. onResume then fills the text views,
 * loads the image asynchronously into policyImage and the bitmaps list, and starts LikeCountTask.
 * That task's reply sets the count text and chooses which of the like and unlike icons is visible.
 * Tapping the unlike icon runs LikeUpdateTask, which posts a like and, on success, calls
 * fetchLikeCount again to refresh. The image popup pages over bitmaps, and the document link
 * passes its URL to ISSPDFViewer through that class's static fields.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FullscreenImageAdapter;
import app.config.ApiUrls;
import app.model.PolicyItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one knowledge bank article, its like count and like state, and a popup pager of its loaded
 * image. It reads its article from the static knowledgeItem and selectedPolicyType, which the caller must
 * set before raising reload.
 */
public class ISSKnowledgeDetail extends Activity implements View.OnClickListener{
    /**
     * Set by the caller before starting or reordering this screen. onResume clears it, so the
     * views are refilled once per raise, and coming back from the popup, comments or document
     * screens keeps what is shown.
     */
    public static boolean reload = false;
    public static String selectedPolicyType;
    private TextView policyType, policyHeading, policyDetail,policyDocx,likeCount;
    private FrameLayout policyLayout;
    /**
     * Images for the popup pager. It is cleared on each reload and filled only when the image load
     * completes, so the pager is empty until then.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private PopupWindow imagePopup;
    private ImageView policyImage,backButton,likeImage,unlikeImage,iconImage;
    private static ProgressDialog progressDialog;
    private Button commentsButton;
    /**
     * The article shown. onResume, fetchLikeCount, buildLikeRequest and the document click all
     * read it without a check, so it must be non-null whenever reload is raised or those paths
     * run.
     */
    public static PolicyItem knowledgeItem;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iss_policy_details);
        initViews();
    }

    private void initViews(){
        imageLoader = ImageLoader.getInstance();
        policyLayout = findViewById(R.id.iss_policy_details);
        policyType = findViewById(R.id.policy_type);
        policyHeading = findViewById(R.id.policy_heading);
        policyDetail = findViewById(R.id.policy_detail);
        likeCount = findViewById(R.id.like_count);

        likeImage = findViewById(R.id.like_image);
        likeImage.setOnClickListener(this);

        unlikeImage = findViewById(R.id.unlike_image);
        unlikeImage.setOnClickListener(this);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        commentsButton = findViewById(R.id.btn_comments);
        commentsButton.setOnClickListener(this);

        policyImage = findViewById(R.id.policy_image);

        iconImage = findViewById(R.id.icon_image);
        iconImage.setImageResource(R.drawable.knowledgetop);
        policyImage.setOnClickListener(this);
        policyDocx = findViewById(R.id.policy_docx);
        policyDocx.setOnClickListener(this);
        // Lifts StrictMode checks for the thread running initViews, which is the main thread, so
        // disk or network work there is neither logged nor stopped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (reload) {
            reload = false;
            // Emptied before the new load so the popup cannot page an earlier article's image.
            bitmaps.clear();
            policyHeading.setText(this.knowledgeItem.getTitle());
            policyType.setText(this.selectedPolicyType);
            // Every ".jpg" in the image name is removed; for example, an image name of "pump.jpg"
            // gives "This is about pump".
            policyDetail.setText("This is about "+knowledgeItem.getImageName().replace(".jpg",""));
            policyDocx.setText(knowledgeItem.getDocumentName());
            // The image load and the like count request both run asynchronously, and either may
            // finish first.
            loadPolicyImage();
            fetchLikeCount();
        }
    }

    private void loadPolicyImage(){
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.getApplicationContext()));
        // Only completion is handled, so a failed or cancelled load leaves the view as it was and
        // the bitmaps list empty, which leaves the popup pager with no pages.
        imageLoader.loadImage(this.knowledgeItem.getImageUrl(),new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The same bitmap is both shown and kept for the popup pager.
                policyImage.setImageBitmap(loadedImage);
                bitmaps.add(loadedImage);
                // Dismisses the progress dialog, if one is showing.
                dismissProgress();
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }



        });

    }

    private void dismissProgress(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

	/**
	 * The client code is a fixed value; the same "SPFM029" and the signed-in employee's key are
	 * sent in the like request.
	 */
	private void fetchLikeCount(){
        // Builds a GET query of client code, article key and employee key, with each parameter
        // name taken from ApiUrls; for an article key of 15 and an employee key of 7, the tail
        // reads <code>=SPFM029&<key column>=15&<employee>=7.
        String likeCountURL= "https://mobile.helpdesk.example/api/KnowledgeBank/GetKnowledgeBankLikeCount?";
        likeCountURL += ApiUrls.codeParam+"=SPFM029&";
        likeCountURL += ApiUrls.knowledgeBankKeyColumn +"="+knowledgeItem.getKnowledgeBankKey()+"&";
        likeCountURL += ApiUrls.employeeKeyParam+"="+SFMApp.sessionManager.getEmpKey();

        // A new task is made on each call, since an AsyncTask instance can be executed only once.
        new LikeCountTask().execute(likeCountURL);
    }

    /**
     * Fetches the like count and this employee's like flag with a GET, then applies them to the
     * count text and the two like icons.
     */
    class LikeCountTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                String getURLString = uri[0];
                Log.e("URL", getURLString);
                HttpGet httpGet = new HttpGet(getURLString);
                response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 yields a body. Any other status closes the stream and throws,
                // and the catch below turns that into a null result, as it does for network
                // errors.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException e) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("responseString : ", "" + result);

            // On failure the count and icons stay as they were.
            if (result == null) {

                dismissProgress();
                return;
            }
            try {
                JSONArray array = new JSONArray(result);
                // Each element overwrites the text and icons, so with several elements the last
                // one wins. An empty array changes nothing and leaves any dialog showing, since
                // dismissProgress runs only inside the loop.
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jsonObject = array.getJSONObject(j);
                    int likeCountValue = jsonObject.getInt("iCount");
                    int likeFlag = jsonObject.getInt("iLikeFlg");
                     likeCount.setText("Likes " + likeCountValue);
					// Flag 0 shows the unlike icon, the one whose tap sends a like; any other
					// value shows the like icon. For [{"iCount":5,"iLikeFlg":1}] the text reads
					// "Likes 5" and the like icon is shown.
					if(likeFlag == 0) {
                        unlikeImage.setVisibility(View.VISIBLE);
                        likeImage.setVisibility(View.GONE);
                    } else {
                        unlikeImage.setVisibility(View.GONE);
                        likeImage.setVisibility(View.VISIBLE);
                    }
                    dismissProgress();
                }
            } catch (JSONException e) {
                // A missing key or bad JSON stops the loop, and elements already applied stay
                // applied.
                e.printStackTrace();
            }
        }
    }

    private void sendLike() {
        // resolveLikeRequestCode and buildLikeRequest both match on this path, so the URL must
        // keep the substring they test.
        String pstrUrl = ApiUrls.baseUrl + "api/KnowledgeBank/UpdateLike";
        new LikeUpdateTask().execute(pstrUrl);
    }

    /**
     * Posts a like for the current article. Its reply handling is keyed to the URL through
     * resolveLikeRequestCode.
     */
    class LikeUpdateTask extends AsyncTask<String, String, String> {
        /**
         * Both fields are written in doInBackground and read in onPostExecute, which AsyncTask
         * runs on the main thread after doInBackground returns.
         */
        private String postURL;
        private int requestCode;

        @Override
        protected String doInBackground(String... uri) {
            postURL = uri[0];
            Log.e("postUrl : ", postURL);
            requestCode = resolveLikeRequestCode(postURL);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(postURL);
            JSONArray jsonArray = null;
            String responseString = null;
            try {
                // A JSON array holding one object; a URL that buildLikeRequest does not recognise
                // yields an empty array instead.
                jsonArray = buildLikeRequest(postURL);
                String jsonString = jsonArray.toString();
                Log.e("jsonString : ", jsonString);
                StringEntity stringEntity = new StringEntity(jsonString);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // BasicResponseHandler returns the body for statuses below 300 and throws
                // HttpResponseException, a ClientProtocolException, for the rest. The first catch
                // therefore logs HTTP errors, and the result stays null.
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                responseString = httpclient.execute(httpPost, responseHandler);

            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolExcep : ", e.toString());
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
            }

            return responseString;
        }
        @Override
        protected void onPostExecute(String result) {

            dismissProgress();
            Log.e("responseString", " : " + result);

            try {
                if (result == null) {
                    Toast.makeText(ISSKnowledgeDetail.this, "Failed to Like this Article", Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    return;
                }

                JSONObject obj = new JSONObject(result);
                // getString gives a string form of "data" whether it holds an array or a string
                // containing one, and the array is parsed from that. A reply of
                // {"data":"[{\"IsSuccess\":1}]"} leads to fetchLikeCount.
                JSONArray array = new JSONArray(obj.getString("data"));
                // An empty data array makes this throw; the catch prints the error and no message
                // is shown.
                JSONObject isSuccessObj = array.getJSONObject(0);
                // Only the UpdateLike URL gets code 422, so replies for any other URL are parsed
                // but not acted on.
                if (requestCode == 422) {
                    int isSuccessFlag = isSuccessObj.getInt("IsSuccess");
                    // An IsSuccess of 1 is success, and the count and icons are then fetched
                    // again.
                    if(isSuccessFlag == 1) {
                        fetchLikeCount();
                    } else {
                        Toast.makeText(ISSKnowledgeDetail.this, "Cannot Like this Article now", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Maps a request URL to the request code that onPostExecute branches on; any other URL yields
     * 0.
     */
    private int resolveLikeRequestCode(String url) {

        // A substring test, so the match holds whatever base address comes before the path.
        if (url.contains("api/KnowledgeBank/UpdateLike")) {
            return 422;
        }

        return 0;
    }

    private JSONArray buildLikeRequest(String url) {
        JSONArray jsonArray = new JSONArray();

        try {

            // Only UpdateLike gets a body; any other URL leaves the array empty.
            if (url.contains("api/KnowledgeBank/UpdateLike")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ApiUrls.knowledgeBankKeyParam, ISSKnowledgeDetail.knowledgeItem.getKnowledgeBankKey());
                jsonObject.put(ApiUrls.employeeKeyParam, SFMApp.sessionManager.getEmpKey());
                // The flag is always sent as the string "1"; this method sends no other flag
                // value.
                jsonObject.put(ApiUrls.likeFlagParam, "1");
                // Local device time from getCurrentDate.
                jsonObject.put(ApiUrls.likeDateParam, getCurrentDate());
                jsonObject.put(ApiUrls.clientCodeParam, "SPFM029");
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public String getCurrentDate(){
     Calendar calendar = Calendar.getInstance();
     // HH gives a 24-hour clock, and the device's default locale and time zone apply.
     SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
     String datetime = simpleDateFormat.format(calendar.getTime()); // Your Date and Time in 'dd/MM/yyyy HH:mm' format
     return datetime;
    }

    @Override
    public void onBackPressed() {
        // Close the image popup first if it is open
        if (imagePopup != null && imagePopup.isShowing()) {
            imagePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Routed through onBackPressed so that an open image popup is closed before the
                // screen is left.
                this.onBackPressed();
                break;
            case R.id.unlike_image:
                // The icons change only after the refreshed count arrives from LikeCountTask.
                sendLike();
                break;
            case R.id.btn_comments:
                // The flag is set before the start, because with REORDER_TO_FRONT an existing
                // comments screen is brought forward rather than created anew.
                ISSKnowledgeComments.needsRefresh = true;
                Intent commentsIntent = new Intent(this, ISSKnowledgeComments.class);
                commentsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(commentsIntent);
                break;
            case R.id.policy_image:

                // Dims the page behind the popup; the popup's dismiss listener restores the
                // transparent colour.
                policyLayout.setForeground(new ColorDrawable
                        (ContextCompat.getColor(this, R.color.Blacktransparent)));
                this.showImagePopup();

                break;
            case R.id.policy_docx:

                // Wraps the document address in the embedded viewer URL and encodes spaces only;
                // "docs/Safety Guide.pdf" becomes ...&url=docs/Safety%20Guide.pdf.
                String policy_docxURL = 	"https://docs.google.com/gview?embedded=true&url="+knowledgeItem.getDocumentUrl().replace( " ", "%20");
                // The viewer reads both static fields in its onResume, so they must be set before
                // the start.
                ISSPDFViewer.reload = true;
                ISSPDFViewer.pdfUrl = policy_docxURL;
                Intent viewerIntent = new Intent(this, ISSPDFViewer.class);
                viewerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(viewerIntent);
                break;

        }
    }

    /**
     * Opens a popup as wide as its parent, with a height equal to the screen width in pixels, so a
     * 1080-pixel-wide screen gives a 1080-pixel-high popup. It pages over bitmaps, and each call
     * replaces imagePopup.
     */
    public void showImagePopup(){
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.imagepopup_new, (ViewGroup) findViewById(R.id.rootlayout));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        imagePopup = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT, screenWidth, false);
        ViewPager vp = (ViewPager) layout.findViewById(R.id.popupImage);
        FullscreenImageAdapter adapter = new FullscreenImageAdapter(ISSKnowledgeDetail.this, bitmaps);
        vp.setAdapter(adapter);
        // Because the popup is not focusable, key presses such as back still reach the activity,
        // where onBackPressed closes the popup.
        imagePopup.setOutsideTouchable(false);
        imagePopup.setFocusable(false);
        imagePopup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event){
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        && imagePopup.isShowing()){
                    imagePopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                policyLayout.setForeground( new ColorDrawable
                        (ContextCompat.getColor(ISSKnowledgeDetail.this, R.color.transparent_backg)) );
            }});
        imagePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }
}
