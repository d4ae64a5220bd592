/*
 * Response bean pairing the shared ResponseStatus with an integer app version and a URL string. It
 * does no checking or comparison of its own, only plain getters and setters.
 */
package kr.lorrolin.aftercare.common.network.response;

import kr.lorrolin.aftercare.common.network.ResponseStatus;

public class AppVer {

    ResponseStatus responseStatus;
    int appVer;
    String url;

    public int getAppVer() {
        return appVer;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setAppVer(int appVer) {
        this.appVer = appVer;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
