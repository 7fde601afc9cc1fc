/*
 * Drives a home screen that greets the user from the stored session, shows only the feature
 * sections the user's menu data allows, and routes taps on the icons and the side drawer to other
 * screens. On a first resume it hides the sections, then either parses the session's menu response
 * at once or fetches menu rights with MenuRightsTask, which stores the reply, marks the menu as
 * loaded and then applies visibility. The static firstLoad flag gates this work so that ordinary
 * resumes skip it. Logging out clears the session fields, including the menu-loaded mark, so the
 * next home screen fetches the menu again.
 */
package com.norveno.tefmo.amps.LauncherActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.adapter.NavBarAdapter;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.AttendanceActivity.AttendanceMainPage;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMCallLogOPS;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank.ISSKnowledgeBank;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank.ISSKnowledgeMainPage;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSMyISS;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPersonalInfo;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.notification.ISSNotification;
import com.norveno.tefmo.amps.IncidentActivity.IncidentCallCategorySelection;
import com.norveno.tefmo.amps.TnE.TnEMainPage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnClickListener itself so one onClick switch serves every icon and the drawer button
 * registered in bindViews.
 */
public class AmpsHomePage extends Activity implements OnClickListener {
    /**
     * Static, so every instance shares it and it can be set without a reference to one; true means
     * the next onResume redoes the greeting and menu setup.
     */
    public static boolean firstLoad = true;
    public static boolean sessionActive = false;
    private static String loadingMessage = "Loading...";
    /**
     * Null until the first fetch shows a dialog, which is why showProgress and dismissProgress
     * both check it before use.
     */
    private ProgressDialog progressDialog;
    /**
     * Section containers whose visibility comes from the menu data; incidentLayout is the only one
     * this code never hides.
     */
    private LinearLayout sideBar, helpdeskLayout, myHrLayout, attendanceLayout,
            tneLayout, incidentLayout, notificationLayout, knowledgeBankLayout;
    private DrawerLayout drawerLayout;
    private ListView navListView;
    private TextView clientMobileText, clientNameText, welcomeText;
    private ImageView myIssMenuIcon, helpdeskMenuIcon, knowledgeMenuIcon,
            tneMenuIcon, incidentMenuIcon, attendanceMenuIcon,
            notificationMenuIcon, navMenuButton;
    /**
     * Filled by setupNavMenu from a string-array resource; the item click handler matches these
     * entries by their exact text.
     */
    private ArrayList<String> menuItems = new ArrayList<String>();
    NavBarAdapter menuAdapter;

    /**
     * Hides the six sections driven by the menu data; incidentLayout is left as it is.
     */
    private void resetMenus() {
        // A reused instance may still show the previous employee's sections.
        helpdeskLayout.setVisibility(View.GONE);
        myHrLayout.setVisibility(View.GONE);
        attendanceLayout.setVisibility(View.GONE);
        notificationLayout.setVisibility(View.GONE);
        tneLayout.setVisibility(View.GONE);
        knowledgeBankLayout.setVisibility(View.GONE);
    }

    /**
     * No dialog exists if the menu came from the session or no fetch has started yet, so the null
     * and isShowing checks come before dismiss.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Classifies a request URL by substring so onPostExecute knows where to store the reply. The
     * URL built in onResume yields 421: it contains the GetUserMenuRights pattern but not
     * "api/UserMenu?iUserKey", because there "UserMenu" is followed by "Rights", not "?". Any
     * other URL yields -1.
     */
    private int resolveMenuType(String menuUrl) {
        Log.e("menuuri", menuUrl);
        if (menuUrl.contains("api/UserMenu?iUserKey"))
            return 422;
        else if (menuUrl
                .contains("api/UserRights/GetUserMenuRights?iUserKey"))
            return 421;
        else
            return -1;
    }

    private void openSideBar() {
        onOpenLeftDrawer(sideBar);
    }

    /**
     * Each open method starts its screen with FLAG_ACTIVITY_REORDER_TO_FRONT, which moves an
     * existing instance of that activity to the top of the task instead of creating another; any
     * static flag is set before startActivity so it is already in place when the target resumes.
     */
    private void openAttendance() {
        ISSNotification.shouldRefresh = true;
        startActivity(new Intent(this, AttendanceMainPage.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openHelpdeskCallLog() {
        startActivity(new Intent(this, SFMCallLogOPS.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openMyIss() {
        ISSMyISS.refreshOnResume = true;
        startActivity(new Intent(this, ISSMyISS.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openNotifications() {
        ISSNotification.shouldRefresh = true;
        startActivity(new Intent(this, ISSNotification.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openIncidentCategories() {
        startActivity(new Intent(this, IncidentCallCategorySelection.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openKnowledgeBank() {
        ISSKnowledgeBank.needsRefresh = true;
        startActivity(new Intent(this, ISSKnowledgeMainPage.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Called only from the logout confirmation, which finishes this activity right after.
     */
    private void openLoginScreen() {
        startActivity(new Intent(this, AmpsLoginScreen.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void openTnE() {
        ISSNotification.shouldRefresh = true;
        startActivity(new Intent(this, TnEMainPage.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated home_page_screen
     * layout; the section containers start hidden, so a section appears only when
     * applyMenuVisibility finds its key.
     */
    private void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        sideBar = (LinearLayout) findViewById(R.id.side_bar);
        helpdeskLayout = (LinearLayout) findViewById(R.id.helpdesk_layout);
        myHrLayout = (LinearLayout) findViewById(R.id.my_hr_layout);
        attendanceLayout = (LinearLayout) findViewById(R.id.attendance_layout);
        notificationLayout = (LinearLayout) findViewById(R.id.notification_layout);
        tneLayout = (LinearLayout) findViewById(R.id.tne_layout);
        knowledgeBankLayout = (LinearLayout) findViewById(R.id.knowledge_bank_layout);
        incidentLayout = (LinearLayout) findViewById(R.id.incident_layout);
        helpdeskLayout.setVisibility(View.GONE);
        myHrLayout.setVisibility(View.GONE);
        attendanceLayout.setVisibility(View.GONE);
        notificationLayout.setVisibility(View.GONE);
        tneLayout.setVisibility(View.GONE);
        knowledgeBankLayout.setVisibility(View.GONE);
        myHrLayout.setVisibility(View.GONE);
        helpdeskLayout.setOnClickListener(this);
        myHrLayout.setOnClickListener(this);
        attendanceLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        tneLayout.setOnClickListener(this);
        incidentLayout.setOnClickListener(this);
        knowledgeBankLayout.setOnClickListener(this);
        myIssMenuIcon = findViewById(R.id.menu_myiss);
        myIssMenuIcon.setOnClickListener(this);
        helpdeskMenuIcon = findViewById(R.id.menu_helpdesk);
        helpdeskMenuIcon.setOnClickListener(this);
        knowledgeMenuIcon = findViewById(R.id.menu_knowled);
        knowledgeMenuIcon.setOnClickListener(this);
        tneMenuIcon = findViewById(R.id.menu_tne);
        tneMenuIcon.setOnClickListener(this);
        incidentMenuIcon = findViewById(R.id.menu_incident);
        incidentMenuIcon.setOnClickListener(this);
        attendanceMenuIcon = findViewById(R.id.attendance);
        attendanceMenuIcon.setOnClickListener(this);
        notificationMenuIcon = findViewById(R.id.menu_notifi);
        notificationMenuIcon.setOnClickListener(this);
        navMenuButton = findViewById(R.id.nav_menu);
        navMenuButton.setOnClickListener(this);
        clientMobileText = findViewById(R.id.nav_item_clientmobile);
        clientNameText = findViewById(R.id.nav_item_clientname);
        navListView = findViewById(R.id.nav_item);
        welcomeText = findViewById(R.id.clinetname);
        helpdeskMenuIcon.setOnClickListener(this);
        // navListView is assigned just above and setupNavMenu sets its adapter, so this call
        // cannot move any earlier.
        setupNavMenu();
        navListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Items are matched by their exact label from the nav_menu array, so renaming a
                // label in that resource changes which branch runs; any other label only shows a
                // toast.
                if (menuAdapter.getMenuItem(position).equals("LOG OUT")) {
                    confirmLogout();
                } else if (menuAdapter.getMenuItem(position).equals("MY PROFILE")) {
                    ISSPersonalInfo.needsRefresh = true;
                    Intent i = new Intent(AmpsHomePage.this,
                            ISSPersonalInfo.class);
                    startActivity(i);
                } else {
                    Toast.makeText(AmpsHomePage.this, "under Development",
                            Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, so the drawer also closes behind the logout
                // confirmation dialog.
                drawerLayout.closeDrawer((Gravity.LEFT));
            }
        });
    }

    /**
     * Parses the session's menu response as a JSON array of objects and reveals sections by each
     * element's integer iSoftKey: 1 for helpdesk, 36 for notification, 31 for knowledge bank, and
     * 30 for both my HR and T&E. It only ever sets VISIBLE, so callers must hide the sections
     * first. Example: [{"iSoftKey":30},{"iSoftKey":1}] shows attendance, my HR, T&E and helpdesk,
     * and leaves notification and knowledge bank hidden.
     */
    private void applyMenuVisibility() {
        try {
            Log.e("ampsmenuresponse ", "" + SFMApp.sessionManager.getMenuResponse());
            JSONArray menuArray = new JSONArray(SFMApp.sessionManager.getMenuResponse());
            for (int i = 0; i < menuArray.length(); i++) {
                int menuId = menuArray.getJSONObject(i).getInt("iSoftKey");
                Log.e("menuiSoftKey ", menuId + "");
                switch (menuId) {

                    case 1:
                        helpdeskLayout.setVisibility(View.VISIBLE);
                        break;
                    case 36:
                        notificationLayout.setVisibility(View.VISIBLE);
                        break;
                    case 31:
                        knowledgeBankLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Set for every element, so any non-empty array shows attendance and an empty one
                // leaves it hidden.
                attendanceLayout.setVisibility(View.VISIBLE);

                switch (menuId) {
                    case 30:
                        myHrLayout.setVisibility(View.VISIBLE);
                        tneLayout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }

        } catch (JSONException e) {
            // A malformed response, or a missing or non-integer iSoftKey, ends the loop here;
            // sections revealed by earlier elements stay visible and later elements are never
            // read.
            e.printStackTrace();
        }

    }

    /**
     * progressDialog is this screen's own. A dialog that is already showing gets its message
     * updated instead of a second dialog being stacked on top.
     */
    private void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            // The final true makes the dialog indeterminate, a spinner with no percentage.
            progressDialog = ProgressDialog
                    .show(this, "", message, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the matching open method; only the icon ids and nav_menu have
        // cases.
        switch (v.getId()) {
            case R.id.attendance:
                openAttendance();
                break;
            case R.id.nav_menu:
                openSideBar();
                break;
            case R.id.menu_helpdesk:
                openHelpdeskCallLog();
                break;
            case R.id.menu_knowled:
                openKnowledgeBank();
                break;
            case R.id.menu_tne:
                openTnE();
                break;
            case R.id.menu_incident:
                openIncidentCategories();

                break;
            case R.id.menu_notifi:
                openNotifications();
                break;
            case R.id.menu_myiss:
                openMyIss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_screen);
        bindViews();
        // Set after bindViews so that the first onResume, which always follows onCreate, greets
        // the user and loads the menus.
        firstLoad = true;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so that a dialog still showing, for example while
        // MenuRightsTask runs, does not outlive its activity.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * The view argument is not used; this always opens sideBar in drawerLayout.
     */
    public void onOpenLeftDrawer(View view) {
        drawerLayout.openDrawer(sideBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // firstLoad is set by each new instance and by the OTP login that brings this one
        // forward. It is cleared before the fetch starts and set again when the fetch fails.
        if (firstLoad) {
            // Comes before any menu is applied, because applyMenuVisibility can only reveal
            // sections.
            resetMenus();
            String welcome = "Welcome " + SFMApp.sessionManager.getUserName();
            firstLoad = false;
            welcomeText.setText(welcome);
            clientNameText.setText(SFMApp.sessionManager.getUserName());
            clientMobileText.setText(SFMApp.sessionManager.getMobileNumber());
            Log.e("user_menu_load", SFMApp.sessionManager.isUserMenuLoaded() + "");



            // A true mark means the menu data is already in the session, so the sections are
            // applied from it with no request and no progress dialog.
            if (SFMApp.sessionManager.isUserMenuLoaded()) {
                applyMenuVisibility();
            } else {
                // The user key, admin key and access code from the session go in as query
                // parameters; resolveMenuType maps this URL to 421.
                String menuRightsUserUri = "https://mobile.portal.example/api/UserRights/GetUserMenuRights?iUserKey="
                        + SFMApp.sessionManager.getUserKey()
                        + "&iAdminKey="
                        + SFMApp.sessionManager.getAdminKey() + "&code="
                        + SFMApp.sessionManager.getAccessCode();
                // A new task object is made for each request, because an AsyncTask instance can be
                // executed only once.
                MenuRightsTask menuRightsUserTask = new MenuRightsTask();
                menuRightsUserTask.execute(menuRightsUserUri);
            }
        }
    }

    /**
     * Appends every nav_menu string to menuItems without clearing the list first; it is called
     * once from bindViews, and a second call would list each item twice.
     */
    public void setupNavMenu() {
        String array[] = getResources().getStringArray(R.array.nav_menu);
        for (int i = 0; i < array.length; i++) {
            menuItems.add(array[i]);
        }
        menuAdapter = new NavBarAdapter(this, menuItems);
        navListView.setAdapter(menuAdapter);
    }

    /**
     * Nothing changes until the user taps Yes; Cancel has an empty handler, so the dialog just
     * closes.
     */
    public void confirmLogout() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Alert !");
        alertBuilder.setMessage("Are you sure to Log out?");
        alertBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear the stored session before returning to login
                        SFMApp.sessionManager.setUserName("");
                        SFMApp.sessionManager.setEmployeeCode("");
                        SFMApp.sessionManager.setAdminKey("");
                        SFMApp.sessionManager.setPassword("");
                        SFMApp.sessionManager.setMobileNumber("");
                        SFMApp.sessionManager.setClientName("");
                        SFMApp.sessionManager.setClientKey("");
                        SFMApp.sessionManager.setCompanyName("");
                        SFMApp.sessionManager.setUserKey("");
                        SFMApp.sessionManager.setBranchName("");
                        SFMApp.sessionManager.setDesignation("");
                        SFMApp.sessionManager.setAccessCode("");
                        SFMApp.sessionManager.setEmail("");
                        SFMApp.sessionManager.setDepartment("");
                        SFMApp.sessionManager.setProfileImage("");
                        SFMApp.sessionManager.setUserType("");
                        SFMApp.sessionManager.setLoginId("");
                        SFMApp.sessionManager.setLocation("");
                        SFMApp.sessionManager.setDeviceToken("");
                        SFMApp.sessionManager.setLoggedIn(false);
                        SFMApp.sessionManager.setLoggedIn(false);
                        // With the loaded mark false, the next home screen's onResume requests the
                        // menu rights again instead of reusing stored data.
                        SFMApp.sessionManager.setUserMenuLoaded(false);
                        SFMApp.sessionManager.setUserMenu("");
                        SFMApp.sessionManager.setUserMenuRights("");

                        openLoginScreen();
                        // Finishing removes this screen from the back stack, so Back from the
                        // login screen does not come back to this home screen.
                        finish();
                    }

                });
        alertBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }

                });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Fetches the URL in doInBackground and passes the body, or null on any failure, to
     * onPostExecute on the main thread; onPreExecute shows the progress dialog first.
     */
    class MenuRightsTask extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground from the URL and read in onPostExecute to choose where the
         * reply is stored.
         */
        private int menuType;

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                String url = uri[0];
                menuType = resolveMenuType(url);
                Log.e("URL", url);
                response = httpclient.execute(new HttpGet(url));
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 yields a body; the whole entity is buffered in memory and
                // decoded by ByteArrayOutputStream.toString with the platform default charset.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    // Closes the connection.
                    response.getEntity().getContent().close();
                    // Thrown only to reach the catch below, which leaves responseString null.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException e) {
            }
            // Null here means either a network error or a non-200 status, and onPostExecute treats
            // both the same way.
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("responseString : ", "" + result);
            // Comes before the null check so the dialog also closes when the request fails.
            dismissProgress();
            // A null result means the request failed or returned a non-200 status. The menus keep
            // their hidden state, and firstLoad is set so that a later onResume requests them again.
            if (result == null) {
                firstLoad = true;
                Toast.makeText(AmpsHomePage.this, "Request Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // With menuType -1 nothing is stored and the loaded mark is not touched, yet
            // applyMenuVisibility still runs below.
            if (menuType == 422) {
                SFMApp.sessionManager.setUserMenu(result);
                SFMApp.sessionManager.setUserMenuLoaded(true);
            } else if (menuType == 421) {
                SFMApp.sessionManager.setUserMenuRights(result);
                SFMApp.sessionManager.setUserMenuLoaded(true);
            }
            // Reads the menu response from the session, not from result.
            applyMenuVisibility();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is showing before the
            // request starts.
            showProgress(loadingMessage);
        }
    }

}
