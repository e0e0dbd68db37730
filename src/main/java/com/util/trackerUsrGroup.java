/*
 * Keeps a named, ordered list of tracker objects and builds a list of such groups from a nested
 * JSON document. parser walks data.g_list through the numbered keys g_idx_0 up to g_size, and
 * within each group walks d_list through d_idx_0 up to d_size. It builds a tracker from each entry
 * and drops placeholder entries. After parsing, it copies each kept tracker whose getExpireDay()
 * is at most 30, or whose isExpire() is true, into the caller's list.
 */
package com.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taltarex.contxt;

import java.util.ArrayList;
import java.util.List;

public class trackerUsrGroup {

    public static final String TAG = "trackerUsrGroup";

    private String m_szName;
    private List<tracker> m_aryUsr;

    public String groupName() {
        return m_szName;
    }

    public void groupName(String szName) {
        m_szName = szName;
    }

    /**
     * An index at or past the end returns a new tracker that is not stored in the group. A
     * negative index makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public tracker usr(int nIndex) {
        if (nIndex >= m_aryUsr.size()) {
            return new tracker();
        }
        return m_aryUsr.get(nIndex);
    }

    public int usrSize() {
        return m_aryUsr.size();
    }

    public void add(tracker usr) {
        m_aryUsr.add(usr);
    }

    /**
     * Clears the list in place, so a list obtained from getM_aryUsr or handed to setM_aryUsr is
     * emptied too.
     */
    public void reset() {
        m_szName = "";
        m_aryUsr.clear();
    }
    @Override
    public String toString() {
        // Two trackers named A and B in group g give "{groupName: g, tracker:{A: {...}, B:
        // {...}}}". An empty group prints "null" in place of the entries.
        String strGroup = "{groupName: " + m_szName + ", tracker:{";
        if (m_aryUsr.size() > 0) {
            for (int i = 0; i < m_aryUsr.size() - 1; i++) {
                strGroup += m_aryUsr.get(i).name() + ": {" + m_aryUsr.get(i) + "}, ";
            }
            strGroup += m_aryUsr.get(m_aryUsr.size() - 1).name() + ": {" + m_aryUsr.get(m_aryUsr.size() - 1) + "}";
        } else {
            strGroup += "null";
        }
        strGroup += "}";
        return strGroup;
    }

    /**
     * Keys of the group JSON: data holds g_size and g_list, g_list holds g_idx_N objects, and each
     * of those holds g_name, d_size and d_list with its d_idx_N entries.
     */
    public static final String TGK_KEY_GROUP_DATA = "data";
    public static final String TKG_KEY_GROUP_SIZE = "g_size";
    public static final String TKG_KEY_DEV_SIZE = "d_size";
    public static final String TKG_KEY_GROUP_NAME = "g_name";
    public static final String TKG_KEY_GROUP_LIST = "g_list";
    public static final String TKG_KEY_DEV_LIST = "d_list";
    public static final String TKG_KEY_GROUP_INDEX = "g_idx_";
    public static final String TKG_KEY_DEV_INDEX = "d_idx_";

    public trackerUsrGroup() {
        m_szName = "";
        m_aryUsr = new ArrayList<>();
    }

    /**
     * Returns the live list, so changes made by the caller show up in the group.
     */
    public List<tracker> getM_aryUsr() {
        return m_aryUsr;
    }

    /**
     * Adopts the caller's list without copying it. A null list makes usrSize, add and reset throw.
     */
    public void setM_aryUsr(List<tracker> m_aryUsr) {
        this.m_aryUsr = m_aryUsr;
    }

    /**
     * For example, getGroupIndexKey(2) gives "g_idx_2".
     */
    public static final String getGroupIndexKey(int i) {
        return TKG_KEY_GROUP_INDEX + i;
    }

    public static final String getDevIndexKey(int i) {
        return TKG_KEY_DEV_INDEX + i;
    }

    /**
     * A null str throws NullPointerException at length(), and an empty str returns an empty list.
     * If a JSONException occurs, the groups built before it are still returned and still filtered
     * into list.
     */
    public static final ArrayList<trackerUsrGroup> parser(String str, ArrayList<tracker> list) {
        ArrayList<trackerUsrGroup> ret = new ArrayList<>();
        if (str.length() != 0) {
            try {
                JSONObject jsonObject = JSON.parseObject(str);
                JSONObject jsonData = null;
                int nGroupSize = 0;
                int nDiviceSize = 0;
                JSONObject jsonGroupList = null;
                JSONObject jsonGroup = null;
                if (jsonObject.containsKey(TGK_KEY_GROUP_DATA)) {
                    jsonData = jsonObject.getJSONObject(TGK_KEY_GROUP_DATA);
                }
                if (jsonData != null) {
                    if (jsonData.containsKey(TKG_KEY_GROUP_SIZE)) {
                        nGroupSize = jsonData.getIntValue(TKG_KEY_GROUP_SIZE);
                    }
                    // A missing or zero g_size yields no groups, even when g_list has entries.
                    if (nGroupSize != 0) {
                        if (jsonData.containsKey(TKG_KEY_GROUP_LIST)) {
                            jsonGroupList = jsonData.getJSONObject(TKG_KEY_GROUP_LIST);
                        }
                        if (jsonGroupList != null) {
                            for (int i = 0; i < nGroupSize; i++) {
                                String szGroupKey = getGroupIndexKey(i);
                                // A group without g_name is named after its key, for example
                                // "g_idx_0".
                                String szGroupName = szGroupKey;
                                if (jsonGroupList.containsKey(szGroupKey)) {
                                    jsonGroup = jsonGroupList.getJSONObject(szGroupKey);
                                    if (jsonGroup != null) {
                                        if (jsonGroup.containsKey(TKG_KEY_GROUP_NAME)) {
                                            szGroupName = jsonGroup.getString(TKG_KEY_GROUP_NAME);
                                        }
                                        // Reset for each group, so a group without d_size gets no
                                        // devices instead of reusing the previous group's count.
                                        nDiviceSize = 0;
                                        if (jsonGroup.containsKey(TKG_KEY_DEV_SIZE)) {
                                            nDiviceSize = jsonGroup.getIntValue(TKG_KEY_DEV_SIZE);
                                        }
                                        trackerUsrGroup oneGroup = new trackerUsrGroup();
                                        oneGroup.groupName(szGroupName);
                                        JSONObject jsonDevList = null;
                                        if (jsonGroup.containsKey(TKG_KEY_DEV_LIST)) {
                                            jsonDevList = jsonGroup.getJSONObject(TKG_KEY_DEV_LIST);
                                        }
                                        // A group with no d_list is still returned, with no
                                        // devices. A g_idx key that is missing, or maps to null,
                                        // adds no group at all.
                                        if (jsonDevList == null) {
                                            ret.add(oneGroup);
                                            continue;
                                        } else {
                                            for (int j = 0; j < nDiviceSize; j++) {
                                                String szDevIndex = getDevIndexKey(j);
                                                if (jsonDevList.containsKey(szDevIndex)) {
                                                    JSONObject jsonDev = jsonDevList.getJSONObject(szDevIndex);
                                                    if (jsonDev != null) {
                                                        tracker usr = new tracker(jsonDev);
                                                        // skip placeholder devices (all-zero id or "_empty" name)
                                                        if (!contxt.strIsAllSubStr(usr.did(), "0")
                                                                && !contxt.strIsAllSubStr(usr.name(), "_empty")) {
                                                            oneGroup.add(usr);
                                                        }
                                                    }
                                                }
                                            }
                                            ret.add(oneGroup);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When list is null, this loop adds nothing and only the parsed groups are returned.
        for (trackerUsrGroup singleGroup : ret) {
            for (tracker singleTracker : singleGroup.getM_aryUsr()) {
                if (list != null) {
                    if (singleTracker.getExpireDay() <=30 || singleTracker.isExpire()) {
                        list.add(singleTracker);
                    }
                }
            }
        }
        return ret;
    }

}
