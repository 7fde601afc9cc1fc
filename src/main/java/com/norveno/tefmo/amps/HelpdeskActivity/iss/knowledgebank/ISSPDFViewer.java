/*
 * Shows a document URL in a WebView with a progress dialog. The caller sets the static pdfUrl and
 * raises reload, and onResume then loads the URL once. PdfWebViewClient turns page start and page
 * finish into messages 1 and 2 on handler, which show and dismiss the single static progress
 * dialog. Back, whether from the key or onBackPressed, steps back through the WebView history and
 * finishes the activity only when there is no history left.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rebha.nestien.R;

public class ISSPDFViewer extends Activity {
    private WebView webView;
    public static boolean reload = false;
    public static String pdfUrl;
    /**
     * Static, so a dialog stored by one instance is the one that any later instance checks and
     * dismisses.
     */
    private static ProgressDialog progressDialog;
    /**
     * Created while the activity is constructed on the main thread, so messages are handled there:
     * 1 shows the dialog, 2 dismisses it, and any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showProgress("Loading...");

                    break;
                case 2:
                    dismissProgress();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_pdf_viewer);
        setupWebView();
    }

    private void setupWebView(){

        webView = (WebView) findViewById(R.id.pdfViewer);
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setSavePassword(false);
        settings.setAppCacheEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setEnableSmoothTransition(true);
        settings.getDefaultZoom();
        settings.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE makes every load come from the network rather than the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        // Appends a fixed marker to the default user agent so servers can tell these requests
        // apart.
        String userAgent = webView.getSettings().getUserAgentString()+" Webview iSteer" ;
        webView.getSettings().setUserAgentString(userAgent);


        webView.setWebViewClient(new PdfWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // WebView reports progress from 0 to 100 while Activity.setProgress expects 0 to
                // 10000, hence the factor; 45 becomes 4500.
                ISSPDFViewer.this.setProgress(progress * 100);
            }
        });

    }

    private class PdfWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler httpAuthHandler, String host, String realm) {
            // No credentials are kept, so the request is cancelled and the load ends.
            super.onReceivedHttpAuthRequest(view, httpAuthHandler, host, realm);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Posted as a message rather than called directly, so the dialog work runs through
            // handler on the main thread.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Resends the form data without asking the user.
            resend.sendToTarget();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The error is only logged; nothing is shown to the user here.
            System.err.println("onReceivedError : Error on loading");

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so it never reaches the default handling, which would finish the
        // activity at once.
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            goBackOrFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        // Runs before the reload check; a missing pdfUrl is logged as "null".
        Log.e(" PDF URL " , String.valueOf(ISSPDFViewer.pdfUrl));

        super.onResume();
        // Without reload, resuming keeps the current page and its history.
        if (reload) {
            reload = false;
            webView.loadUrl(ISSPDFViewer.pdfUrl);

        }
    }

    private void goBackOrFinish(){
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress(String message) {

        // A dialog that is already showing gets the new message instead of a second dialog being
        // opened.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            // Indeterminate and not cancelable, with an empty title.
            progressDialog = ProgressDialog.show(ISSPDFViewer.this, "", message, true);
        }

    }

}
