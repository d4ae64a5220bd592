/*
 * Response bean holding the shared ResponseStatus and a list of Chat messages. Each Chat carries
 * message id, sender and receiver ids, send time, payload and read state, all passed through
 * unchanged. The list stays null until setChat assigns one, and getChat returns that same list
 * object.
 */
package kr.lorrolin.aftercare.common.network.response;

import kr.lorrolin.aftercare.common.network.ResponseStatus;

import java.util.List;

public class ChatListInfo {

    ResponseStatus responseStatus;
    List<Chat> chat;

    public List<Chat> getChat() {
        return chat;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setChat(List<Chat> chat) {
        this.chat = chat;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    /**
     * A non-static inner class, so code outside ChatListInfo that builds a Chat with new needs an
     * enclosing instance, as in outer.new Chat().
     */
    public class Chat {
        int msg_id;
        String to_subs_id;
        /**
         * The getter and setter repeat this field's spelling, so renaming it means changing all
         * three together.
         */
        String form_subs_id;
        String send_date;
        String payload;
        /**
         * Kept as a raw string with no conversion to boolean; callers must read its text
         * themselves.
         */
        String read_yn;
        /**
         * Like send_date, this is an unparsed string, and no date format is checked here.
         */
        String read_date;

        public String getForm_subs_id() {
            return form_subs_id;
        }

        public int getMsg_id() {
            return msg_id;
        }

        public String getPayload() {
            return payload;
        }

        public String getRead_date() {
            return read_date;
        }

        public String getRead_yn() {
            return read_yn;
        }

        public String getSend_date() {
            return send_date;
        }

        public String getTo_subs_id() {
            return to_subs_id;
        }

        public void setForm_subs_id(String form_subs_id) {
            this.form_subs_id = form_subs_id;
        }

        public void setMsg_id(int msg_id) {
            this.msg_id = msg_id;
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public void setRead_date(String read_date) {
            this.read_date = read_date;
        }

        public void setRead_yn(String read_yn) {
            this.read_yn = read_yn;
        }

        public void setSend_date(String send_date) {
            this.send_date = send_date;
        }

        public void setTo_subs_id(String to_subs_id) {
            this.to_subs_id = to_subs_id;
        }
    }
}
