/*
 * Holds a versioned list of ad entries plus a user info string, and picks out the entries for a
 * given placement. getAdList and getBeans both tolerate an unset list, so callers get an empty
 * list rather than null.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ADListBean implements Serializable {

    private String userInfo;
    private long version;
    private List<ADbean> adList;

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * When no list has been set, a new empty list is returned each time and is not stored, so
     * items added to it are not kept.
     */
    public List<ADbean> getAdList() {
        if (adList == null) {
            return new ArrayList<>();
        }
        return adList;
    }

    public void setAdList(List<ADbean> adList) {
        this.adList = adList;
    }

    /**
     * Builds a new list in original order holding only the entries whose getPosition() equals the
     * argument; it is empty if none match or no list is set.
     */
    public ArrayList<ADbean> getBeans(int position){
        ArrayList<ADbean> list=new ArrayList<>();
        if(adList==null)return list;
        for (ADbean bean:adList) {
            if(bean.getPosition()==position){
                list.add(bean);
            }
        }
        return list;
    }
}
