/*
 * Response bean for a single drug lookup: the shared ResponseStatus, an image path string and one
 * Drug. Drug is an inner class holding identifier, name, type code and type name, image, and
 * free-text effect, caution, dosage and side-effect strings. Nothing is validated or combined, and
 * drug stays null until setDrug assigns it.
 */
package kr.lorrolin.aftercare.common.network.response;

import kr.lorrolin.aftercare.common.network.ResponseStatus;

public class DrugInfo {

    ResponseStatus responseStatus;
    /**
     * Stored on the outer response, separate from each Drug's img field; this class never joins
     * the two into one path.
     */
    String imgPath;
    Drug drug;

    public Drug getDrug() {
        return drug;
    }

    public String getImgPath() {
        return imgPath;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setDrug(Drug drug) {
        this.drug = drug;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    /**
     * Non-static inner class, so building one with new from outside needs an enclosing DrugInfo
     * (outer.new Drug()). Its simple name matches DrugToday.Drug, but the two are unrelated types.
     */
    public class Drug {
        /**
         * The drug number is a String, not a numeric type, so any leading zeros or non-digit
         * characters are kept.
         */
        String drug_no;
        String drug_nm;
        String drug_type;
        String drug_type_nm;
        String img;
        String effect;
        String caution;
        String dosage;
        /**
         * Like effect, caution and dosage, this is plain text passed through unchanged.
         */
        String side_effect;

        public String getCaution() {
            return caution;
        }

        public String getDosage() {
            return dosage;
        }

        public String getDrug_nm() {
            return drug_nm;
        }

        public String getDrug_no() {
            return drug_no;
        }

        public String getDrug_type() {
            return drug_type;
        }

        public String getDrug_type_nm() {
            return drug_type_nm;
        }

        public String getEffect() {
            return effect;
        }

        public String getImg() {
            return img;
        }

        public String getSide_effect() {
            return side_effect;
        }

        public void setCaution(String caution) {
            this.caution = caution;
        }

        public void setDosage(String dosage) {
            this.dosage = dosage;
        }

        public void setDrug_nm(String drug_nm) {
            this.drug_nm = drug_nm;
        }

        public void setDrug_no(String drug_no) {
            this.drug_no = drug_no;
        }

        public void setDrug_type(String drug_type) {
            this.drug_type = drug_type;
        }

        public void setDrug_type_nm(String drug_type_nm) {
            this.drug_type_nm = drug_type_nm;
        }

        public void setEffect(String effect) {
            this.effect = effect;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setSide_effect(String side_effect) {
            this.side_effect = side_effect;
        }
    }
}
