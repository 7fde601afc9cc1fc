/*
 * Runs the incident call-log screen, where one frame (frame_mycallog) swaps between a
 * CallLogFragment and DeskFragment instances, driven by tab views, a popup menu, a refresh icon
 * and a left navigation drawer. onCreate inflates the layout, and initViews wires the listeners,
 * clears the back stack and shows the calls fragment. applyMenuRights then reveals tabs from the
 * stored menu-rights JSON. State is shared with CallLogFragment through its static skipResume,
 * reloadFromDb and activity fields. The static reloadOnResume flag lets other screens ask for a
 * fresh calls fragment on the next onResume, and logging out blanks the session values and opens
 * the login screen.
 */
package com.norveno.tefmo.amps.IncidentActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;

import app.adapter.NavBarAdapter;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.HelpdeskActivity.DeskFragment;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPersonalInfo;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.rebha.nestien.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentCallLog extends Activity implements  View.OnClickListener,CallLogFragment.OnFragmentInteractionListener,DeskFragment.DeskListener {
    /**
     * Re-fetched before each transaction in the show methods rather than relied on from initViews.
     */
    private FragmentManager fragmentManager;
    NavBarAdapter menuAdapter;

    private RelativeLayout menuButton;
    private ImageView navMenuIcon, spectraIcon,refreshButton,assetAddButton;
    /**
     * bookingTag marks the calls fragment so refresh can find it; deskTag and opsTag both tag
     * DeskFragment instances, depending on which tab made them.
     */
    private String bookingTag = "MY_BOOKING", deskTag = "My_DESK", opsTag = "MY_OPS";
    private DrawerLayout mDrawerLayout;
    /**
     * Static so the views can be reached without an instance; they are reassigned in initViews and
     * only their visibility changes afterwards.
     */
    public static TextView myCallsView, myOpsView, myDeskView;
    private LinearLayout sideBar;
    private ListView navItemList;
    private TextView clientNameView, clientMobileView;
    private FragmentTransaction fTransaction;
    private ArrayList<String> menuItems = new ArrayList<>();
    /**
     * Read and cleared in onResume, so one request produces one fresh calls fragment.
     */
    public static boolean reloadOnResume =false;

    /**
     * used to load the Pop-Up-Menu
     * for this Activity
     * */
    private void showPopupMenu()
    {

        // Wrapping the context applies the MyPopupMenu style to the popup without changing the
        // activity theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, menuButton);

        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.refresh).setVisible(true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    // Refresh from the popup does what the refresh icon does.
                    case R.id.refresh:
                        onClick(refreshButton);
                        break;
                    case R.id.home:
                        goToHomePage();
                        finish();
                        break;
                }
                // Returning true consumes every item click, including ids not matched above.
                return true;
            }
        });

        popupMenu.show();

    }

    /**
     * used to open the Navigation drawer,
     * which will load a Side-Menu
     * */
    private void openNavDrawer() {
        // onOpenLeftDrawer ignores its argument and always opens sideBar.
        onOpenLeftDrawer(sideBar);
    }

    /**
     * Used to redirect the user to the
     * {@link AmpsLoginScreen}
     * */
    private void goToLogin() {
        Intent intent = new Intent(this, AmpsLoginScreen.class);
        startActivity(intent);
        // Finishing removes this screen, so Back from the login screen does not return to it.
        finish();
    }

    /**
     * Used to redirect the user to the
     * {@link AmpsHomePage}
     * */
    private void goToHomePage() {
        // REORDER_TO_FRONT brings an existing home page instance in the task to the front instead
        // of stacking a new one.
        Intent i = new Intent(this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    /**
     * Must run after setContentView, since every view here comes from findViewById on the inflated
     * layout.
     */
    private void initViews() {
        clientMobileView = (TextView) findViewById(R.id.nav_item_clientmobile);
        clientNameView = (TextView) findViewById(R.id.nav_item_clientname);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navItemList = (ListView) findViewById(R.id.nav_item);
        sideBar = (LinearLayout) findViewById(R.id.side_bar);
        FrameLayout fl = (FrameLayout) findViewById(R.id.frame_mycallog);
        myCallsView = (TextView) findViewById(R.id.mycalls);
        // All three tabs start hidden; onCreate then shows the calls tab and applyMenuRights
        // reveals the others.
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
        assetAddButton =(ImageView)findViewById(R.id.asset_add);
        assetAddButton.setOnClickListener(this);
        navMenuIcon = (ImageView) findViewById(R.id.nav_menu);
        spectraIcon = (ImageView) findViewById(R.id.spectra_icon);
        refreshButton = (ImageView) findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        spectraIcon.setImageResource(R.drawable.titlehelpdeskicon);
        navMenuIcon.setOnClickListener(this);
       fragmentManager = getFragmentManager();
        // popBackStack is asynchronous, so the entry count does not drop during the loop and one
        // pop is queued for each entry present at start.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();

        }
        // Must come before the item listener, which looks items up through menuAdapter.
        this.setupNavMenu();
        navItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are matched by their displayed text, so renaming an entry in nav_menu_item
                // breaks its action and it falls through to the toast.
                if ((menuAdapter.getMenuItem(i)).toString().equals("LOG OUT")) {
                    IncidentCallLog.this.showLogoutDialog();
                }else if ((menuAdapter.getMenuItem(i)).toString().equals("CALL HISTORY")) {
                    CallLogFragment.reloadFromDb = true;
                    showMyCallsFragment();
                }else if ((menuAdapter.getMenuItem(i)).toString().equals("MY PROFILE")) {
                    ISSPersonalInfo.needsRefresh = true;
                    Intent i1 = new Intent(IncidentCallLog.this, ISSPersonalInfo.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i1);
                }else {
                    Toast.makeText(IncidentCallLog.this, "under Development", Toast.LENGTH_SHORT).show();
                }
                // The drawer is closed after every item, whichever branch ran.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        // Set before a new CallLogFragment is shown, here, from the calls tab and in onResume; the
        // CALL HISTORY item sets reloadFromDb instead.
        CallLogFragment.skipResume =true;
        showMyCallsFragment();


    }


    /**
     * Each call builds a new fragment and replaces the frame without addToBackStack, so Back
     * leaves the activity rather than restoring the previous tab.
     */
    private void showMyCallsFragment()
    {
        fragmentManager=getFragmentManager();
        fTransaction = fragmentManager.beginTransaction();
        fTransaction.replace(R.id.frame_mycallog, new CallLogFragment(), bookingTag).commit();
        // commit only schedules the transaction, so this static field is already set when the new
        // fragment's lifecycle callbacks run.
        CallLogFragment.activity=this;
    }

    private void showMyDeskFragment() {
        fragmentManager=getFragmentManager();
        fTransaction = fragmentManager.beginTransaction();
        fTransaction.replace(R.id.frame_mycallog, new DeskFragment(), deskTag).commit();
    }

    private void setupNavMenu() {
        // Entries are appended to the field list, which starts empty; initViews is the only
        // caller, so each item appears once.
        String[] menuArray = getResources().getStringArray(R.array.nav_menu_item);
        for (int i = 0; i < menuArray.length; i++) {
            menuItems.add(menuArray[i]);
        }

        menuAdapter =  new NavBarAdapter(this,
                menuItems);
        navItemList.setAdapter(menuAdapter);
    }


    private void showLogoutDialog() {
        // creating alert dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert !");
        builder.setMessage("Are you sure to Log out?");
        // The Yes handler blanks every stored session value and flag before leaving for login; the
        // Cancel handler does nothing beyond the dialog closing.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // clear the stored session values
                SFMApp.sessionManager.setEmpStaffKey("");
                SFMApp.sessionManager.setUserName("");
                SFMApp.sessionManager.setPassword("");
                SFMApp.sessionManager.setEmployeeName("");
                SFMApp.sessionManager.setClientKey("");
                SFMApp.sessionManager.setClientName("");
                SFMApp.sessionManager.setCompanyKey("");
                SFMApp.sessionManager.setUserRole("");
                SFMApp.sessionManager.setMobileNumber("");
                SFMApp.sessionManager.setEmailId("");
                SFMApp.sessionManager.setAccessToken("");
                SFMApp.sessionManager.setSiteKey("");
                SFMApp.sessionManager.setSiteName("");
                SFMApp.sessionManager.setDepartment("");
                SFMApp.sessionManager.setDesignation("");
                SFMApp.sessionManager.setLocationKey("");
                SFMApp.sessionManager.setLocationName("");
                SFMApp.sessionManager.setDeviceToken("");
                SFMApp.sessionManager.setLoggedIn(false);
                SFMApp.sessionManager.setRememberMe(false);
                SFMApp.sessionManager.setLastLoginTime("");
                SFMApp.sessionManager.setProfileImage("");
                SFMApp.sessionManager.setUserMenuLoaded(false);
                IncidentCallLog.this.goToLogin();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Parses the stored menu rights as a JSON array of objects with integer iSoftKey and iMenuKey.
     * Only entries with iSoftKey 1 count, and the keys 431, 432 and 433 reveal the calls, desk and
     * ops tabs. For example, [{"iSoftKey":1,"iMenuKey":432}] shows the desk tab. Tabs are only
     * ever made visible here, never hidden.
     */
    private void applyMenuRights()
    {
        try {
            Log.e("menuresponse ",""+SFMApp.sessionManager.getMenuRights().toString());
            JSONArray menuObject = new JSONArray(SFMApp.sessionManager.getMenuRights());
            // A missing or non-integer key throws JSONException, which ends the loop; tabs
            // revealed by earlier entries stay visible.
            for (int j = 0; j < menuObject.length(); j++) {
                JSONObject c = menuObject.getJSONObject(j);
                int softKey = c.getInt("iSoftKey");
                int iUserRightKey = c.getInt("iMenuKey");
                Log.e("iUserRightKey ",""+iUserRightKey);
                Log.e("isoftKey",String.valueOf(softKey));
                if (softKey == 1) {
                    if(iUserRightKey==431)
                    {
                        myCallsView.setVisibility(View.VISIBLE);
                    } else if(iUserRightKey==432)
                    {
                        myDeskView.setVisibility(View.VISIBLE);
                    } else if(iUserRightKey==433)
                    {
                        myOpsView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openAddIncident() {
        Intent redirectIntent = new Intent(this, AddNewIncident.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(redirectIntent);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; the popup's refresh item reaches the refresh case
        // by passing refreshButton.
        switch (view.getId()) {
            case R.id.menu:
                this.showPopupMenu();
                break;
            case R.id.nav_menu:
                this.openNavDrawer();
                break;
            case R.id.mycalls:
                CallLogFragment.skipResume=true;
                showMyCallsFragment();
                break;
            case R.id.mydesk:
                this.showMyDeskFragment();
                break;
            case R.id.myops:
                // The ops tab reuses DeskFragment under opsTag, so the frame holds a desk fragment
                // tagged either deskTag or opsTag.
                getFragmentManager().beginTransaction().replace(R.id.frame_mycallog, new DeskFragment(), opsTag).commit();
                break;
            case R.id.asset_add:
                // Set before the add-incident screen starts so it reloads its location.
                AddNewIncident.reloadLocation=true;
                openAddIncident();
                break;
            case R.id.refresh:
                CallLogFragment callLogFrag = (CallLogFragment) IncidentCallLog.this.getFragmentManager().findFragmentByTag(bookingTag);
                DeskFragment deskFragment = (DeskFragment) getFragmentManager().findFragmentByTag(opsTag);
                // Refresh acts only when the calls fragment tagged bookingTag exists and is
                // visible; with a desk fragment shown it does nothing.
                if ((callLogFrag != null && callLogFrag.isVisible())) {
                    callLogFrag.startAddNewCalls();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfm_gh_call_logs);
        initViews();
        // Runs after initViews hid the tabs: the add button and calls tab are always shown, and
        // menu rights may add the desk and ops tabs.
        assetAddButton.setVisibility(View.VISIBLE);
        myCallsView.setVisibility(View.VISIBLE);
        applyMenuRights();
    }

    public void onOpenLeftDrawer(View view) {
        mDrawerLayout.openDrawer(sideBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawer header is rewritten on every resume with the employee's name and number.
        clientNameView.setText(SFMApp.sessionManager.getClientName());
        clientMobileView.setText(SFMApp.sessionManager.getClientMobile());
        // The flag is cleared before the swap, so the next resume does not rebuild the fragment
        // unless the flag is set again.
        if(reloadOnResume) {
            reloadOnResume =false;
            CallLogFragment.skipResume =true;
            showMyCallsFragment();

        }
    }
}
