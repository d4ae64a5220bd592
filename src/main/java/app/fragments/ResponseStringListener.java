/*
 * Volley string listener whose onResponse ignores the received body.
 */
package app.fragments;

import com.android.volley.Response;

class ResponseStringListener implements
        Response.Listener<String> {

    @Override
    public void onResponse(String response) {
    }
}
