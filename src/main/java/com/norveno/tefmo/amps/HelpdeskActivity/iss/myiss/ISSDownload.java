/*
 * Menu screen with two entries, both of which open ISSDownloadDetails, plus a back button. onClick
 * starts the target for either entry and then finishes this activity; back finishes it too, while
 * a click from any other view returns before finish.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rebha.nestien.R;

public class ISSDownload extends Activity implements View.OnClickListener {


    LinearLayout reportsButton, formsButton;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_main_page);
        initViews();
    }

    public void initViews() {

        reportsButton = (LinearLayout) findViewById(R.id.hr_reports);
        formsButton = (LinearLayout) findViewById(R.id.hr_forms);
        backButton = (ImageView) findViewById(R.id.btn_back);

        reportsButton.setOnClickListener(this);
        formsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Reports and forms start the same screen with no extras in the intent, so
            // ISSDownloadDetails cannot tell the two apart.
            case R.id.hr_reports:
                intent = new Intent(ISSDownload.this, ISSDownloadDetails.class);
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.hr_forms:
                intent = new Intent(ISSDownload.this, ISSDownloadDetails.class);
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            // Back starts nothing and falls through to the finish call below, which closes the
            // screen.
            case R.id.btn_back:
                break;
            default:
                return;
        }
        finish();
    }
}
