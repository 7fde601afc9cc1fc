/*
 * Runs the helpdesk call-log screen, where one frame swaps between a MyCallFragment for the call
 * log or call history and a DeskFragment, with a navigation drawer, a header popup menu and header
 * buttons around it. onCreate first runs initViews, which wires the views and commits the call-log
 * fragment, then starts a background fetch of the employee location into the session, and last
 * shows the calls tab if the stored menu rights allow it. Static flags on this class and on
 * MyCallFragment (needsRefresh, needsServerSync, needsLocalReload, activity) are set next to each
 * fragment commit and in onResume. The two flags fromFeedback and reloadOnResume let other screens
 * change what the next resume does. Logging out blanks the session fields and moves to the login
 * screen.
 */
package com.norveno.tefmo.amps.HelpdeskActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.adapter.NavBarAdapter;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPersonalInfo;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header views and the three tab labels, and onClick dispatches
 * on the view id.
 */
public class SFMCallLogOPS extends Activity implements View.OnClickListener, MyCallFragment.OnFragmentInteractionListener, DeskFragment.DeskListener {
    private static String loadingMessage = "Loading...";
    NavBarAdapter navAdapter;
    /**
     * Set by the drawer's CALL HISTORY item just before showCallHistory runs, which clears it and
     * picks a local reload instead of a refresh.
     */
    public static boolean openCallHistory;
    private TextView clientNameView;
    private TextView clientMobileView;
    /**
     * Tags passed to replace so that findFragmentByTag can locate the fragment; both refresh paths
     * look up only the call-log fragment, by this tag.
     */
    private String callLogTag = "MY_BOOKING";
    private String deskTag = "My_DESK";
    private String opsTag = "MY_OPS";
    private RelativeLayout menuButton;
    /**
     * Static, so these always point at the views of whichever instance last ran initViews; all
     * three start hidden there.
     */
    public static TextView myCallsView;
    public static TextView myDeskView;
    /**
     * onResume clears this and commits a fresh call-log fragment with needsRefresh; it is checked
     * before fromFeedback, which then stays set until a later resume.
     */
    public static boolean reloadOnResume;
    /**
     * Set by SFMUpdateFeedback after a feedback post succeeds; onResume clears it and asks the
     * call-log fragment on screen, which resumes after it, for a server sync in place of the
     * refresh that onCreate asks for.
     */
    public static boolean fromFeedback;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LinearLayout sideBar;
    private DrawerLayout drawerLayout;
    private ListView navList;
    private ArrayList<String> navItems = new ArrayList<String>();
    private ImageView spectraIcon;
    private ImageView navMenuIcon;
    private ImageView assetAddButton;
    private ImageView refreshButton;

    /**
     * Each instance has its own dialog, dismissed in onDestroy so it does not outlive the
     * activity that showed it; dismissProgress only acts when it is still showing.
     */
    private ProgressDialog progressDialog;

    public static TextView myOpsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfm_gh_call_logs);
        // initViews must come first, because the lines after it use assetAddButton and
        // myCallsView, which it looks up.
        initViews();
        // Returns at once; the location reaches the session only when EmpLocationTask finishes.
        loadEmpLocation();
        assetAddButton.setVisibility(View.VISIBLE);
        applyMenuRights();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the activity goes away, for example while
        // EmpLocationTask is still running, before the superclass tears down the window.
        dismissProgress();
        super.onDestroy();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showPopupMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(ctw, menuButton);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        // Shows the refresh entry in this screen's copy of the shared popup_menu resource.
        popup.getMenu().findItem(R.id.refresh).setVisible(true);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        openHomePage();
                        // finish removes this screen after home is brought forward, so Back from
                        // home does not return here.
                        finish();
                        break;
                    case R.id.refresh:
                        MyCallFragment myFrag = (MyCallFragment) getFragmentManager().findFragmentByTag(callLogTag);
                        DeskFragment opsFrag = (DeskFragment) getFragmentManager().findFragmentByTag(opsTag);
                        // Only a call-log fragment that is on screen is asked to submit; when the
                        // desk fragment fills the frame, refresh does nothing.
                        if (myFrag != null && myFrag.isVisible()) {
                            myFrag.submitNewCalls();
                        }
                }
                return true;
            }
        });
        popup.show();
    }

    private void openDrawer() {
        onOpenLeftDrawer(sideBar);
    }

    private void showCallLogFragment() {
        // Set before the commit, because commit only schedules the transaction and the new
        // fragment attaches after this method returns.
        MyCallFragment.activity = this;
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace drops whatever fragment held the frame, desk or call log, so each tab click
        // builds a new fragment instead of reusing one.
        fragmentTransaction.replace(R.id.frame_mycallog, new MyCallFragment(), callLogTag).commit();
    }

    private void openLoginScreen() {
        Intent i = new Intent(this, AmpsLoginScreen.class);
        startActivity(i);
        finish();
    }

    private void openHomePage() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing home activity forward instead of
        // starting a second one.
        startActivity(new Intent(this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void initViews() {
        clientMobileView = (TextView) findViewById(R.id.nav_item_clientmobile);
        clientNameView = (TextView) findViewById(R.id.nav_item_clientname);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navList = (ListView) findViewById(R.id.nav_item);
        sideBar = (LinearLayout) findViewById(R.id.side_bar);
        FrameLayout mylogLayout = (FrameLayout) findViewById(R.id.frame_mycallog);
        myCallsView = (TextView) findViewById(R.id.mycalls);
        myCallsView.setVisibility(View.GONE);
        myCallsView.setOnClickListener(this);
        myOpsView = (TextView) findViewById(R.id.myops);
        myOpsView.setOnClickListener(this);
        myOpsView.setVisibility(View.GONE);
        myDeskView = (TextView) findViewById(R.id.mydesk);
        myDeskView.setOnClickListener(this);
        myDeskView.setVisibility(View.GONE);
        menuButton = (RelativeLayout) findViewById(R.id.menu);
        menuButton.setOnClickListener(this);
        assetAddButton = (ImageView) findViewById(R.id.asset_add);
        assetAddButton.setOnClickListener(this);
        navMenuIcon = (ImageView) findViewById(R.id.nav_menu);
        spectraIcon = (ImageView) findViewById(R.id.spectra_icon);
        refreshButton = (ImageView) findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        refreshButton.setVisibility(View.VISIBLE);
        spectraIcon.setImageResource(R.drawable.titlehelpdeskicon);
        navMenuIcon.setOnClickListener(this);
        fragmentManager = getFragmentManager();
        // popBackStack is asynchronous, so the count does not drop while the loop runs, and one
        // pop is queued for each entry that exists now.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        setupNavMenu();
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Items are matched by their exact display text, so renaming an entry in the
                // nav_menu_item array sends it to the toast branch; the drawer closes after every
                // item.
                if (navAdapter.getMenuItem(arg2).toString().equals("LOG OUT")) {
                    confirmLogout();
                } else if (navAdapter.getMenuItem(arg2).toString().equals("LOG A CALL")) {
                    // needsReload is set on SFMAddNewCalls before it is started.
                    SFMAddNewCalls.needsReload = true;
                    openAddCall();
                } else if (navAdapter.getMenuItem(arg2).toString().equals("CALL HISTORY")) {
                    openCallHistory = true;
                    showCallHistory();
                } else if (navAdapter.getMenuItem(arg2).toString().equals("MY PROFILE")) {
                    ISSPersonalInfo.needsRefresh = true;
                    startActivity(new Intent(SFMCallLogOPS.this, ISSPersonalInfo.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    Toast.makeText(SFMCallLogOPS.this, "under Development", Toast.LENGTH_SHORT).show();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        // The call-log tab is the one shown first, always with a full refresh requested.
        MyCallFragment.needsRefresh = true;
        showCallLogFragment();
    }

    private void loadEmpLocation() {

        // The query carries the employee key, the company type and the client code taken from the
        // session.
        String empLocationURL = "https://service.helpdesk.example/api/EmpLocation?iEmpKey=" + SFMApp.sessionManager.getEmpKey() + "&iCompType=" +
                SFMApp.sessionManager.getCompType() + "&code=" + SFMApp.sessionManager.getClientCode();
        // onPreExecute shows the progress dialog on the UI thread before the request runs in the
        // background.
        new EmpLocationTask().execute(empLocationURL);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                showPopupMenu();
                break;
            case R.id.nav_menu:
                openDrawer();
                break;
            case R.id.mycalls:
                MyCallFragment.needsRefresh = true;
                showCallLogFragment();
                break;
            case R.id.mydesk:
                showDeskFragment();
                break;
            case R.id.asset_add:
                SFMAddNewCalls.needsReload = true;
                openAddCall();
                break;
            case R.id.refresh:
                // With no network only a toast appears and no fragment is touched.
                if (SFMApp.appUtility.isNetworkAvailable()) {
                    MyCallFragment myFrag = (MyCallFragment) getFragmentManager().findFragmentByTag(callLogTag);
                    DeskFragment deskFrag = (DeskFragment) getFragmentManager().findFragmentByTag(deskTag);
                    if (myFrag != null && myFrag.isVisible()) {
                        myFrag.submitNewCalls();
                    }
                } else {
                    Toast.makeText(this, "No connectivity to refresh data", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void onOpenLeftDrawer(View v) {
        drawerLayout.openDrawer(sideBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so that session changes made in other screens show in the drawer
        // header.
        clientNameView.setText(SFMApp.sessionManager.getClientName());
        clientMobileView.setText(SFMApp.sessionManager.getClientMobile());
        Log.e("nav_item_clientnamobile", SFMApp.sessionManager.getClientName() + SFMApp.sessionManager.getClientMobile());


        // reloadOnResume wins over fromFeedback: if both are set, the fragment is rebuilt with a
        // refresh and fromFeedback waits for the next resume.
        if (reloadOnResume) {
            reloadOnResume = false;
            MyCallFragment.needsRefresh = true;
            showCallLogFragment();
        } else if (fromFeedback) {
            fromFeedback = false;
            // No transaction here: the fragment already in the frame stays, and its flags switch
            // from refresh to server sync.
            MyCallFragment.needsRefresh = false;
            MyCallFragment.needsServerSync = true;
        }
    }

    public void openAddCall() {
        startActivity(new Intent(this, SFMAddNewCalls.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private void showCallHistory() {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The flags are set after commit but before the fragment attaches, since commit is
        // asynchronous.
        fragmentTransaction.replace(R.id.frame_mycallog, new MyCallFragment(), callLogTag).commit();

        // The order of priority is feedback sync, then local reload, then refresh. From the
        // drawer, openCallHistory is true, so a local reload happens unless a feedback post left
        // fromFeedback set.
        if (fromFeedback) {
            Log.e("from Feedback", fromFeedback + "");
            fromFeedback = false;
            MyCallFragment.needsServerSync = true;
        } else if (openCallHistory) {
            openCallHistory = false;
            MyCallFragment.needsLocalReload = true;
        } else {
            MyCallFragment.needsRefresh = true;
        }

        MyCallFragment.activity = this;
    }

    private void showDeskFragment() {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // No MyCallFragment flags are set for the desk tab, and it goes in under deskTag.
        fragmentTransaction.replace(R.id.frame_mycallog, new DeskFragment(), deskTag).commit();
    }

    private void setupNavMenu() {
        // Appends to navItems, so this must run once per instance, as initViews does; a second
        // call would show each entry twice.
        String menuItems[] = getResources().getStringArray(R.array.nav_menu_item);
        for (int i = 0; i < menuItems.length; i++) {
            navItems.add(menuItems[i]);
        }
        navAdapter = new NavBarAdapter(this, navItems);
        navList.setAdapter(navAdapter);
    }

    private void confirmLogout() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Alert !");
        alertbox.setMessage("Are you sure to Log out?");
        alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Every stored identity, token and location field is blanked, and the logged-in,
                // remember-login and menu-loaded flags are cleared before leaving.
                SFMApp.sessionManager.setEmpStaffKey("");
                SFMApp.sessionManager.setUserName("");
                SFMApp.sessionManager.setAccessToken("");
                SFMApp.sessionManager.setEmpName("");
                SFMApp.sessionManager.setEmpCode("");
                SFMApp.sessionManager.setDesignation("");
                SFMApp.sessionManager.setDepartment("");
                SFMApp.sessionManager.setEmailId("");
                SFMApp.sessionManager.setUserPassword("");
                SFMApp.sessionManager.setUserType("");
                SFMApp.sessionManager.setSiteName("");
                SFMApp.sessionManager.setSiteKey("");
                SFMApp.sessionManager.setBranchName("");
                SFMApp.sessionManager.setBranchKey("");
                SFMApp.sessionManager.setZoneName("");
                SFMApp.sessionManager.setRegionName("");
                SFMApp.sessionManager.setLocationKey("");
                SFMApp.sessionManager.setLocationName("");
                SFMApp.sessionManager.setProfileImage("");
                SFMApp.sessionManager.setLoggedIn(false);
                SFMApp.sessionManager.setRememberLogin(false);
                SFMApp.sessionManager.setDeviceToken("");
                SFMApp.sessionManager.setPushToken("");
                SFMApp.sessionManager.setUserMenuLoaded(false);
                // openLoginScreen also finishes this activity.
                openLoginScreen();
            }
        });


        alertbox.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        alertbox.create().show();
    }

    // Shows the calls tab when the user holds menu key 431 for soft key 1.
    private void applyMenuRights() {
        // Menu rights are a JSON array of objects, each with integer iSoftKey and iMenuKey. For
        // [{"iSoftKey":1,"iMenuKey":431}] the tab shows; with iSoftKey 2 it stays hidden. Invalid
        // JSON or a missing key ends the scan in the catch, leaving visible only a tab that an
        // earlier entry already showed.
        int iUserRightKey = 0;
        try {
            Log.e("menuresponse ", SFMApp.sessionManager.getMenuRights());
            JSONArray jsonArray = new JSONArray(SFMApp.sessionManager.getMenuRights());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int iSoftKey = jsonObject.getInt("iSoftKey");
                iUserRightKey = jsonObject.getInt("iMenuKey");
                Log.e("iUserRightKey ", iUserRightKey + "");
                if (iSoftKey == 1 && iUserRightKey == 431) {
                    myCallsView.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Getting EMP location DATA DynamicaLLy
    class EmpLocationTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Returns the body only for HTTP 200 and null in every other case.
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = null;

            try {
                String url = params[0];
                Log.e("emplocURL", url);
                HttpGet httpGet = new HttpGet(url);
                response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The body is buffered in memory and decoded with the platform default charset
                    // by toString.
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolException", e.toString());
            } catch (IOException e) {
                Log.e("IOException", e.toString());
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("emplocresponseString : ", result + "");
            // The dialog closes either way; a failed fetch only logs and leaves the stored
            // location as it was.
            if (result == null) {
                dismissProgress();
            } else {
                dismissProgress();

                SFMApp.sessionManager.setEmpLocation(result);
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress(loadingMessage);
        }
    }


    private void showProgress(String progressMessage) {
        // A dialog that is already showing has its text swapped, so two overlapping tasks share
        // one dialog; otherwise an indeterminate dialog with an empty title is created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(progressMessage);
        } else {
            progressDialog = ProgressDialog.show(this, "", progressMessage, true);
        }
    }
}
