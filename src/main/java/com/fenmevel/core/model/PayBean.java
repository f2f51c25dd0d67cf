/*
 * Serializable payment order. Identifiers, amount, timestamps and request details sit at the top
 * level, and a ChannelData object holds the parameters that different payment providers need.
 * Values are read-only through getters. The one piece of logic is getChannel_data, which supplies
 * an empty ChannelData when none was stored, so callers can read its fields without a null check.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

public class PayBean implements Serializable {


    /**
     * Pins the serialized version; changing it breaks reading instances that were serialized under
     * the old value.
     */
    private static final long serialVersionUID = 4830935099751061666L;

    private int id;
    private String uid;
    private String pkgbnd;
    /**
     * The amount is kept as a String, and nothing here parses it.
     */
    private String money;
    private String out_trade_no;
    private String dtorid;
    private long instime;
    private long updtime;
    private String ip;
    private String referer;
    private String qzfUrl;

    /**
     * Never returns null, but the substitute is not stored: while the field is null, each call
     * yields a new empty ChannelData whose getters return null or 0.
     */
    public ChannelData getChannel_data() {
        return channel_data == null ? new ChannelData() : channel_data;
    }

    private ChannelData channel_data;
    private int pay_status;
    private String versioncode;

    public String getDtorid() {
        return dtorid;
    }

    public int getId() {
        return id;
    }

    public long getInstime() {
        return instime;
    }

    public String getIp() {
        return ip;
    }

    public String getMoney() {
        return money;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public int getPay_status() {
        return pay_status;
    }

    public String getPkgbnd() {
        return pkgbnd;
    }

    public String getQzfUrl() {
        return qzfUrl;
    }

    public String getReferer() {
        return referer;
    }

    public String getUid() {
        return uid;
    }

    public long getUpdtime() {
        return updtime;
    }

    public String getVersioncode() {
        return versioncode;
    }


    /**
     * Inner, non-static class, so new ChannelData() in getChannel_data takes this PayBean as its
     * enclosing instance, and serializing a ChannelData also serializes that PayBean.
     */
    public class ChannelData implements Serializable {

        private String accountId;
        private String cpOrderId;
        private String amount;
        /**
         * product_id and productId are separate fields, as are product_name and productName,
         * notify_url and notifyUrl, and sign_type and signType; each getter returns only its own
         * field, so reading the other spelling gives null.
         */
        private String product_id;
        private String vivoSignature;
        private long create_time;
        private String token;
        private String callback_url;
        private String productId;
        private String productName;
        private String productDesc;
        private String notifyUrl;
        /**
         * orderAmount and total_price are ints and create_time is a long, while amount, money and
         * buy_amount are Strings.
         */
        private int orderAmount;
        private int number;
        private String cpOrderNumber;
        private String pay_type;
        private String data_timestamp;
        private String out_trade_no;
        private String money;
        private String sdk_param;
        private String user_info;
        private String product_des;
        private String product_body;
        private String buy_amount;
        private String notify_url;
        private String product_subject;
        private String product_per_price;
        private String attach;
        private String appId;
        private String product_unit;
        private String product_name;
        private String game_money;
        private String sign;
        private String sign_type;
        private String signType;
        private int total_price;
        private String cp_order_sign;
        private String url_params;

        public String getAccountId() {
            return accountId;
        }

        public String getAmount() {
            return amount;
        }

        public String getAppId() {
            return appId;
        }

        public String getAttach() {
            return attach;
        }

        public String getBuy_amount() {
            return buy_amount;
        }

        public String getCallback_url() {
            return callback_url;
        }

        public String getCpOrderId() {
            return cpOrderId;
        }

        public String getCpOrderNumber() {
            return cpOrderNumber;
        }

        public String getCp_order_sign() {
            return cp_order_sign;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getData_timestamp() {
            return data_timestamp;
        }

        public String getGame_money() {
            return game_money;
        }

        public String getMoney() {
            return money;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public int getNumber() {
            return number;
        }

        public int getOrderAmount() {
            return orderAmount;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getProduct_body() {
            return product_body;
        }

        public String getProduct_des() {
            return product_des;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_per_price() {
            return product_per_price;
        }

        public String getProduct_subject() {
            return product_subject;
        }

        public String getProduct_unit() {
            return product_unit;
        }

        /**
         * Reads the sdk_param field, although the getter's name does not match that field name.
         */
        public String getSdkParam() {
            return sdk_param;
        }

        public String getSign() {
            return sign;
        }

        public String getSignType() {
            return signType;
        }

        public String getSign_type() {
            return sign_type;
        }

        public String getToken() {
            return token;
        }

        public int getTotal_price() {
            return total_price;
        }

        public String getUrl_params() {
            return url_params;
        }

        public String getUser_info() {
            return user_info;
        }

        public String getVivoSignature() {
            return vivoSignature;
        }

    }
}
