/*
 * Response bean holding the shared ResponseStatus and a list of Pain entries. Each entry has a
 * code string, an integer value and a date string. The list stays null until setPain assigns one,
 * and getPain returns that same list.
 */
package kr.lorrolin.aftercare.common.network.response;

import kr.lorrolin.aftercare.common.network.ResponseStatus;

import java.util.List;

public class PainLast {

    ResponseStatus responseStatus;
    List<Pain> pain;

    public List<Pain> getPain() {
        return pain;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setPain(List<Pain> pain) {
        this.pain = pain;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    /**
     * Non-static inner class, so instances created from outside need an enclosing PainLast.
     */
    public class Pain {
        String code;
        /**
         * Stored as a raw int with no range check, and it defaults to 0 when never set.
         */
        int value;
        String date;

        public String getCode() {
            return code;
        }

        public String getDate() {
            return date;
        }

        public int getValue() {
            return value;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
