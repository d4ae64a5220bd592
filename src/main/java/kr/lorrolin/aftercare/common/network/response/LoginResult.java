/*
 * Response bean returned after login: the shared ResponseStatus, a user key string, an integer
 * consent flag and a Patient profile. Patient holds name, number, type, birthday, height and
 * weight, gender, hospital, area, department, doctor and disease codes and names. Several fields
 * have two accessor names that read or write the same field.
 */
package kr.lorrolin.aftercare.common.network.response;

import kr.lorrolin.aftercare.common.network.ResponseStatus;

public class LoginResult {
    ResponseStatus responseStatus;
    /**
     * A plain String with no format check; it stays null if the response omitted it.
     */
    String userkey;
    Patient patient;
    /**
     * An int, so it reads 0 both when the server sent 0 and when the value never arrived.
     */
    int consent;

    public int getConsent() {
        return consent;
    }

    public Patient getPatient() {
        return patient;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public String getUserkey() {
        return userkey;
    }

    public void setConsent(int consent) {
        this.consent = consent;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setUserkey(String userkey) {
        this.userkey = userkey;
    }

    /**
     * Non-static inner class, so code outside LoginResult that creates one with new needs an
     * enclosing instance.
     */
    public class Patient {
        String user_nm;
        String user_no;
        String user_type;
        String birthday;
        /**
         * Height and weight are float and default to 0.0f, so a missing measurement looks the same
         * as a zero one.
         */
        float height;
        float weight;
        String gender;
        String hospital_cd;
        String area_cd;
        String dept_nm;
        String doctor_nm;
        String disease_cd;
        String area_nm;

        public String getArea_cd() {
            return area_cd;
        }

        public String getArea_nm() {
            return area_nm;
        }

        public String getBirthday() {
            return birthday;
        }

        /**
         * Reads dept_nm under a camel-case name. getUserName, getUserNumber, getDoctorName and
         * getHospitalCD do the same for their fields.
         */
        public String getDeptName() {
            return dept_nm;
        }

        /**
         * getDiseaseCD and getDisease_cd both return disease_cd, and getType and getUser_type both
         * return user_type, so either name gives the same value.
         */
        public String getDiseaseCD() {
            return disease_cd;
        }

        public String getDisease_cd() {
            return disease_cd;
        }

        public String getDoctorName() {
            return doctor_nm;
        }

        public String getGender() {
            return gender;
        }

        public float getHeight() {
            return height;
        }

        public String getHospitalCD() {
            return hospital_cd;
        }

        public String getType() {
            return user_type;
        }

        public String getUserName() {
            return user_nm;
        }

        public String getUserNumber() {
            return user_no;
        }

        public String getUser_type() {
            return user_type;
        }

        public float getWeight() {
            return weight;
        }

        public void setArea_cd(String area_cd) {
            this.area_cd = area_cd;
        }

        public void setArea_nm(String area_nm) {
            this.area_nm = area_nm;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setDeptName(String dept_nm) {
            this.dept_nm = dept_nm;
        }

        /**
         * setDiseaseCD and setDisease_cd write the same field, as do setType and setUser_type, so
         * the later call wins. For example, setDiseaseCD("A") then setDisease_cd("B") leaves "B".
         */
        public void setDiseaseCD(String disease_cd) {
            this.disease_cd = disease_cd;
        }

        public void setDisease_cd(String disease_cd) {
            this.disease_cd = disease_cd;
        }

        public void setDoctorName(String doctor_nm) {
            this.doctor_nm = doctor_nm;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setHospitalCD(String hospital_cd) {
            this.hospital_cd = hospital_cd;
        }

        public void setType(String user_type) {
            this.user_type = user_type;
        }

        public void setUserName(String user_nm) {
            this.user_nm = user_nm;
        }

        public void setUserNumber(String user_no) {
            this.user_no = user_no;
        }

        public void setUser_type(String user_type) {
            this.user_type = user_type;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }
    }
}
