package com.zalderia.health.model;

import java.util.List;

/**
 * The friends of the signed-in user (FRIENDLISTURL); friendName is the friend's phone or account,
 * nickName the remark or the friend's own nickname.
 */
public class FriendListBean {
    public int code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * An int here, while the history responses carry userId as a string.
         */
        public int userId;
        public String devId;
        public String friendName;
        public String nickName;
        public String headImg;
    }
}
