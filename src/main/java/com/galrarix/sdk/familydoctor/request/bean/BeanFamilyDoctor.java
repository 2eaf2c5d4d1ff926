/*
 * Carries department_id, doctor_id, org_id and pn as public String fields of an RCBean subclass.
 * Each getter returns its field as stored, and each setter stores the value it is given.
 */
package com.galrarix.sdk.familydoctor.request.bean;

import com.galrarix.lib.base.network.RCBean;

public class BeanFamilyDoctor extends RCBean {

    public String department_id;
    public String doctor_id;
    public String org_id;
    public String pn;

    public String getDepartment_id() {
        return department_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public String getOrg_id() {
        return org_id;
    }

    public String getPn() {
        return pn;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    /**
     * No setter checks its input, so null or empty values are kept as given.
     */
    public void setPn(String pn) {
        this.pn = pn;
    }
}
