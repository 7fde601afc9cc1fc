/*
 * Lets the user choose a location through five chained spinners (site, building, floor, wing,
 * location) and hands the choice back to the new-call screen. initViews wires the listeners and
 * requests the site list. Each LocationLoadTask does one GET, fills the matching spinner with a
 * prompt plus the returned names, records index-to-key maps, locks spinners by user level and
 * preselects the user's own entry. Choosing a non-prompt entry stores its key in selectedKey and
 * requests the next level, so the lists load one after another. applyLocation copies the chosen
 * keys and names into static fields of SFMAddNewCalls and returns to that screen.
 */
package com.norveno.tefmo.amps.HelpdeskActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFMCallChangeLocation extends Activity {

	private Spinner siteSpinner;
	private Spinner buildingSpinner;
	private Spinner floorSpinner;
	private Spinner wingSpinner;
	private Spinner locationSpinner;
	private Button setLocationButton;
	private RelativeLayout menuLayout;
	private ImageView titleIcon;
	private ImageView navIcon;

	/**
	 * Static and shared by every LocationLoadTask, so overlapping requests reuse one visible
	 * dialog instead of stacking several.
	 */
	private static ProgressDialog progressDialog;
	private static String loadingMessage = "Loading...";

	/**
	 * Each map goes from the zero-based list index (spinner position minus one for the prompt) to
	 * the server's iKey; onPostExecute fills it and applyLocation reads it. The maps are static
	 * and never cleared, so indexes from a longer earlier list stay in place after a shorter list
	 * loads.
	 */
	private static HashMap<Integer, Integer> siteKeys = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> buildingKeys = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> floorKeys = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> wingKeys = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> flatKeys = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> roomKeys = new HashMap<Integer, Integer>();

	/**
	 * Written by each spinner listener just before it calls the next fetch method, which puts it
	 * into the request query, so a fetch always uses the key of the level that was just chosen.
	 */
	private int selectedKey;
	/**
	 * Each flag is set in onPostExecute to whether the fetched list held at least one entry
	 * besides the prompt.
	 */
	boolean siteHasOptions;
	boolean buildingHasOptions;
	boolean floorHasOptions;
	boolean wingHasOptions;
	boolean locationHasOptions = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfm_call_change_location);

		// Listeners are attached before fetchSites runs, so the selection that selectDefaultItem
		// makes after the first list loads already reaches them.
		initViews();
	}

	private void initViews() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.locationGroup);
		siteSpinner = (Spinner) findViewById(R.id.site);
		buildingSpinner = (Spinner) findViewById(R.id.building);
		floorSpinner = (Spinner) findViewById(R.id.floor);
		wingSpinner = (Spinner) findViewById(R.id.wing);
		navIcon = (ImageView) findViewById(R.id.nav_menu);
		navIcon.setImageDrawable(getResources().getDrawable(R.drawable.helpdeskbackicon));
		navIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		locationSpinner = (Spinner) findViewById(R.id.location);
		setLocationButton = (Button) findViewById(R.id.setLocation);
		menuLayout = (RelativeLayout) findViewById(R.id.menu);
		menuLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showPopupMenu();
			}
		});
		setLocationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyLocation();
			}
		});
		titleIcon = (ImageView) findViewById(R.id.spectra_icon);
		titleIcon.setImageResource(R.drawable.titlehelpdeskicon);
		siteSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Position 0 is the prompt, so the JSON index is position minus one;
						// position 3 reads element 2 of the site JSON stored in the session. For
						// the prompt, index -1 makes getKeyAt fail and return 0, but no fetch
						// follows in that case.
						selectedKey = getKeyAt(position - 1, "iSiteKey");
						if (position > 0) {
							fetchBuildings();
						} else {
							// Going back to the site prompt moves every lower spinner back to its
							// own prompt.
							buildingSpinner.setSelection(0);
							floorSpinner.setSelection(0);
							wingSpinner.setSelection(0);
							locationSpinner.setSelection(0);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		buildingSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int position, long arg3) {
						// Reads the building JSON that the building branch of onPostExecute
						// stored, so this key matches the list currently shown.
						selectedKey = getKeyAt(position - 1, "iBuildingKey");
						if (position > 0) {
							fetchFloors();
						} else {
							floorSpinner.setSelection(0);
							wingSpinner.setSelection(0);
							locationSpinner.setSelection(0);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		floorSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Same pattern one level down: a real floor loads its wings, and the
						// prompt moves wing and location back to their prompts.
						selectedKey = getKeyAt(position - 1, "iFloorKey");
						if (position > 0) {
							fetchWings();
						} else {
							wingSpinner.setSelection(0);
							locationSpinner.setSelection(0);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		wingSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Unlike the upper levels, choosing the wing prompt does not reset the
						// location spinner.
						selectedKey = getKeyAt(position - 1, "iWingKey");
						if (position > 0) {
							fetchFlats();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		locationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						selectedKey = getKeyAt(position - 1, "iWingKey");
						// No fetch follows this last level; the listener only clears
						// locationHasOptions.
						if (locationHasOptions) {
							locationHasOptions = false;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// get user level location data to fill
		// spinners
		fetchSites();
	}

	private void applyLocation() {
		// Each index is position minus one, matching the key maps; building position 2 reads
		// buildingKeys.get(1). After the completeness check below, every index is at least 0.
		int siteSpinnerIndex = siteSpinner.getSelectedItemPosition() - 1;
		int buildingSpinnerIndex = buildingSpinner.getSelectedItemPosition() - 1;
		int floorSIndex = floorSpinner.getSelectedItemPosition() - 1;
		int locationSIndex = locationSpinner.getSelectedItemPosition() - 1;
		int wingSIndex = wingSpinner.getSelectedItemPosition() - 1;

		if (!isLocationComplete()) {
			Toast.makeText(this, "Select correct location", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Keys come from the static maps filled when the lists loaded, not from the session
			// JSON that getKeyAt reads.
			SFMAddNewCalls.siteKey = siteKeys.get(siteSpinnerIndex);
			SFMAddNewCalls.buildingKey = buildingKeys
					.get(buildingSpinnerIndex);
			SFMAddNewCalls.floorKey = floorKeys.get(floorSIndex);
			SFMAddNewCalls.flatKey = flatKeys.get(locationSIndex);
			SFMAddNewCalls.wingKey = wingKeys.get(wingSIndex);
			SFMAddNewCalls.siteName = siteSpinner.getSelectedItem().toString();
			SFMAddNewCalls.buildingName = buildingSpinner.getSelectedItem().toString();
			SFMAddNewCalls.floorName = floorSpinner.getSelectedItem().toString();
			SFMAddNewCalls.locationName = locationSpinner.getSelectedItem().toString();
			SFMAddNewCalls.wingName = wingSpinner.getSelectedItem().toString();
            SFMAddNewCalls.needsReload = false;

			// Joins the names with ", " but skips any name that already occurs as a substring of
			// the text so far. For site "North", building "North Block", floor "2", wing "A", the
			// wing is dropped because "A" already appears in "North Block".
			SFMAddNewCalls.locationText = "";
			if (!SFMAddNewCalls.locationText.contains(siteSpinner.getSelectedItem().toString())){
				SFMAddNewCalls.locationText = siteSpinner.getSelectedItem().toString();
			}
			if (!SFMAddNewCalls.locationText.contains(buildingSpinner.getSelectedItem().toString())){
				SFMAddNewCalls.locationText = SFMAddNewCalls.locationText + ", " + buildingSpinner.getSelectedItem().toString();
			}
			if (!SFMAddNewCalls.locationText.contains(floorSpinner.getSelectedItem().toString())){
				SFMAddNewCalls.locationText = SFMAddNewCalls.locationText + ", " + floorSpinner.getSelectedItem().toString();
			}
			if (!SFMAddNewCalls.locationText.contains(wingSpinner.getSelectedItem().toString())){
				SFMAddNewCalls.locationText = SFMAddNewCalls.locationText + ", " + wingSpinner.getSelectedItem().toString();
			}
			if (!SFMAddNewCalls.locationText.contains(locationSpinner.getSelectedItem().toString())){
				SFMAddNewCalls.locationText = SFMAddNewCalls.locationText + ", " + locationSpinner.getSelectedItem().toString();
			}

			Toast.makeText(this, "Location changed successfully",
					Toast.LENGTH_SHORT).show();
			// REORDER_TO_FRONT brings an existing instance of the call screen forward, and finish
			// then removes this screen so Back does not return to it.
			openAddNewCalls();
			finish();
		}
	}

	// Locks the upper spinners according to the user's level
	private void applyLevelRestrictions() {
        // Level 0 locks nothing; level N (1 to 4) locks and greys the first N spinners, from site
        // down to wing. Any other level changes nothing. The lock happens only once
        // hasUnselectedParent finds building, floor and wing all past their prompts; until then
        // that check locks only the parents it already knows.
        int role = Integer.parseInt(SFMApp.sessionManager.getUserLevel());
        if (role == 0) {
            return;
        } else if (role == 1) {
            // Called from onPostExecute before selectDefaultItem, so the spinner just filled still
            // shows its prompt here. For example, at level 2, when the floor list arrives the
            // floor is still at position 0: site and building get locked and this returns early.
            if (hasUnselectedParent()) {
                return;
            }
            siteSpinner.setEnabled(false);
            siteSpinner.setAlpha(0.5f);

        } else if (role == 2) {
            if (hasUnselectedParent()) {
                return;
            }
            siteSpinner.setEnabled(false);
            buildingSpinner.setEnabled(false);
            siteSpinner.setAlpha(0.5f);
            buildingSpinner.setAlpha(0.5f);

        } else if (role == 3) {
            if (hasUnselectedParent()) {
                return;
            }
            siteSpinner.setEnabled(false);
            buildingSpinner.setEnabled(false);
            floorSpinner.setEnabled(false);
            siteSpinner.setAlpha(0.5f);
            buildingSpinner.setAlpha(0.5f);
            floorSpinner.setAlpha(0.5f);

        } else if (role == 4) {

            if (hasUnselectedParent()) {
                return;
            }
            siteSpinner.setEnabled(false);
            buildingSpinner.setEnabled(false);
            floorSpinner.setEnabled(false);
            wingSpinner.setEnabled(false);
            siteSpinner.setAlpha(0.5f);
            buildingSpinner.setAlpha(0.5f);
            floorSpinner.setAlpha(0.5f);
            wingSpinner.setAlpha(0.5f);
        }
	}

	/**
	 * Returns true while some level below site still shows its prompt, and locks the parents that
	 * are already known: site once the building list exists, and site plus building (building only
	 * above level 1) once the floor list exists.
	 */
	private boolean hasUnselectedParent() {
		if (buildingSpinner.getSelectedItemPosition() == 0) {
			siteSpinner.setAlpha(0.5f);
			siteSpinner.setEnabled(false);
			return true;
		}
		// Reached only once a building is chosen, so the site and, above level 1, the building are
		// fixed by now.
		if (floorSpinner.getSelectedItemPosition() == 0) {
			siteSpinner.setAlpha(0.5f);
			siteSpinner.setEnabled(false);
			if (Integer.parseInt(SFMApp.sessionManager.getUserLevel()) > 1) {
				buildingSpinner.setEnabled(false);
				buildingSpinner.setAlpha(0.5f);
			}
			return true;
		}
		// A wing on its prompt still counts as unselected, but nothing new is locked for it.
		if (wingSpinner.getSelectedItemPosition() == 0) {
			return true;
		}
		return false;
	}

	private void openAddNewCalls() {
		Intent intent = new Intent(SFMCallChangeLocation.this, SFMAddNewCalls.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void fetchSites() {
		// The city key comes from the stored user details and is -1 if they are empty or cannot be
		// parsed.
		String url = "https://mobile.facility.example/api/Site?iCityKey=" + this.getCityKey() + "&code=" +SFMApp.sessionManager.getAccessCode();
		// Each fetch starts its own task, so requests for different levels can be in flight at the
		// same time.
		LocationLoadTask locationLoadTask = new LocationLoadTask();
		locationLoadTask.execute(url);
	}

	public int getCityKey() {
		// Reads iCityKey from the first element of the user-details JSON array; if the array is
		// empty or parsing fails, the initial -1 is returned.
		int cityKey = -1;
		try {
			JSONArray user = new JSONArray(SFMApp.sessionManager.getUserDetails());
			if (user.length() > 0) {
				JSONObject jsonUserData = user.getJSONObject(0);
				cityKey = jsonUserData.getInt("iCityKey");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityKey;
	}

	private void fetchBuildings() {
		// selectedKey here is the site key that the site listener set just before this call; the
		// same holds one level down for the floor, wing and flat requests.
		String url = "https://mobile.facility.example/api/Building?iSiteKey="
				+ selectedKey + "&code=" + SFMApp.sessionManager.getAccessCode();
		LocationLoadTask locationLoadTask = new LocationLoadTask();
		locationLoadTask.execute(url);
	}

	private void fetchFloors() {
		String url = "https://mobile.facility.example/api/Floor?iBuildingKey="
				+ selectedKey + "&code=" + SFMApp.sessionManager.getAccessCode();
		LocationLoadTask locationLoadTask = new LocationLoadTask();
		locationLoadTask.execute(url);
	}

	private void fetchWings() {

		String url = "https://mobile.facility.example/api/Wing?iFloorKey="
				+ selectedKey + "&code=" + SFMApp.sessionManager.getAccessCode();
		LocationLoadTask locationLoadTask = new LocationLoadTask();
		locationLoadTask.execute(url);
	}

	private void fetchFlats() {
		String url = "https://mobile.facility.example/api/Flat?iWingKey="
				+ selectedKey + "&code=" + SFMApp.sessionManager.getAccessCode();
		LocationLoadTask locationLoadTask = new LocationLoadTask();
		locationLoadTask.execute(url);
	}

	/**
	 * One task per URL. requestCode is an instance field set in doInBackground, and AsyncTask
	 * makes it visible to onPostExecute, so tasks running at once do not mix up their levels.
	 */
	class LocationLoadTask extends AsyncTask<String, String, String> {

		private int requestCode;

		@Override
		protected void onPreExecute() {
			showProgress(SFMCallChangeLocation.loadingMessage);
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				String url = uri[0];
				// The code is worked out from the URL text, so it must be set before the request;
				// a failed request still leaves it set.
				requestCode = getRequestCode(url);
				Log.e("locationresponseURL", url);
				response = httpclient.execute(new HttpGet(url));
				StatusLine statusLine = response.getStatusLine();
				// Any status other than 200 closes the response stream and throws IOException. The
				// empty catch turns that, and any network error, into a null result.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// ByteArrayOutputStream.toString decodes the bytes with the platform's default
					// charset.
					responseString = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (IOException e) {

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {

			Log.e("locationresponse : ", "" + result);
			// The dialog is closed before the null check so a failed request also clears it.
			// Because the dialog is shared, this also closes it while another request is still
			// running.
			dismissProgress();
			if (result == null) {
				// error
				return;
			}
			try {
				// Every branch follows the same order: store the raw JSON in the session (getKeyAt
				// reads it back), put the prompt at position 0, add each name, map index i to its
				// iKey, set the adapter, apply level locks, then preselect. Example:
				// [{iKey:7},{iKey:9}] gives spinner [prompt, A, B] and keys {0:7, 1:9}.
				if (requestCode == 412) { // sites
					ArrayList<String> spinnerArray = new ArrayList<String>();
					SFMApp.sessionManager.setSiteDetails(result);
					spinnerArray.add("-- Select Site --");
					JSONArray details = new JSONArray(result);
					for (int i = 0; i < details.length(); i++) {
						JSONObject siteDetails = details.getJSONObject(i);
						spinnerArray.add(siteDetails.getString("vcSiteName"));
						siteKeys.put(i, siteDetails.getInt("iKey"));
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SFMCallChangeLocation.this,
							R.layout.sfm_spinner_text, spinnerArray);
					if (spinnerArray.size() > 1) {
						siteHasOptions = true;
					} else {
						siteHasOptions = false;
					}
					siteSpinner.setAdapter(adapter);

					applyLevelRestrictions();
					// A non-prompt preselection fires the site listener, which fetches buildings;
					// this is how the chain continues down on its own.
					selectDefaultItem("site");
				} else if (requestCode == 413) { // buildings
					ArrayList<String> spinnerArray = new ArrayList<String>();
					SFMApp.sessionManager.setBuildingDetails(result);

					spinnerArray.add("-- Select Building --");
					JSONArray details = new JSONArray(result);
					for (int i = 0; i < details.length(); i++) {
						JSONObject siteDetails = details.getJSONObject(i);
						spinnerArray
								.add(siteDetails.getString("vcBuildingName"));
						buildingKeys.put(i, siteDetails.getInt("iKey"));
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SFMCallChangeLocation.this,
							R.layout.sfm_spinner_text, spinnerArray);
					if (spinnerArray.size() > 1) {
						buildingHasOptions = true;
					} else {
						buildingHasOptions = false;
					}
					buildingSpinner.setAdapter(adapter);

					applyLevelRestrictions();
					selectDefaultItem("building");
				} else if (requestCode == 414) { // floor
					ArrayList<String> spinnerArray = new ArrayList<String>();
					SFMApp.sessionManager
							.setFloorDetails(result);
					spinnerArray.add("-- Select Floor --");
					JSONArray details = new JSONArray(result);
					for (int i = 0; i < details.length(); i++) {
						JSONObject siteDetails = details.getJSONObject(i);
						spinnerArray.add(siteDetails.getString("vcFloorName"));
						floorKeys.put(i, siteDetails.getInt("iKey"));
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SFMCallChangeLocation.this,
							R.layout.sfm_spinner_text, spinnerArray);
					if (spinnerArray.size() > 1) {
						floorHasOptions = true;
					} else {
						floorHasOptions = false;
					}
					floorSpinner.setAdapter(adapter);

					applyLevelRestrictions();
					selectDefaultItem("floor");
				} else if (requestCode == 415) { // wing
					ArrayList<String> spinnerArray = new ArrayList<String>();
					SFMApp.sessionManager.setWingDetails(result);

					spinnerArray.add("-- Select Wing --");
					JSONArray details = new JSONArray(result);
					for (int i = 0; i < details.length(); i++) {
						JSONObject siteDetails = details.getJSONObject(i);
						spinnerArray.add(siteDetails.getString("vcWingName"));
						wingKeys.put(i, siteDetails.getInt("iKey"));
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SFMCallChangeLocation.this,
							R.layout.sfm_spinner_text, spinnerArray);
					if (spinnerArray.size() > 1) {
						wingHasOptions = true;
					} else {
						wingHasOptions = false;
					}
					wingSpinner.setAdapter(adapter);

					applyLevelRestrictions();
					selectDefaultItem("wing");
				} else if (requestCode == 417) { // location
					// Unlike the upper levels, the flat JSON is not stored in the session here.
					ArrayList<String> spinnerArray = new ArrayList<String>();
					JSONArray details = new JSONArray(result);
					spinnerArray.add("-- Select Location --");
					for (int i = 0; i < details.length(); i++) {
						JSONObject siteDetails = details.getJSONObject(i);
						spinnerArray.add(siteDetails.getString("vcFlatName"));
						flatKeys.put(i, siteDetails.getInt("iKey"));
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SFMCallChangeLocation.this,
							R.layout.sfm_spinner_text, spinnerArray);
					if (spinnerArray.size() > 1) {
						locationHasOptions = true;
					} else {
						locationHasOptions = false;
					}
					locationSpinner.setAdapter(adapter);
					applyLevelRestrictions();
					selectDefaultItem("location");

				} else if (requestCode == 416) { // rooms
					ArrayList<String> spinnerArray = new ArrayList<String>();
					JSONArray details = new JSONArray(result);
					spinnerArray.add("-- Select Room --");
					for (int i = 0; i < details.length(); i++) {
						JSONObject siteDetails = details.getJSONObject(i);
						spinnerArray.add(siteDetails.getString("vcRoomName"));
						roomKeys.put(i, siteDetails.getInt("iKey"));
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SFMCallChangeLocation.this,
							R.layout.sfm_spinner_text, spinnerArray);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Maps an endpoint and its query name to a fixed code that onPostExecute branches on. Any
		 * other URL gives -1, which matches no branch, so its result is only logged.
		 */
		private int getRequestCode(String url) {
			if (url.contains("api/Site?iCityKey"))
				return 412;

			if (url.contains("api/Building?iSiteKey"))
				return 413;

			if (url.contains("api/Floor?iBuildingKey"))
				return 414;

			if (url.contains("api/Wing?iFloorKey"))
				return 415;

			if (url.contains("api/Room?iFlatKey"))
				return 416;

			if (url.contains("api/Flat?iWingKey"))
				return 417;

			if (url.contains("api/EmpLocation?iEmpKey"))
				return 418;

			if (url.contains("api/City?iCityFlg"))
				return 421;

			return -1;
		}

	}

	private int getKeyAt(int position, String parentDataName) {
		// Parses the session JSON for the named level and returns the iKey at position. An unknown
		// name leaves the array empty, so both an unknown name and an out-of-range position (such
		// as -1 for the prompt) fall into the catch and return 0.
		int key = 0;
		JSONArray details = new JSONArray();
		try {
			if (parentDataName.equals("iCityKey"))
				details = new JSONArray(
                        SFMApp.sessionManager.getCityDetails());
			else if (parentDataName.equals("iSiteKey"))
				details = new JSONArray(SFMApp.sessionManager.getSiteDetails());
			else if (parentDataName.equals("iBuildingKey"))
				details = new JSONArray(
                        SFMApp.sessionManager.getBuildingDetails());
			else if (parentDataName.equals("iFloorKey"))
				details = new JSONArray(SFMApp.sessionManager.getFloorDetails());
			else if (parentDataName.equals("iWingKey"))
				details = new JSONArray(SFMApp.sessionManager.getWingDetails());
			else if (parentDataName.equals("iFlatKey"))
				details = new JSONArray(SFMApp.sessionManager.getFlatDetails());
			JSONObject detail = details.getJSONObject(position);
			key = detail.getInt("iKey");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return key;

	}

	/**
	 * Looks up the user's own name for this level in the first user-details record and selects it.
	 * If no item matches, findItemPosition gives 0, the prompt, and no further fetch starts. A
	 * missing name field is caught and leaves the selection unchanged.
	 */
	private void selectDefaultItem(String tag) {
		try {
			JSONArray user = new JSONArray(SFMApp.sessionManager.getUserDetails());
			if (user.length() > 0) {
				JSONObject jsonUserData = user.getJSONObject(0);
				if (tag.equals("site")) {
					int sitePosition = findItemPosition(siteSpinner,
							jsonUserData.getString("vcSiteName"));
					siteSpinner.setSelection(sitePosition);
				} else if (tag.equals("building")) {
					int buildingPosition = findItemPosition(buildingSpinner,
							jsonUserData.getString("vcBuildingName"));
					buildingSpinner.setSelection(buildingPosition);
				} else if (tag.equals("floor")) {
					int floorPosition = findItemPosition(floorSpinner,
							jsonUserData.getString("vcFloorName"));
					floorSpinner.setSelection(floorPosition);
				} else if (tag.equals("wing")) {
					int wingPosition = findItemPosition(wingSpinner,
							jsonUserData.getString("vcWingName"));
					wingSpinner.setSelection(wingPosition);
				} else if (tag.equals("location")) {
					int locationPosition = findItemPosition(locationSpinner,
							jsonUserData.getString("vcLocName"));
					locationSpinner.setSelection(locationPosition);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Linear scan comparing each item with value. With duplicate names the last match wins, and
	 * with no match the result is 0, the prompt.
	 */
	private int findItemPosition(Spinner sp, String value) {
		int position = 0;
		for (int i = 0; i < sp.getCount(); i++) {
			if (sp.getItemAtPosition(i).equals(value)) {
				position = i;
			}
		}
		return position;

	}

	/**
	 * Every spinner has its prompt at position 0, so all five must be past it before applyLocation
	 * uses the indexes.
	 */
	private boolean isLocationComplete() {
		if (siteSpinner.getSelectedItemPosition() == 0) {
			return false;
		}
		if (buildingSpinner.getSelectedItemPosition() == 0) {
			return false;
		}
		if (floorSpinner.getSelectedItemPosition() == 0) {
			return false;
		}
		if (wingSpinner.getSelectedItemPosition() == 0) {
			return false;
		}
		if (locationSpinner.getSelectedItemPosition() == 0) {
			return false;
		}
		return true;
	}

	private void showPopupMenu() {
		// Only the home item is handled; every click returns true, so the event is treated as
		// consumed even for other items.
		ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.MyPopupMenu);
		PopupMenu popup = new PopupMenu(ctw, menuLayout);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				if (id == R.id.home) {
					openHomePage();
					finish();
				}
				return true;
			}
		});
		popup.show();
	}

	private void openHomePage() {
		Intent intent = new Intent(SFMCallChangeLocation.this, AmpsHomePage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void showProgress(String msg) {
		// Reuses the dialog if it is still showing and only changes its message; otherwise it
		// opens a new indeterminate dialog tied to this activity and stores it in the static
		// field.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(msg);
		} else {
			progressDialog = ProgressDialog.show(this, "", msg, true);
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
