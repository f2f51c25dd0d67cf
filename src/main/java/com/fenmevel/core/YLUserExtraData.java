/*
 * A mutable holder for a player's role, server, guild and profession data that the game reports,
 * for example through YLAPI.submitExtendData. dataType chooses the event from the TYPE_ constants.
 * toString turns the fields into a JSON string. Getters for gender, role ID, role name, server ID
 * and server name return "" in place of null; the rest return fields as stored.
 */
package com.fenmevel.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:用户数据MODEL类
 */
public class YLUserExtraData{
    /*
     * 上报数据类型，取值为以下常量之一
     */
    public static final int TYPE_SELECT_SERVER = 1;         // 1、选择服务器
    /**
     * Values for dataType. TYPE_SELECT_SERVER is 1 and the list runs in order up to
     * TYPE_TRACK_EVENT at 7.
     */
    public static final int TYPE_CREATE_ROLE = 2;           // 2、创建游戏角色
    public static final int TYPE_ENTER_GAME = 3;            // 3、进入游戏
    public static final int TYPE_LEVEL_UP = 4;              // 4、等级提升
    public static final int TYPE_EXIT_GAME = 5;             // 5、退出游戏或下线
    public static final int TYPE_ROLE_EVENT = 6;            // 6、角色事件
    public static final int TYPE_TRACK_EVENT = 7;            // 7、埋点事件
    /**
     * Stays 0 unless set, and 0 matches none of the TYPE_ constants.
     */
    private int dataType;

    private int professionroleid;// 职业历练等级

    private String professionrolename;// 职业历练等级名称

    private int professionid;//职业id

    private String profession;//职业名称
    private String gender;// 性别

    private String roleID;// 游戏角色ID

    private String roleName; //游戏角色名称

    private long roleCreateTime;// 创建时间

    private int roleLevel;// 游戏角色等级

    private String serverID;// 服务器ID

    private String serverName;//服务器名称

    private String moneyNum;// 当前拥有的游戏币数量

    private String guildId;  //公会/帮派ID
    private String  guildName;  //公会/帮派名称
    private String guildLevel; //公会/帮派等级
    private String guildLeader; //帮派/公会会长
    private long power; //角色战斗力
    /**
     * Explicitly starts at 0, which is also the int default.
     */
    private int vip = 0; //vip等级
    /**
     * type and value form a key/value pair for other role attributes. Neither is written by
     * toString.
     */
    private String type; // 角色其他属性 key
    private String value; // 角色其他属性  value
    private int guildroleid;  //公会职位id
    private String guildrolename;  //公会职位名称
    /**
     * Custom tracking name, read only through getTrackname. toString leaves it out.
     */
    private String trackname;  //自定义埋点名称

    public YLUserExtraData() { }

    @Override
    public String toString() {
        // Writes 21 keys, reading the fields directly rather than through the getters. Android's
        // org.json removes a key when put is given a null value, so a null string field is left
        // out of the JSON, while its getter may return "". type, value and trackname are never
        // written.
        JSONObject object = new JSONObject();
        try {
            object.put("dataType",dataType);
            object.put("roleID",roleID);
            object.put("roleName",roleName);
            object.put("roleLevel",roleLevel);
            object.put("roleCreateTime",roleCreateTime);
            object.put("serverID",serverID);
            object.put("serverName",serverName);
            object.put("moneyNum",moneyNum);
            object.put("guildId",guildId);
            object.put("guildName",guildName);
            object.put("guildLevel",guildLevel);
            object.put("guildLeader",guildLeader);
            object.put("professionid", professionid);
            object.put("profession",  profession);
            object.put("gender", gender);
            object.put("professionroleid", professionroleid);
            object.put("professionrolename", professionrolename);
            object.put("power", power);
            object.put("vip", vip);
            object.put("guildroleid",guildroleid);
            object.put("guildrolename",guildrolename);

        } catch (JSONException e) {
            // A JSONException from any put aborts the whole string as an unchecked
            // RuntimeException, not a partial JSON.
            throw new RuntimeException(e);
        }
        return object.toString();
    }

    public int getDataType() {
        return dataType;
    }

    public String getGender() {
        // Null becomes "". roleID, roleName, serverID and serverName below follow the same rule;
        // guild, profession and money getters return null as stored.
        return gender == null ? "" : gender;
    }

    public String getGuildId() {
        return guildId;
    }

    public String getGuildLeader() {
        return guildLeader;
    }

    public String getGuildLevel() {
        return guildLevel;
    }

    public String getGuildName() {
        return guildName;
    }

    public int getGuildroleid() {
        return guildroleid;
    }

    public String getGuildrolename() {
        return guildrolename;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public long getPower() {
        return power;
    }

    public String getProfession() {
        return profession;
    }

    public int getProfessionid() {
        return professionid;
    }

    public int getProfessionroleid() {
        return professionroleid;
    }

    public String getProfessionrolename() {
        return professionrolename;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getRoleID() {
        // An unset role ID comes back as "", so callers can concatenate or compare without a null
        // check.
        return roleID == null ? "" : roleID;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName == null ? "" : roleName;
    }

    public String getServerID() {
        // Same null-to-empty rule as getRoleID, applied to the server ID.
        return serverID == null ? "" : serverID;
    }

    public String getServerName() {
        return serverName == null ? "" : serverName;
    }

    public String getTrackname() {
        return trackname;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getVip() {
        return vip;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildroleid(int guildroleid) {
        this.guildroleid = guildroleid;
    }

    public void setGuildrolename(String guildrolename) {
        this.guildrolename = guildrolename;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public void setProfessionroleid(int professionroleid) {
        this.professionroleid = professionroleid;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        // Stored exactly as given. No unit or range is checked here.
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setTrackname(String trackname) {
        this.trackname = trackname;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVip(int vip) {
        // Any int is accepted, and the value goes into toString under the key "vip".
        this.vip = vip;
    }
}
