/*
 * Consult item with type code 6 whose whole payload is the public content string.
 */
package com.galrarix.sdk.familydoctor.app.model;

public final class RecordSix extends ConsultItem {
    public String content;

    public RecordSix() {
        super(6);
    }

    private String getContent() {
        return this.content;
    }

    private void setContent(String str) {
        this.content = str;
    }
}
