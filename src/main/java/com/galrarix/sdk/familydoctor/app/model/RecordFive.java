/*
 * Consult item with type code 5 whose whole payload is the public content string.
 */
package com.galrarix.sdk.familydoctor.app.model;

public final class RecordFive extends ConsultItem {
    public String content;

    public RecordFive() {
        super(5);
    }

    private String getContent() {
        return this.content;
    }

    private void setContent(String str) {
        this.content = str;
    }
}
