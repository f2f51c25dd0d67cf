/*
 * Serializable package configuration: top-level flags, texts and URLs, plus nested objects for
 * domains, notices, forced updates, ad units, sharing and each media channel. All nested types
 * except Official are inner classes, so each instance belongs to an enclosing PackageDetailBean
 * and is serialized together with it. Values are read through getters, and only some nested types
 * add setters. Domain is the one place that substitutes defaults, returning BaseService domains
 * for blank fields.
 */
package com.fenmevel.core.model;

import com.fenmevel.core.service.BaseService;

import java.io.Serializable;

public class PackageDetailBean implements Serializable {

    /**
     * Pins the serialized form's version; changing it makes previously serialized instances fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5738056248099073078L;

    private Domain domain;
    private int status;
    /**
     * These flags, like show_cancel, start at 1 rather than 0, so an instance keeps 1 unless the
     * value is overwritten.
     */
    private int allow_simulate = 1;
    private int allow_acc_reg = 1;
    private int allow_acc_login = 1;
    private String privacy;
    private String protocol;
    private String h5entry;
    private String name;
    private String url;
    private int gameid;
    private String csturl;
    private String logurl;
    private int id;
    private int chid;
    private String fst_reg_type;
    private String onlinetime;
    private ForceUpdate force_update;
    private int sort;
    private Notice notice;
    private QZF qzf;
    private CSJ csj;
    private YLH ylh;
    private Share share;
    private int show_cancel=1;
    private int show_voucher;
    private String show_service;
    private String show_unbind;
    private int authtype;
    private Jrtt jrtt;
    private Baidu baidu;
    /**
     * The field is named ks while its getter is getKuaishou, so any mapping by field name must use
     * ks.
     */
    private Kuaishou ks;
    private Gdt gdt;
    private Yinli yinli;
    /**
     * Stored as douyinweb but read through getDouYinWeb.
     */
    private DouyinWeb douyinweb;
    /**
     * Both login switches start at 0 explicitly, the same value an int field would have anyway.
     */
    private int allow_douyinweb_login = 0;
    private WeChat wechatapp;
    private int allow_wechat_login = 0;
    private Uc uc;
    private int os;
    private String pkgbnd;

    public int getAllow_acc_login() {
        return allow_acc_login;
    }

    public int getAllow_acc_reg() {
        return allow_acc_reg;
    }

    public int getAllow_douyinweb_login() {
        return allow_douyinweb_login;
    }

    public int getAllow_simulate() {
        return allow_simulate;
    }

    public int getAllow_wechat_login() {
        return allow_wechat_login;
    }

    public int getAuthtype() {
        return authtype;
    }

    public Baidu getBaidu() {
        return baidu;
    }

    public int getChid() {
        return chid;
    }

    public CSJ getCsj() {
        return csj;
    }

    public String getCsturl() {
        return csturl;
    }

    public Domain getDomain() {
        return domain;
    }

    public DouyinWeb getDouYinWeb() {
        return douyinweb;
    }

    public ForceUpdate getForce_update() {
        return force_update;
    }

    public String getFst_reg_type() {
        return fst_reg_type;
    }

    public int getGameid() {
        return gameid;
    }

    public Gdt getGdt() {
        return gdt;
    }

    public String getH5entry() {
        return h5entry;
    }

    public int getId() {
        return id;
    }

    public Jrtt getJrtt() {
        return jrtt;
    }

    public Kuaishou getKuaishou() {
        return ks;
    }

    public String getLogurl() {
        return logurl;
    }

    public String getName() {
        return name;
    }

    public Notice getNotice() {
        return notice;
    }

    public String getOnlinetime() {
        return onlinetime;
    }

    public int getOs() {
        return os;
    }

    public String getPkgbnd() {
        return pkgbnd;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getProtocol() {
        return protocol;
    }

    public QZF getQzf() {
        return qzf;
    }

    public Share getShare() {
        return share;
    }

    public int getShow_cancel() {
        return show_cancel;
    }

    public String getShow_service() {
        return show_service;
    }

    public String getShow_unbind() {
        return show_unbind;
    }

    public int getShow_voucher() {
        return show_voucher;
    }

    public int getSort() {
        return sort;
    }

    public int getStatus() {
        return status;
    }

    public Uc getUc() {
        return uc;
    }

    public String getUrl() {
        return url;
    }

    public WeChat getWechatapp() {
        return wechatapp;
    }

    public Yinli getYinli() {
        return yinli;
    }

    public YLH getYlh() {
        return ylh;
    }

    /**
     * Share and QZF are package-private, so code outside this package can call getShare and getQzf
     * but cannot name their result types.
     */
    class Share implements Serializable {
        private String img;
        private String type;
        private String url;

        public String getImg() {
            return img;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }


    }

    /**
     * Each getter returns BaseService's PAY_DOMAIN, REPORT_DOMAIN or SDK_DOMAIN when the stored
     * value is null or empty; a whitespace-only value is not empty and is returned as it is.
     */
    public class Domain implements Serializable {
        private String pay;
        private String sdk;
        private String report;

        public String getPay() {
            if (pay == null || pay.isEmpty()) {
                return BaseService.PAY_DOMAIN;
            } else {
                return this.pay;
            }

        }

        public String getReport() {
            if (report == null || report.isEmpty()) {
                return BaseService.REPORT_DOMAIN;
            } else {
                return this.report;
            }

        }

        public String getSdk() {
            if (sdk == null || sdk.isEmpty()) {
                return BaseService.SDK_DOMAIN;
            } else {
                return this.sdk;
            }
        }

    }

    /**
     * Unlike most nested types, CSJ and YLH have setters, so their ids can be replaced after
     * loading.
     */
    public class CSJ implements Serializable {

        private String appid;
        private String reward_video_id;

        public String getAppid() {
            return appid;
        }

        public String getReward_video_id() {
            return reward_video_id;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setReward_video_id(String reward_video_id) {
            this.reward_video_id = reward_video_id;
        }
    }

    public class YLH implements Serializable {

        private String appid;
        private String appkey;
        private String reward_video_id;

        public String getAppid() {
            return appid;
        }

        public String getAppkey() {
            return appkey;
        }

        public String getReward_video_id() {
            return reward_video_id;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public void setReward_video_id(String reward_video_id) {
            this.reward_video_id = reward_video_id;
        }
    }

    /**
     * Carries its own status, separate from the package-level status field.
     */
    public class ForceUpdate implements Serializable {
        private String insdesc;
        private String insname;
        private String insurl;
        private int status;

        public String getInsdesc() {
            return insdesc;
        }

        public String getInsname() {
            return insname;
        }

        public String getInsurl() {
            return insurl;
        }

        public int getStatus() {
            return status;
        }
    }

    class QZF implements Serializable {
        private String condition;
        private int enable;
        private String pf;
        private int pmid_1;

        public String getCondition() {
            return condition;
        }

        public int getEnable() {
            return enable;
        }

        public String getPf() {
            return pf;
        }

        public int getPmid_1() {
            return pmid_1;
        }
    }

    public class Notice implements Serializable {
        private String begintime;
        private String endtime;
        private int enable;
        private String content;
        private String title;
        private int nologin;
        private String notice_weburl;
        /**
         * show_type starts as "native" and keeps it unless overwritten; the other Notice fields
         * start null or 0.
         */
        private String show_type = "native";


        public String getBegintime() {
            return begintime;
        }

        public String getContent() {
            return content;
        }

        public int getEnable() {
            return enable;
        }

        public String getEndtime() {
            return endtime;
        }

        public int getNologin() {
            return nologin;
        }

        public String getNotice_weburl() {
            return notice_weburl;
        }

        public String getShow_type() {
            return show_type;
        }

        public String getTitle() {
            return title;
        }

    }


    /**
     * The only static nested type, so it can be created without a PackageDetailBean; no field of
     * the outer class uses it.
     */
    public static class Official extends BaseMedia {


    }

    //头条
    public class Jrtt extends BaseMedia {


    }

    //百度
    public class Baidu extends BaseMedia {


    }

    //广点通
    public class Gdt extends BaseMedia {


    }

    //快手
    public class Kuaishou extends BaseMedia {

    }

    public class Uc extends BaseMedia {


    }

    /**
     * Adds an appid, with a getter only, to the inherited report settings.
     */
    public class DouyinWeb extends BaseMedia {

        private String appid;

        public String getAppid() {
            return appid;
        }

    }

    /**
     * debug and yanlian are stored as ints and exposed as booleans: only the value 1 reads as
     * true, so 2 or -1 read as false.
     */
    public class Yinli extends BaseMedia {
        private String access_token;
        private int debug;
        private int yanlian;

        public String getAccess_token() {
            return access_token;
        }

        public boolean isDebug() {
            return debug == 1;
        }

        public boolean isYanlian() {
            return yanlian == 1;
        }


        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }
    }

    /**
     * appsecret can be read but has no setter, while appid has both.
     */
    public class WeChat extends BaseMedia {
        private String appid;
        private String appsecret;

        public String getAppid() {
            return appid;
        }

        public String getAppsecret() {
            return appsecret;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }
    }

}
