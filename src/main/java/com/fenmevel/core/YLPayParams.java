/*
 * Mutable holder that the game fills through setters and getPayOrder reads back, field by field,
 * into the pay/order request. Unset ints stay 0 and unset strings stay null.
 */
package com.fenmevel.core;

/**
 * 描述:支付参数MODEL类，由游戏填写后传给 YLAPI.pay
 */
public class YLPayParams {

    /**
     * For example, 600 means 6.00 yuan, which is what GameActivity's 6 yuan button sends.
     */
    private int price;              // 金额，单位:分
    private String productId;       // 商品ID
    private String productName;     // 商品名称
    private String productDesc;     // 商品描述
    private String roleId;          // 游戏角色ID
    private String roleName;        // 游戏角色名称
    private int roleLevel;          // 游戏角色等级
    private String serverId;        // 服务器ID
    private String serverName;      // 服务器名称
    /**
     * Sent to the server as cp_order_id.
     */
    private String orderID;         // 游戏自己的订单号
    /**
     * Sent to the server under the extension key.
     */
    private String extension;       // 透传参数，原样回传给游戏服务器

    public YLPayParams() { }

    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
}
