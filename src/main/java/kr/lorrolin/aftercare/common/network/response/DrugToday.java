/*
 * Response bean for a list of drugs: the shared ResponseStatus, one image path string and a list
 * of Drug entries. Each entry holds identifier, name, type code and type name, image, quantity and
 * dosage. The list stays null until setDrug assigns it, and getDrug returns that same list.
 */
package kr.lorrolin.aftercare.common.network.response;

import kr.lorrolin.aftercare.common.network.ResponseStatus;

import java.util.List;

public class DrugToday {

    ResponseStatus responseStatus;
    String imgPath;
    List<Drug> drug;

    public List<Drug> getDrug() {
        return drug;
    }

    public String getImgPath() {
        return imgPath;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setDrug(List<Drug> drug) {
        this.drug = drug;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    /**
     * A separate type from DrugInfo.Drug despite the same simple name: it adds qty and drops
     * effect, caution and side_effect. Imports must therefore name the right outer class, and
     * instances built from outside need an enclosing DrugToday.
     */
    public class Drug {
        String drug_no;
        String drug_nm;
        String drug_type;
        String drug_type_nm;
        String img;
        /**
         * Quantity is held as a String, so no numeric parsing or range check happens here.
         */
        String qty;
        String dosage;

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

        public String getImg() {
            return img;
        }

        public String getQty() {
            return qty;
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

        public void setImg(String img) {
            this.img = img;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }
    }
}
