/*
 * Consult item with type code 3 that carries five text fields: title, code, status, note and
 * remark.
 */
package com.galrarix.sdk.familydoctor.app.model;

public final class RecordThree extends ConsultItem {
    public String code;
    public String note;
    public String remark;
    public String status;
    public String title;

    public RecordThree() {
        // Passes type code 3 to ConsultItem; the accessors below are private, so other classes
        // read and write the public fields directly.
        super(3);
    }

    private String getTitle() {
        return this.title;
    }

    private void setTitle(String str) {
        this.title = str;
    }

    private String getCode() {
        return this.code;
    }

    private void setCode(String str) {
        this.code = str;
    }

    private String getStatus() {
        return this.status;
    }

    private void setStatus(String str) {
        this.status = str;
    }

    private String getNote() {
        return this.note;
    }

    private void setNote(String str) {
        this.note = str;
    }

    private String getRemark() {
        return this.remark;
    }

    private void setRemark(String str) {
        this.remark = str;
    }
}
