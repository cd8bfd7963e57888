package com.zalderia.health.model;

import java.util.List;

/**
 * The users who asked to be friends with the signed-in user (FRIENDAPPLYLISTURL), each shown as
 * in the friend list.
 */
public class FriendBean {
    public int code;
    public String message;
    public List<DataBean> data;

    /**
     * Adds no fields, so an applicant can be shown with the friend-list code.
     */
    public static class DataBean extends FriendListBean.DataBean {
    }
}
