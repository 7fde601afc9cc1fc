/*
 * Shows one policy's title, type, document name and image. The caller sets the static policy and
 * selectedPolicyType and raises reload; onResume then fills the views once. When the image URL is
 * non-empty, onResume hands the load to the utility ImageLoader with a placeholder and keeps the
 * returned bitmap for the popup pager. Tapping the image opens a popup pager over that list with
 * the page behind dimmed. Tapping the document opens its embedded viewer URL in whichever app
 * handles ACTION_VIEW.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import app.model.PolicyItem;

import com.norveno.tefmo.amps.Utlity.ImageLoader;
import com.norveno.tefmo.amps.Utlity.PlaceholderImageHolder;
import com.rebha.nestien.R;

import java.util.ArrayList;

/**
 * Shows one policy: title, type, document link and image. It reads its data from the static policy
 * and selectedPolicyType, which are set before reload is raised.
 */
public class ISSPolicyDetails extends Activity implements View.OnClickListener{
    /**
     * Cleared by onResume; the views are refilled only while it is true, so returning from the
     * popup or the document app keeps the page as it was.
     */
    public static boolean reload = false;
    public static String selectedPolicyType;
    private TextView policyType, policyHeading, policyDetail,policyDocx;
    private FrameLayout policyLayout;
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private PopupWindow imagePopup;
    private ImageView policyImage,backButton;
    /**
     * Must be non-null, with a non-null image URL, whenever reload is raised, since onResume reads
     * both without checks.
     */
    public static PolicyItem policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iss_policy_details);

        initViews();
    }


    private void initViews(){
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        policyLayout = findViewById(R.id.iss_policy_details);
        policyType = findViewById(R.id.policy_type);
        policyHeading = findViewById(R.id.policy_heading);
        policyDetail = findViewById(R.id.policy_detail);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        policyImage = findViewById(R.id.policy_image);
        policyImage.setOnClickListener(this);
        policyDocx = findViewById(R.id.policy_docx);
        policyDocx.setOnClickListener(this);
        // Lifts StrictMode checks on the main thread, so disk or network work there is neither
        // logged nor stopped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (reload) {
            reload = false;
            // Cleared first so the pager never shows an earlier policy's image.
            bitmaps.clear();
            policyHeading.setText(this.policy.getTitle());
            policyType.setText(this.selectedPolicyType);
            // The detail line repeats the title.
            policyDetail.setText(policy.getTitle());
            policyDocx.setText(policy.getDocumentName());
            // Only an empty string counts as no image, and it shows the no_image drawable.
            if (!this.policy.getImageUrl().equals("")) {
                PlaceholderImageHolder imageHolder = PlaceholderImageHolder.INSTANCE;
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.no_image);
                // The no_image bitmap is put into the shared placeholder holder before the load
                // starts.
                imageHolder.setPlaceholder(bitmap);
                // The view carries its URL as a tag from the moment the load is requested.
                policyImage.setTag(this.policy.getImageUrl());
                // Requests a 128 by 128 bitmap, and whatever loadBitmap returns is added to
                // bitmaps, so the pager gets exactly that value.
                bitmap = ImageLoader.INSTANCE.loadBitmap(policy.getImageUrl(), policyImage,128,128);
                bitmaps.add(bitmap);
            }else{
                policyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.no_image));

            }
        }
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
                this.onBackPressed();
                break;
            case R.id.policy_image:

                policyLayout.setForeground(new ColorDrawable
                        (ContextCompat.getColor(this, R.color.Blacktransparent)));
                this.showImagePopup();
                break;
            case R.id.policy_docx:

                // Uses the same viewer wrapping as the knowledge detail screen: spaces become %20,
                // and nothing else is encoded.
                String policy_docxURL = 	"https://docs.google.com/gview?embedded=true&url="+policy.getDocumentUrl().replace( " ", "%20");
                Log.e("policy_docxURL " , policy_docxURL);
                // Opened by another app through ACTION_VIEW rather than inside this one; if no app
                // handles it, startActivity throws ActivityNotFoundException.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(policy_docxURL));
                startActivity(viewIntent);
                break;

        }
    }

    /**
     * Opens a popup as wide as its parent, with a height equal to the screen width in pixels,
     * paging over bitmaps; each call replaces imagePopup.
     */
    public void showImagePopup(){
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.imagepopup_new, (ViewGroup) findViewById(R.id.rootlayout));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Constructed as focusable, but setFocusable(false) below takes effect before showing, so
        // back presses still reach onBackPressed.
        final PopupWindow pw = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT, screenWidth, true);
        imagePopup = pw;
        ViewPager vp = (ViewPager) layout.findViewById(R.id.popupImage);
        ImagePagerAdapter adapter = new ImagePagerAdapter(ISSPolicyDetails.this, bitmaps);
        vp.setAdapter(adapter);
        pw.setContentView(layout);
        pw.setOutsideTouchable(false);

        pw.setFocusable(false);
        pw.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event){
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        && pw.isShowing()) {
                    pw.dismiss();
                    // Resets the dim here as well as in the dismiss listener, and both set the
                    // same colour.
                    policyLayout.setForeground(new ColorDrawable(ContextCompat.getColor(ISSPolicyDetails.this, R.color.transparent_backg)));
                    return true;
                }
                return false;
            }
        });

        // Restores the transparent foreground however the popup closes, including through
        // onBackPressed.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                policyLayout.setForeground(new ColorDrawable(ContextCompat.getColor(ISSPolicyDetails.this, R.color.transparent_backg)));
            }});
        pw.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }
}
