/*
 * Keeps one shared Volley request queue for the app and ties it to a wait dialog and to the login
 * session cookie. getInstant(Context) builds the single instance on the first call that passes a
 * non-null context, and getInstant() then returns it, or null before that or after closeInstant.
 * initCookieManager installs a process-wide cookie store and must run before saveJsessionId, which
 * copies the session cookie from that store into the WebView cookie store. The wait dialog and the
 * queue share state: cancelling the dialog cancels every queued request.
 */
package kr.lorrolin.aftercare.common.network;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.List;

import logging.Logger;

/**
 * Volley Module Class
 */
public class ValleyMgr {
    /**
     * Cookie name matched case-insensitively in saveJsessionId.
     */
    private static final String SESSION_COOKIE = "JSESSIONID";
    /**
     * Shared instance; closeInstant drops it so the next getInstant(Context) builds a new one with
     * a new queue.
     */
    private static ValleyMgr mValleyMgr        = null;

    private RequestQueue requestQueue = null;
    private ImageLoader  imageLoader  = null;

    private Context       mContext       = null;
    private CookieManager cookieManager  = null;
    /**
     * Last session id found by saveJsessionId; stays null until a matching cookie is seen.
     */
    private String        jSessionID     = null;
    /**
     * Only one dialog is tracked; showWaitDialog dismisses the previous one before replacing it.
     */
    Dialog                mDlgProgress   = null;

    /**
     * Direct construction creates its own queue, separate from the shared instance's.
     */
    public ValleyMgr(Context aContext) {
        mContext = aContext;
        requestQueue = Volley.newRequestQueue(mContext);
    }

    public static ValleyMgr getInstant() {
        return mValleyMgr;
    }

    public static void closeInstant() {
        mValleyMgr = null;
    }

    /**
     * With a null context and no instance yet, this returns null instead of building one.
     */
    public static ValleyMgr getInstant(Context aContext) {
        if (mValleyMgr == null && aContext != null) {
            mValleyMgr = new ValleyMgr(aContext);
        }
        return mValleyMgr;
    }

    public void initCookieManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this.mContext);
        }
        // ACCEPT_ALL with the default in-memory store; setDefault makes connections that consult
        // the default CookieHandler keep and resend server cookies such as the session cookie.
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Adds the specified request to the global queue.
     *
     * @param request the request.
     */
    public <T> void add(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Adds the specified request to the global queue and shows the wait dialog.
     *
     * @param request  the request.
     * @param activity the activity for Wait Dialog Task
     */
    public <T> void addAndShowWaitDialog(Request<T> request, Activity activity, int dialogID) {
        // showWaitDialog catches its own errors, so the request is still queued if the dialog
        // cannot be shown.
        showWaitDialog(activity, dialogID);
        requestQueue.add(request);
    }

    /**
     * add file
     * @param request the file request.
     */
    public <T> void addFile(Request<T> request){
        requestQueue.add(request);
    }



    /**
     * Adds the specified request to the global queue.
     *
     * @param request the request.
     */
    public void addToRequestQueue(Request request) {
        requestQueue.add(request);
    }

    /**
     * Cancels all pending and ongoing requests in the queue.
     */
    public void requestCancel() {
        if (this.requestQueue != null) {
            // The filter accepts every request, so all pending and running requests are cancelled
            // regardless of tag or origin.
            this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(final Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * Save JSESSIONID in memory and pass it to the WebView cookie manager
     */
    public void saveJsessionId() {
        // Requires initCookieManager to have run; otherwise cookieManager is still null here.
        List<HttpCookie> cookieList = cookieManager.getCookieStore().getCookies();
        for (int i = 0; i < cookieList.size(); i++) {
            if (SESSION_COOKIE.equalsIgnoreCase(cookieList.get(i).getName())) {
                jSessionID = cookieList.get(i).getValue();
                Logger.log("JSESSIONID saved");
                android.webkit.CookieManager cookieMgr = android.webkit.CookieManager.getInstance();
                cookieMgr.setAcceptCookie(true);
                // Keyed to SERVER_HOST_URL as it stands now, so pages loaded from that host carry
                // the same session as the API calls.
                cookieMgr.setCookie(Constant.SERVER_HOST_URL, SESSION_COOKIE + "= " + this.jSessionID);
                cookieMgr.acceptCookie();
                // Only the first matching cookie is used.
                break;
            }
        }
    }

    /**
     * Show wait dialog
     *
     * @param activity the activity that owns the dialog
     */
    public void showWaitDialog(Activity activity, int dialogID) {
        try {
            if (mDlgProgress != null) {
                mDlgProgress.dismiss();
            }
            // A positive id is used as the dialog theme with a bare ProgressBar; zero or negative
            // falls back to a ProgressDialog.
            if (dialogID > 0) {
                mDlgProgress = new Dialog(activity, dialogID);
                mDlgProgress.addContentView(new ProgressBar(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mDlgProgress.show();

            } else {
                mDlgProgress = new ProgressDialog(activity);
                mDlgProgress.show();
            }
            // A user cancel, such as the back key, cancels the whole queue, not just the request
            // that opened this dialog.
            mDlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface aDialogInterface) {
                    requestCancel();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hide wait dialog
     *
     */
    public void hideWaitDialog() {
        try {
            if (mDlgProgress != null) {
                mDlgProgress.dismiss();
            }
            // Cleared even if dismiss threw, so the next showWaitDialog starts with no stale
            // dialog.
            mDlgProgress = null;
        } catch (Exception e) {
        }
    }
}
