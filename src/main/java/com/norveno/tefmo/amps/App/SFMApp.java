/*
 * Application subclass that prepares shared state when the process starts. It opens the local
 * database, building its tables first only when no database exists. It then creates the session
 * and utility objects exposed as static fields, marks the app as launched and stores a fixed
 * client configuration.
 */
package com.norveno.tefmo.amps.App;

import android.app.Application;

import app.db.DatabaseHelper;
import app.db.LocalDbStorage;
import app.session.SessionManager;
import com.norveno.tefmo.amps.Utlity.AppUtility;

public class SFMApp extends Application {

    private static DatabaseHelper databaseHelper;



    public static SessionManager sessionManager;

    // the same session store, as the incident location picker names it
    public static SessionManager prefs;


    public static AppUtility appUtility;


    /**
     * Created when the class loads, so initDatabase can use it before onCreate assigns the other
     * static fields.
     */
    public static LocalDbStorage localDbStorage = new LocalDbStorage();


    private void initDatabase() {
       if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }

        if (!databaseHelper.databaseExists()) {
            localDbStorage.createTables(this);

        }
        databaseHelper.openDatabase();

    }






    @Override
    public void onCreate() {
        super.onCreate();
        // The database is ready before the session objects exist, and sessionManager, prefs and
        // appUtility stay null until the lines below run.
        initDatabase();
        sessionManager = new SessionManager(this);
        prefs = sessionManager;
        appUtility = new AppUtility(this);


        sessionManager.setAppLaunched(true);
        // The same JSON literal is written on every launch.
        sessionManager.setClientConfig("{\"status\":1,\"statusmessage\":\"Valid\",\"clientcode\":\"CLIENT_CODE\",\"clientname\":\"Example Client\",\"baseurl\":\"http://service.example/\",\"clientlogo\":\"\",\"themecolor\":\"#1C288A\",\"launchtimedelay\":3000,\"loginchecktime\":2000,\"maxlogintime\":1420,\"maxloginattempt\":10,\"attendancetrackingtime\":6,\"alarmtime\":0}");



    }






}
