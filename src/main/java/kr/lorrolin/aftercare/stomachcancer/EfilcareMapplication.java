package kr.lorrolin.aftercare.stomachcancer;

import android.app.Application;

/**
 * The application. Holds the last message that the log-in screen shows or clears.
 */
public class EfilcareMapplication extends Application {

    public static String lastMessage = "";
}
