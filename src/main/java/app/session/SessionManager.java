package app.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in employee's session, kept in SharedPreferences with one stored value for each thing.
 * Where the screens read or clear a value under several names, those names share its key.
 */
public class SessionManager {

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        // Every value lives in the "amps_session" file. Renaming the file would make existing
        // sessions read as defaults.
        prefs = context.getSharedPreferences("amps_session", Context.MODE_PRIVATE);
    }

    /**
     * def is returned only when the key is absent. A key that holds a boolean or int makes
     * getString throw ClassCastException, so each key must keep one type.
     */
    private String get(String key, String def) { return prefs.getString(key, def); }
    /**
     * apply() updates the in-memory values at once, so a read right after sees the new value, but
     * the disk write happens later in the background.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }
    /**
     * An absent flag reads as false.
     */
    private boolean flag(String key) { return prefs.getBoolean(key, false); }
    private void flag(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }


    // employee key (iEmpStaffKey at sign-in)
    private static final String EMP_KEY = "emp_key";
    /**
     * This is the only setter for the employee key, and all three getters below read the same
     * value.
     */
    public void setEmpStaffKey(String value) { put(EMP_KEY, value); }
    public String getEmpKey() { return get(EMP_KEY, ""); }
    public String getEmployeeKey() { return get(EMP_KEY, ""); }
    public String getLoginEmpKey() { return get(EMP_KEY, ""); }

    // client code sent as "code" with every request
    private static final String CLIENT_CODE = "client_code";
    /**
     * Nine accessors share client_code, so setting any one replaces what every getter returns. For
     * example, setAuthToken("x") makes getClientCode() return "x".
     */
    public void setClientCode(String value) { put(CLIENT_CODE, value); }
    public String getClientCode() { return get(CLIENT_CODE, ""); }
    public String getCode() { return get(CLIENT_CODE, ""); }
    public String getAccessCode() { return get(CLIENT_CODE, ""); }
    public String getToken() { return get(CLIENT_CODE, ""); }
    public String getAuthToken() { return get(CLIENT_CODE, ""); }
    public void setAccessCode(String value) { put(CLIENT_CODE, value); }
    public void setAccessToken(String value) { put(CLIENT_CODE, value); }
    public void setAuthToken(String value) { put(CLIENT_CODE, value); }

    // employee display name
    private static final String DISPLAY_NAME = "display_name";
    /**
     * All the name setters write one key, so setClientName or setEmpName overwrites the name read
     * by getDisplayName and getEmployeeName.
     */
    public void setDisplayName(String value) { put(DISPLAY_NAME, value); }
    public String getDisplayName() { return get(DISPLAY_NAME, ""); }
    public String getUserName() { return get(DISPLAY_NAME, ""); }
    public String getClientName() { return get(DISPLAY_NAME, ""); }
    public String getEmployeeName() { return get(DISPLAY_NAME, ""); }
    public void setUserName(String value) { put(DISPLAY_NAME, value); }
    public void setClientName(String value) { put(DISPLAY_NAME, value); }
    public void setEmployeeName(String value) { put(DISPLAY_NAME, value); }
    public void setEmpName(String value) { put(DISPLAY_NAME, value); }

    // employee mobile number
    private static final String MOBILE = "mobile";
    /**
     * Both mobile setters and all three getters share one value.
     */
    public void setMobile(String value) { put(MOBILE, value); }
    public String getMobile() { return get(MOBILE, ""); }
    public String getMobileNumber() { return get(MOBILE, ""); }
    public String getClientMobile() { return get(MOBILE, ""); }
    public void setMobileNumber(String value) { put(MOBILE, value); }
    public void setClientMobile(String value) { put(MOBILE, value); }

    // employee e-mail
    private static final String EMAIL = "email";
    /**
     * The three e-mail setters share a key, and getEmail reads the last one written.
     */
    public void setEmail(String value) { put(EMAIL, value); }
    public String getEmail() { return get(EMAIL, ""); }
    public void setEmailId(String value) { put(EMAIL, value); }
    public void setClientEmail(String value) { put(EMAIL, value); }

    // employee ID typed at sign-in
    private static final String EMP_ID = "emp_id";
    /**
     * setEmpCode and setEmployeeCode overwrite the same ID that setEmpId stores.
     */
    public void setEmpId(String value) { put(EMP_ID, value); }
    public String getEmpId() { return get(EMP_ID, ""); }
    public void setEmpCode(String value) { put(EMP_ID, value); }
    public void setEmployeeCode(String value) { put(EMP_ID, value); }

    // menu rights JSON array (iSoftKey, iMenuKey)
    private static final String MENU_RIGHTS = "menu_rights";
    public void setUserMenuRights(String value) { put(MENU_RIGHTS, value); }
    public void setUserMenu(String value) { put(MENU_RIGHTS, value); }
    public void saveUserMenu(String value) { put(MENU_RIGHTS, value); }
    public void setMenuResponse(String value) { put(MENU_RIGHTS, value); }
    /**
     * The default "[]" lets a JSON parser read an empty array before sign-in has saved any rights.
     */
    public String getMenuResponse() { return get(MENU_RIGHTS, "[]"); }
    public String getMenuRights() { return get(MENU_RIGHTS, "[]"); }

    // employee location JSON array (api/EmpLocation)
    private static final String EMP_LOCATION = "emp_location";
    public void setEmpLocation(String value) { put(EMP_LOCATION, value); }
    public void saveEmpLocation(String value) { put(EMP_LOCATION, value); }
    /**
     * All five getters read one value, defaulting to "[]" until a location list is saved.
     */
    public String getLocationJson() { return get(EMP_LOCATION, "[]"); }
    public String getLocationDetails() { return get(EMP_LOCATION, "[]"); }
    public String getAssetLocation() { return get(EMP_LOCATION, "[]"); }
    public String getSiteInfo() { return get(EMP_LOCATION, "[]"); }
    public String getEmployeeLocation() { return get(EMP_LOCATION, "[]"); }

    // location picker: the user's level and the cached lists of each level
    // (SFMApp.prefs reads and writes the same values under their list names)
    public String getUserLevel() { return get("userLevel", "0"); }
    /**
     * The level is stored as text, and "0" is returned when it has not been saved.
     */
    public String getLocationLevel() { return get("userLevel", "0"); }
    /**
     * These keys are literal strings shared with SFMApp.prefs, so a spelling change here breaks
     * the link between the two. cityDetails and flatDetails have no setter in this class.
     */
    public String getCityDetails() { return get("cityDetails", "[]"); }
    public String getCityList() { return get("cityDetails", "[]"); }
    public String getSiteDetails() { return get("siteDetails", "[]"); }
    public String getSiteList() { return get("siteDetails", "[]"); }
    public void setSiteDetails(String value) { put("siteDetails", value); }
    public void setSiteList(String value) { put("siteDetails", value); }
    public String getBuildingDetails() { return get("buildingDetails", "[]"); }
    public String getBuildingList() { return get("buildingDetails", "[]"); }
    public void setBuildingDetails(String value) { put("buildingDetails", value); }
    public void setBuildingList(String value) { put("buildingDetails", value); }
    public String getFloorDetails() { return get("floorDetails", "[]"); }
    public String getFloorList() { return get("floorDetails", "[]"); }
    public void setFloorDetails(String value) { put("floorDetails", value); }
    public void setFloorList(String value) { put("floorDetails", value); }
    public String getWingDetails() { return get("wingDetails", "[]"); }
    public String getWingList() { return get("wingDetails", "[]"); }
    public void setWingDetails(String value) { put("wingDetails", value); }
    public void setWingList(String value) { put("wingDetails", value); }
    public String getFlatDetails() { return get("flatDetails", "[]"); }
    public String getFlatList() { return get("flatDetails", "[]"); }

    // call categories JSON
    private static final String CALL_CATEGORIES = "call_categories";
    /**
     * Both setters write the same stored value.
     */
    public void setCallCategories(String value) { put(CALL_CATEGORIES, value); }
    public void saveCategories(String value) { put(CALL_CATEGORIES, value); }

    // values stored and read under their own names
    public String getAdminKey() { return get("adminKey", ""); }
    public void setAdminKey(String value) { put("adminKey", value); }
    public void setAppLaunched(boolean value) { flag("appLaunched", value); }
    public void setBranchKey(String value) { put("branchKey", value); }
    public String getBranchName() { return get("branchName", ""); }
    public void setBranchName(String value) { put("branchName", value); }
    public void setCallLogSaved(boolean value) { flag("callLogSaved", value); }
    public void setChangeLocKey(String value) { put("changeLocKey", value); }
    public String getCityKey() { return get("cityKey", ""); }
    public void setCityKey(String value) { put("cityKey", value); }
    public void setCityName(String value) { put("cityName", value); }
    public void setClientConfig(String value) { put("clientConfig", value); }
    public void setClientKey(String value) { put("clientKey", value); }
    public String getCompType() { return get("compType", ""); }
    public void setCompType(String value) { put("compType", value); }
    public void setCompanyKey(String value) { put("companyKey", value); }
    public String getCompanyKey() { return get("companyKey", ""); }
    public String getCompanyName() { return get("companyName", ""); }
    public void setCompanyName(String value) { put("companyName", value); }
    public void setDefLicBranchKey(String value) { put("defLicBranchKey", value); }
    public void setDepartment(String value) { put("department", value); }
    public void setDesignation(String value) { put("designation", value); }
    public void setDeviceId(String value) { put("deviceId", value); }
    public void setDeviceToken(String value) { put("deviceToken", value); }
    public void setEmpStaffType(String value) { put("empStaffType", value); }
    public void setGroupMasterKey(String value) { put("groupMasterKey", value); }
    public void setHodKey(String value) { put("hodKey", value); }
    public void setHodName(String value) { put("hodName", value); }
    /**
     * This defaults to null, unlike most getters here, so callers must handle null as well as
     * text.
     */
    public String getLastEmpKey() { return get("lastEmpKey", null); }
    public void setLastEmpKey(String value) { put("lastEmpKey", value); }
    /**
     * This is stored with putInt. Reading the key through get would throw, so it must stay an int.
     */
    public int getLastLocalKey() { return prefs.getInt("lastLocalKey", 0); }
    public void setLastLocalKey(int value) { prefs.edit().putInt("lastLocalKey", value).apply(); }
    public void setLastLoginTime(String value) { put("lastLoginTime", value); }
    public void setLocation(String value) { put("location", value); }
    public void setLocationKey(String value) { put("locationKey", value); }
    public void setLocationName(String value) { put("locationName", value); }
    /**
     * The session counts as signed out until setLoggedIn(true) is called.
     */
    public boolean isLoggedIn() { return flag("loggedIn"); }
    public void setLoggedIn(boolean value) { flag("loggedIn", value); }
    public void setLoginId(String value) { put("loginId", value); }
    public void setOrder(String value) { put("order", value); }
    public void setOtpMessage(String value) { put("otpMessage", value); }
    /**
     * password and userPassword are separate keys; setting one leaves the other as it was.
     */
    public void setPassword(String value) { put("password", value); }
    public String getPayslipYear() { return get("payslipYear", ""); }
    public void setPayslipYear(String value) { put("payslipYear", value); }
    public void setProfileImage(String value) { put("profileImage", value); }
    public void setPushToken(String value) { put("pushToken", value); }
    public void setRegionName(String value) { put("regionName", value); }
    /**
     * This defaults to null, not "".
     */
    public String getRegistrationId() { return get("registrationId", null); }
    /**
     * rememberLogin and rememberMe are separate flags; setting one does not set the other.
     */
    public void setRememberLogin(boolean value) { flag("rememberLogin", value); }
    public void setRememberMe(boolean value) { flag("rememberMe", value); }
    public String getSiteCode() { return get("siteCode", ""); }
    public void setSiteKey(String value) { put("siteKey", value); }
    public void setSiteName(String value) { put("siteName", value); }
    public void setSoftKey(String value) { put("softKey", value); }
    public void setSoftName(String value) { put("softName", value); }
    /**
     * This reads the emp_location value, the same one getLocationJson returns, not a key of its
     * own.
     */
    public String getUserDetails() { return get(EMP_LOCATION, "[]"); }
    public String getUserKey() { return get("userKey", ""); }
    public void setUserKey(String value) { put("userKey", value); }
    public boolean isUserMenuLoaded() { return flag("userMenuLoaded"); }
    public void setUserMenuLoaded(boolean value) { flag("userMenuLoaded", value); }
    public void setUserPassword(String value) { put("userPassword", value); }
    public void setUserRole(String value) { put("userRole", value); }
    public void setUserType(String value) { put("userType", value); }
    public void setZoneName(String value) { put("zoneName", value); }
}
