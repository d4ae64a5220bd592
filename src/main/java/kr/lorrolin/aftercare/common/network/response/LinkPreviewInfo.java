/*
 * Response bean holding the shared ResponseStatus and a list of LinkPreview entries. Each entry
 * carries an integer id, canonical and plain URL strings, an image, text, title, description, an
 * iframe string and a write date. No URL or date is validated here. The list stays null until
 * setLinkpre assigns it.
 */
package kr.lorrolin.aftercare.common.network.response;

import kr.lorrolin.aftercare.common.network.ResponseStatus;

import java.util.List;

public class LinkPreviewInfo {

    ResponseStatus responseStatus;
    List<LinkPreview> linkpre;

    /**
     * Returns the stored list itself, so changes made by the caller are seen by every other holder
     * of this object.
     */
    public List<LinkPreview> getLinkpre() {
        return linkpre;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setLinkpre(List<LinkPreview> linkpre) {
        this.linkpre = linkpre;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    /**
     * Accessors here use a get_/set_ prefix rather than the getX form used by the other response
     * classes.
     */
    public class LinkPreview {
        /**
         * Defaults to 0 until set_id is called, so 0 cannot tell a missing id from a real one.
         */
        int id;
        String canonicalUrl;
        String image;
        String text;
        String title;
        String description;
        /**
         * The explicit null matches the default every String field gets, so iframe and writeDate
         * start out exactly like title or url.
         */
        String iframe = null;
        String url;
        String writeDate = null;

        public String get_canonicalUrl() {
            return canonicalUrl;
        }

        public String get_description() {
            return description;
        }

        public int get_id() {
            return id;
        }

        public String get_iframe() {
            return iframe;
        }

        public String get_image() {
            return image;
        }

        public String get_text() {
            return text;
        }

        public String get_title() {
            return title;
        }

        public String get_url() {
            return url;
        }

        public String get_writeDate() {
            return writeDate;
        }

        /**
         * Each set_ method only assigns its field and does no trimming or validation, so empty or
         * null text is stored as given.
         */
        public void set_text(String _text) {
            this.text = _text;
        }

        public void set_canonicalUrl(String _canonicalUrl) {
            this.canonicalUrl = _canonicalUrl;
        }

        public void set_description(String _description) {
            this.description = _description;
        }

        public void set_id(int _id) {
            this.id = _id;
        }

        public void set_iframe(String _iframe) {
            this.iframe = _iframe;
        }

        public void set_image(String _image) {
            this.image = _image;
        }

        public void set_title(String _title) {
            this.title = _title;
        }

        public void set_url(String _url) {
            this.url = _url;
        }

        public void set_writeDate(String _writeDate) {
            this.writeDate = _writeDate;
        }
    }
}
