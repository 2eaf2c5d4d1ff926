/*
 * Read-only details of one family group: its name, its creator, a QR code image and the member
 * list. Nested MembersBean records hold each member's user id, nickname and avatar, and everything
 * is exposed through getters only.
 */
package com.obdetra.health.model;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭群详情（getFamilyGroupDetail 的 data）
 */
public class FamilyGroupDetailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /** 创建者id：与当前用户id按值比较，并以 getLongExtra("creatorId") 读取 */
    private long creatorId;
    private String creatorNickname;
    private String creatorHeadImg;
    /** 群二维码图片地址 */
    private String qrCode;
    /**
     * Left null when the data carries no members; no empty list is substituted.
     */
    private List<MembersBean> members;

    public String getName() {
        return name;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getCreatorNickname() {
        return creatorNickname;
    }

    public String getCreatorHeadImg() {
        return creatorHeadImg;
    }

    public String getQrCode() {
        return qrCode;
    }

    public List<MembersBean> getMembers() {
        return members;
    }

    /**
     * 群成员
     */
    public static class MembersBean implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A primitive long, so a missing value reads as 0, not null.
         */
        private long userId;
        private String nickname;
        private String headImg;

        public long getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadImg() {
            return headImg;
        }
    }
}
