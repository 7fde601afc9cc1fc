/*
 * Attendance menu screen. Three tiles open the view, mark and summary screens, and the back icon
 * opens the home page. Each choice brings its target forward with REORDER_TO_FRONT and finishes
 * this screen. The screen also shows the installed version name, read from the package manager.
 */
package com.norveno.tefmo.amps.AttendanceActivity;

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

import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

public class AttendanceMainPage extends Activity implements View.OnClickListener {
    ImageView backButton;
    LinearLayout viewAttLayout,markAttLayout,summAttLayout;
    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_main_page);
        initViews();



    }

    public void initViews(){
        viewAttLayout = (LinearLayout) findViewById(R.id.view_att);
        markAttLayout = (LinearLayout) findViewById(R.id.mark_att);
        summAttLayout = (LinearLayout) findViewById(R.id.summ_att);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.ver_name);
        viewAttLayout.setOnClickListener(this);
        markAttLayout.setOnClickListener(this);
        summAttLayout.setOnClickListener(this);
        // Looks up this app's own package. On NameNotFoundException the trace is printed and the
        // version label keeps its text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            int verCode = pInfo.versionCode;
            Log.e("versionName,verCode",""+versionName+verCode);
            versionText.setText("Your Are Using Version Name  "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        Intent i = null;
        // Each handled id only picks the target class. The shared start-and-finish code below runs
        // once for whichever case matched.
        switch (view.getId()){
            case R.id.view_att:
                 i = new Intent(AttendanceMainPage.this, AttendanceView.class);
                break;

            case R.id.mark_att:
                i = new Intent(AttendanceMainPage.this, MarkAttendance.class);
                break;

            case R.id.summ_att:
                i = new Intent(AttendanceMainPage.this, AttendanceSummary.class);
                break;

            case R.id.btn_back:
                i = new Intent(AttendanceMainPage.this, AmpsHomePage.class);
                break;

            // Unhandled views return here, so i is never null at startActivity.
            default:
                return;

        }

        // finish runs whether or not the target already existed, so this menu leaves the back
        // stack either way and must be opened again to return.
        startActivity(i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }
}
