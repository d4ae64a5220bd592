package kr.lorrolin.aftercare.stomachcancer;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import util.PrefsManager;

/**
 * The application. Holds the last message that the log-in screen shows or clears.
 */
public class EfilcareMapplication extends Application {

    public static String lastMessage = "";

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsManager.INSTANCE.setContext(this);
        FirebaseApp.initializeApp(this);
    }
}
