/*
 * Hub screen that routes the user to personal info, payslips, leave and downloads. Each target is
 * started with REORDER_TO_FRONT, so an existing instance is brought forward. Before opening
 * personal info or leave, onClick sets ISSPersonalInfo.needsRefresh or ISSLeave.refreshOnResume;
 * ISSLeave reads its flag in onResume to rerun its setup. Back returns to AmpsHomePage and
 * finishes this screen. This class's own refreshOnResume is only cleared in onResume.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

public class ISSMyISS extends Activity implements View.OnClickListener {


    public static boolean refreshOnResume;
    private ImageView backButton,personalButton, payslipButton, leaveButton, downloadButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iss_myiss_screen);

        initViews();
    }

    private void openDownload() {
        Intent intent = new Intent(ISSMyISS.this, ISSDownload.class);
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openLeave() {
        Intent intent = new Intent(ISSMyISS.this, LeaveMainPage.class);
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openPayslip() {
        Intent intent = new Intent(ISSMyISS.this, ISSPayslip.class);
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openPersonalInfo() {
        Intent intent = new Intent(ISSMyISS.this, ISSPersonalInfo.class);
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        personalButton = (ImageView) findViewById(R.id.myiss_personal);
        personalButton.setOnClickListener(this);
        payslipButton = (ImageView) findViewById(R.id.myiss_payslip);
        payslipButton.setOnClickListener(this);
        leaveButton = (ImageView) findViewById(R.id.myiss_leave);
        leaveButton.setOnClickListener(this);
        downloadButton = (ImageView) findViewById(R.id.download);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.myiss_personal:
                // Set before the activity starts, so the flag is already true when that screen
                // comes up.
                ISSPersonalInfo.needsRefresh = true;
                openPersonalInfo();
                break;

            case R.id.myiss_payslip:
                openPayslip();
                break;

            case R.id.myiss_leave:
                // Must be set before startActivity so that ISSLeave.onResume sees it and refreshes
                // once.
                ISSLeave.refreshOnResume = true;
                openLeave();
                // Two activities are started in a row, LeaveMainPage through openLeave and then
                // ISSLeave, so ISSLeave is the one launched last.
                startActivity(new Intent(ISSMyISS.this, ISSLeave.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.download:
                openDownload();
                break;
            case R.id.btn_back:
                // Brings the home page forward rather than creating a new one, then removes this
                // hub from the stack.
                startActivity(new Intent(ISSMyISS.this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
        }
    }
}
