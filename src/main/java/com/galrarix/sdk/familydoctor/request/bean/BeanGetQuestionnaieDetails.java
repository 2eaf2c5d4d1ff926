/*
 * Holds three String values (answer, other_user, publicsh_time) on an RCBean subclass. The getters
 * and setters read and write the public fields directly.
 */
package com.galrarix.sdk.familydoctor.request.bean;

import com.galrarix.lib.base.network.RCBean;

public class BeanGetQuestionnaieDetails extends RCBean {

    public String answer;
    public String other_user;
    /**
     * The time is kept as unparsed text, so any conversion happens outside this class.
     */
    public String publicsh_time;

    public String getAnswer() {
        return answer;
    }

    public String getOther_user() {
        return other_user;
    }

    public String getPublicsh_time() {
        return publicsh_time;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setOther_user(String other_user) {
        this.other_user = other_user;
    }

    public void setPublicsh_time(String publicsh_time) {
        this.publicsh_time = publicsh_time;
    }
}
