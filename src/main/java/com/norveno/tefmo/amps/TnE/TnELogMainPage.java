/*
 * Hosts the call-log screen: onCreate lays out the page, wires its buttons, drawer list and popup
 * menu, starts a background fetch of the employee location, then shows or hides the travel tab
 * from the menu rights saved in the session. The frame R.id.frame_mycallog holds one fragment at a
 * time, either a CallLogFragment tagged bookingTag or a DeskFragment tagged deskTag, swapped by
 * replace. Before each CallLogFragment is placed, this page sets static mode flags on
 * CallLogFragment and its static activity field. The refresh button and the popup's refresh item
 * both find the call-log fragment by tag and call syncCalls only while it is visible.
 */
package com.norveno.tefmo.amps.TnE;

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
import android.view.MenuInflater;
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
import com.norveno.tefmo.amps.HelpdeskActivity.DeskFragment;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMAddNewCalls;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPersonalInfo;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TnELogMainPage extends Activity implements View.OnClickListener, CallLogFragment.CallLogListener {
    /**
     * Reassigned from getFragmentManager() before each transaction; fragmentTransaction only holds
     * the most recent transaction, which is committed right away.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * showLoading and dismissLoading reach the same dialog from the outer class and from
     * EmpLocationTask; onDestroy dismisses it, so a recreated screen shows its own.
     */
    private ProgressDialog loadingDialog;
    /**
     * Static message passed to showLoading by EmpLocationTask.onPreExecute.
     */
    private static String loadingMessage = "Loading...";

    /**
     * Tag under which both showBookingFragment and showCallHistory add the CallLogFragment, so
     * findFragmentByTag finds it whichever path placed it.
     */
    private String bookingTag = "MY_BOOKING";
    /**
     * Tag given to the DeskFragment by showDeskFragment; the refresh button looks this tag up.
     */
    private String deskTag = "My_DESK";
    /**
     * Looked up only by the popup menu's refresh item; no transaction in this class adds a
     * fragment under this tag.
     */
    private String opsTag = "MY_OPS";
    /**
     * Static so other classes can reach the tab views; initViews reassigns and hides all three on
     * every onCreate, and checkUserRights may make myTravelView visible again.
     */
    public static TextView myTravelView, myOpsView, myDeskView;
    /**
     * Read and reset by showCallHistory; when true it takes priority over openCallHistory and sets
     * CallLogFragment.loadFeedback.
     */
    public static boolean fromFeedback = false;
    /**
     * Set by the drawer's CALL HISTORY item just before showCallHistory, which resets it to false
     * after turning it into CallLogFragment.loadCallHistory.
     */
    public static boolean openCallHistory = false;
    private RelativeLayout menuButton;
    private ImageView assetAddButton;
    private ImageView refreshIcon, spectraIcon;
    private ImageView navMenuIcon;
    private LinearLayout sideBar;
    private DrawerLayout drawerLayout;
    private ListView navList;
    /**
     * Filled by setupNavMenu from the nav_menu_item string array; the drawer click handler
     * compares these labels as text to pick an action.
     */
    private ArrayList<String> navItems = new ArrayList<String>();
    NavBarAdapter navAdapter;


    /**
     * Does nothing when no dialog has been created or it is already closed, so onPostExecute and
     * onDestroy can both call it in any order.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a fresh popup anchored on menuButton each time it opens. Home brings AmpsHomePage
     * forward and finishes this page, refresh syncs the call log when it is the visible fragment,
     * and other items do nothing; returning true marks every click as handled.
     */
    private void showPopupMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(ctw, menuButton);

        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu, popup.getMenu());


        // Forces the refresh item visible whatever visibility the menu resource gives it.
        popup.getMenu().findItem(R.id.refresh).setVisible(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        openHomePage();
                        finish();
                        break;
                    case R.id.refresh:
                        CallLogFragment callLogFragment = (CallLogFragment) getFragmentManager().findFragmentByTag(bookingTag);
                        DeskFragment deskFragment = (DeskFragment) getFragmentManager().findFragmentByTag(opsTag);
                        if (callLogFragment != null && callLogFragment.isVisible()) {
                            callLogFragment.syncCalls();
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });   // to implement on click event on items of menu
        popup.show();
    }


    private void showBookingFragment() {
        // The activity reference is set before the transaction, and a new fragment is created on
        // each call, so whatever fragment was in the frame is replaced.
        CallLogFragment.activity = TnELogMainPage.this;
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_mycallog, new CallLogFragment(), bookingTag).commit();

    }

    private void openLoginScreen() {
        startActivity(new Intent(TnELogMainPage.this, AmpsLoginScreen.class));
        finish();
    }

    private void openHomePage() {
        // REORDER_TO_FRONT brings an existing home page instance in the task forward instead of
        // stacking a new one; the popup's home item finishes this page right after.
        startActivity(new Intent(TnELogMainPage.this, AmpsHomePage.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; it ends by
     * placing the default call log in the frame.
     */
    private void initViews() {
        myTravelView = findViewById(R.id.my_travel);
        myTravelView.setVisibility(View.GONE);
        myTravelView.setOnClickListener(this);

        myOpsView = (TextView) findViewById(R.id.myops);
        myOpsView.setOnClickListener(this);
        myOpsView.setVisibility(View.GONE);

        myDeskView = findViewById(R.id.mydesk);
        myDeskView.setOnClickListener(this);
        myDeskView.setVisibility(View.GONE);

        TextView clientNameView = (TextView) findViewById(R.id.nav_item_clientname);
        TextView clientMobileView = (TextView) findViewById(R.id.nav_item_clientmobile);



        menuButton = (RelativeLayout) findViewById(R.id.menu);
        menuButton.setOnClickListener(this);

        assetAddButton = (ImageView) findViewById(R.id.asset_add);
        assetAddButton.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);



        navMenuIcon = (ImageView) findViewById(R.id.nav_menu);
        // The nav menu icon shows a back-arrow drawable, and onClick treats R.id.nav_menu as back
        // by finishing the page.
        navMenuIcon.setImageDrawable(getResources().getDrawable(R.drawable.helpdeskbackicon));
        navList = (ListView) findViewById(R.id.nav_item);
        sideBar = (LinearLayout) findViewById(R.id.side_bar);

        spectraIcon = (ImageView) findViewById(R.id.spectra_icon);

        refreshIcon = (ImageView) findViewById(R.id.refresh);
        refreshIcon.setOnClickListener(this);
        refreshIcon.setVisibility(View.VISIBLE);

        spectraIcon.setImageResource(R.drawable.titlehelpdeskicon);



        navMenuIcon.setOnClickListener(this);

        fragmentManager = getFragmentManager();
        // popBackStack only queues a pop, so the entry count stays the same inside the loop and
        // one pop is queued per entry; with three entries, three pops run later on the main thread
        // and empty the back stack.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_mycallog);
        setupNavMenu();







        // Items are matched by their label text, so a label that matches none of the four strings
        // falls through to the under-development toast. Whatever the item, the drawer is closed
        // afterwards.
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (navAdapter.getMenuItem(position).toString().equals("LOG OUT")) {
                    confirmLogout();
                } else if (navAdapter.getMenuItem(position).toString().equals("LOG A CALL")) {
                    // The static flag is set before the activity is started, so its value is
                    // already in place when that activity is created.
                    SFMAddNewCalls.needsReload = true;
                    openAddCall();
                } else if (navAdapter.getMenuItem(position).toString().equals("CALL HISTORY")) {
                    openCallHistory = true;
                    showCallHistory();
                } else if (navAdapter.getMenuItem(position).toString().equals("MY PROFILE")) {
                    ISSPersonalInfo.needsRefresh = true;
                    startActivity(new Intent(TnELogMainPage.this, ISSPersonalInfo.class)
                            .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    Toast.makeText(TnELogMainPage.this, "under Development",
                            Toast.LENGTH_SHORT).show();
                }

                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        // Same two steps as the my_travel tab click: pick the default mode, then place a new
        // CallLogFragment.
        CallLogFragment.loadDefault = true;
        showBookingFragment();
    }

    /**
     * Builds a GET URL from the employee key, company type and client code stored in the session
     * and hands it to EmpLocationTask, which runs the request off the main thread.
     */
    private void fetchEmpLocation() {

        String iEmpKey = SFMApp.sessionManager.getEmpKey();
        String iCompType = SFMApp.sessionManager.getCompType();
        String clientCode = SFMApp.sessionManager.getClientCode();

        String url = "https://mobile.fmservice.example/api/" + "EmpLocation" +
                "?iEmpKey=" + iEmpKey +
                "&iCompType=" + iCompType +
                "&code=" + clientCode;

        (new EmpLocationTask()).execute(url);
    }


    /**
     * Replaces the frame with a new CallLogFragment and sets exactly one mode flag: fromFeedback
     * first, then openCallHistory, otherwise loadDefault; the source flag used is reset to false.
     * For example, fromFeedback false and openCallHistory true sets loadCallHistory and clears
     * openCallHistory, so the next call picks loadDefault. The flags are set after commit, which
     * only schedules the replace on the main thread, so they are in place before the transaction
     * runs.
     */
    private void showCallHistory() {


        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_mycallog, new CallLogFragment(), bookingTag).commit();
        if (fromFeedback) {
            Log.e("from Feedback", "" + fromFeedback);
            fromFeedback = false;
            CallLogFragment.loadFeedback = true;

        } else if (openCallHistory) {
            openCallHistory = false;
            CallLogFragment.loadCallHistory = true;
        } else {
            CallLogFragment.loadDefault = true;
        }

        CallLogFragment.activity = TnELogMainPage.this;
    }

    /**
     * Unlike the call-log paths, sets no static flags before replacing the frame's fragment.
     */
    private void showDeskFragment() {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_mycallog, new DeskFragment(), deskTag).commit();
    }

    /**
     * Appends to navItems without clearing it first, so it relies on being run once per activity
     * instance from initViews.
     */
    private void setupNavMenu() {
        String[] navArray = getResources().getStringArray(R.array.nav_menu_item);
        for (int i = 0; i < navArray.length; i++) {
            navItems.add(navArray[i]);
        }

        navAdapter = new NavBarAdapter(TnELogMainPage.this, navItems);
        navList.setAdapter(navAdapter);
    }

    /**
     * Yes blanks the stored session fields and turns off the logged-in and remember-me switches,
     * then opens the login screen and finishes this page; Cancel only closes the dialog.
     */
    private void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                TnELogMainPage.this);
        builder.setTitle("Alert !");
        builder.setMessage("Are you sure to Log out?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SFMApp.sessionManager.setUserName("");
                        SFMApp.sessionManager.setPassword("");
                        SFMApp.sessionManager.setEmpName("");
                        SFMApp.sessionManager.setEmpCode("");
                        SFMApp.sessionManager.setEmail("");
                        SFMApp.sessionManager.setMobileNumber("");
                        SFMApp.sessionManager.setDesignation("");
                        SFMApp.sessionManager.setDepartment("");
                        SFMApp.sessionManager.setUserRole("");
                        SFMApp.sessionManager.setCompanyName("");
                        SFMApp.sessionManager.setSiteName("");
                        SFMApp.sessionManager.setSiteKey("");
                        SFMApp.sessionManager.setAuthToken("");
                        SFMApp.sessionManager.setProfileImage("");
                        SFMApp.sessionManager.setMenuResponse("");
                        SFMApp.sessionManager.setUserMenuLoaded(false);
                        SFMApp.sessionManager.setClientName("");

                        SFMApp.sessionManager.setClientMobile("");
                        SFMApp.sessionManager.setClientEmail("");
                        SFMApp.sessionManager.setLocationName("");
                        SFMApp.sessionManager.setLoggedIn(false);
                        SFMApp.sessionManager.setRememberMe(false);

                        SFMApp.sessionManager.setDeviceId("");
                        SFMApp.sessionManager.setLastLoginTime("");
                        // Runs after every session field is cleared, so the login screen starts
                        // with an empty session.
                        openLoginScreen();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel
                    }
                });

        AlertDialog logoutPopup = builder.create();
        logoutPopup.show();
    }

    /**
     * Parses the session's menu response as a JSON array of objects; only entries whose iSoftKey
     * is 1 are checked, and an iMenuKey of 431 makes the travel tab visible while other keys
     * change nothing. Example: an entry with iSoftKey 1 and iMenuKey 431 shows the tab, but
     * iSoftKey 2 with the same key leaves it hidden. A parse error or missing key stops the loop
     * at that entry, and matches before it keep their effect.
     */
    private void checkUserRights() {
        try {
            Log.e("menuresponse ", "" + SFMApp.sessionManager.getMenuResponse().toString());
            JSONArray menujsonArray = new JSONArray(SFMApp.sessionManager.getMenuResponse());
            int listSize = menujsonArray.length();

            for (int i = 0; i < listSize; i++) {
                JSONObject jsonobj = menujsonArray.getJSONObject(i);

                int iSoftKey = jsonobj.getInt("iSoftKey");
                int iUserRightKey = jsonobj.getInt("iMenuKey");
                Log.e("iUserRightKey ", "" + iUserRightKey);

                if (iSoftKey == 1) {
                    switch (iUserRightKey) {
                        case 431:
                            myTravelView.setVisibility(View.VISIBLE);
                            break;


                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Updates the message of a dialog already on screen instead of stacking a second one;
     * otherwise shows a new indeterminate dialog with an empty title.
     */
    private void showLoading(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
        } else {
            loadingDialog = ProgressDialog.show(TnELogMainPage.this, "", message, true);
        }
    }

    /**
     * Runs the GET built by fetchEmpLocation: onPreExecute shows the loading dialog,
     * doInBackground returns the response body or null, and onPostExecute closes the dialog and
     * stores a non-null body in the session.
     */
    class EmpLocationTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            HttpClient httpClient = new DefaultHttpClient();
            try {

                String getURL = args[0];
                Log.e("emplocURL", getURL);
                HttpGet get = new HttpGet(getURL);
                HttpResponse responseGet = httpClient.execute(get);

                StatusLine statusLine = responseGet.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only status 200 yields a body; any other status closes the entity stream and
                // becomes an IOException with the reason phrase, caught below, so the task returns
                // null.
                if (statusCode == 200) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    responseGet.getEntity().writeTo(out);
                    out.close();
                    // ByteArrayOutputStream.toString() decodes the bytes with the platform default
                    // charset.
                    return out.toString();

                } else {
                    responseGet.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException cpe) {
                Log.e("ClientProtocolException", cpe.toString());
            } catch (IOException ioe) {
                Log.e("IOException", ioe.toString());
            }
            return null;

        }

        @Override
        protected void onPostExecute(String responseString) {
            Log.e("emplocresponseString : ", "" + responseString);
            // Null means a protocol or I/O error or a non-200 status; the dialog is dismissed in
            // both branches, but only a real body replaces the stored location.
            if (responseString == null) {
                dismissLoading();
                return;
            }
            dismissLoading();
            SFMApp.sessionManager.setEmpLocation(responseString);

        }

        @Override
        protected void onPreExecute() {

            showLoading(loadingMessage);
        }
    }

    public void openAddCall() {
        startActivity(new Intent(TnELogMainPage.this, SFMAddNewCalls.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids without a case are ignored.
        switch (v.getId()) {

            case R.id.my_travel:
                CallLogFragment.loadDefault = true;
                showBookingFragment();
                break;

            case R.id.mydesk:
                showDeskFragment();
                break;
            case R.id.menu:
                showPopupMenu();
                break;

            case R.id.asset_add:
                SFMAddNewCalls.needsReload = true;
                openAddCall();
                break;
            case R.id.refresh:
                // Without network only a toast is shown. With network, the sync runs only when the
                // call-log fragment exists and is visible, so it has no effect while the desk
                // fragment fills the frame.
                if (SFMApp.appUtility.isNetworkAvailable()) {
                    CallLogFragment callLogFragment = (CallLogFragment) getFragmentManager().findFragmentByTag(bookingTag);
                    DeskFragment deskFragment = (DeskFragment) getFragmentManager().findFragmentByTag(deskTag);
                    if (callLogFragment != null && callLogFragment.isVisible()) {
                        callLogFragment.syncCalls();
                    }
                } else
                    Toast.makeText(TnELogMainPage.this, "No connectivity to refresh data",
                            Toast.LENGTH_SHORT).show();
                break;
            case R.id.nav_menu:
                finish();
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_travel_log_main_page);
        initViews();
        fetchEmpLocation();
        checkUserRights();

    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that is still showing if the page is destroyed before the
        // location task finishes.
        dismissLoading();
        super.onDestroy();
    }

    /**
     * Opens the sidebar drawer.
     */
    public void onOpenLeftDrawer(View view) {
        // Opens the drawer at the sideBar child found in initViews; the public View-argument form
        // is the one a layout onClick attribute calls.
        drawerLayout.openDrawer(sideBar);

    }
}
