package com.fennovel.app.entitys;

/**
 * The signed-in user, parsed with Gson from the login reply's data.userInfo and kept in
 * GlobalData. Numbers sent by the server (orgId, id) are read as text.
 */
public class UserInfo {
    public String id;
    public String loginUser;
    public String userName;
    public String name;
    public String userType;
    public String parentFlag;
    public String companyName;
    /**
     * Text even though the server sends a number, so compare it with equals, not ==.
     */
    public String orgId;
    public String userTel;
    public String email;
    public String headImage;
    public String loginToken;
}
