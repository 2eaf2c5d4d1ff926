/*
 * Read-only family group with its id, name and member list. Nested Member records hold each
 * member's id, nickname and avatar.
 */
package com.obdetra.health.model;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭群及其成员（getFamilyGroupAndMember 返回的一项）
 */
public class FamilyGroupAndMemberModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 群id：AddFamilyMember 以 getIntExtra("fsid") 读取，故为 int */
    private int id;
    private String name;
    /**
     * Not initialized, so it is null when the data had no members.
     */
    private List<Member> members;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Member> getMembers() {
        return members;
    }

    /**
     * 群成员
     */
    public static class Member implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Named id here, whereas FamilyGroupDetailModel.MembersBean calls the same kind of value
         * userId.
         */
        private long id;
        private String nickname;
        private String headImg;

        public long getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadImg() {
            return headImg;
        }
    }
}
