/*
 * Leave menu screen: tapping one of three option rows or the back arrow starts the matching screen
 * (leave list, leave application, approvals, or the parent menu) with reorder-to-front, then
 * finishes itself so this menu does not stay on the back stack. onCreate must set the layout
 * before initViews, because initViews looks up every view in it. The app's version name is read
 * from the package manager and shown on screen.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rebha.nestien.R;

public class LeaveMainPage extends Activity implements View.OnClickListener {

    LinearLayout viewLeaveLayout, applyLeaveLayout,leaveApprovalLayout;
    ImageView backButton;
    TextView versionText;

    public void initViews() {
        versionText = findViewById(R.id.ver_name);
        applyLeaveLayout = findViewById(R.id.apply_for_leaveLt);
        viewLeaveLayout= findViewById(R.id.view_leaveLt);
        leaveApprovalLayout= findViewById(R.id.leave_approvalLt);
        backButton = findViewById(R.id.btn_back);

        applyLeaveLayout.setOnClickListener(this);
        viewLeaveLayout.setOnClickListener(this);
        leaveApprovalLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // If the package lookup fails, the exception is only printed and the version text keeps
        // whatever the layout gave it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            int verCode = pInfo.versionCode;
            Log.e("versionName,verCode",versionName+verCode);

            versionText.setText("Your Are Using Version Name  " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        // Stays null for any view id not in the switch, so such a click starts nothing and does
        // not close the screen.
        Intent intent = null;
        
        switch (view.getId()) {
            case R.id.view_leaveLt:
                intent = new Intent(this, ViewLeave.class);
                break;

            case R.id.apply_for_leaveLt:
                intent = new Intent(this, ApplyForLeave.class);
                break;

            case R.id.leave_approvalLt:
                intent = new Intent(this, ApproveViewList.class);
                break;

            case R.id.btn_back:
                intent = new Intent(this, ISSMyISS.class);
                break;           

        }

        if (intent != null) {
            // Reorder-to-front brings an instance of the target already in the task forward
            // instead of stacking a new one; finish() then drops this menu.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_main_page);
        initViews();
    }
}
