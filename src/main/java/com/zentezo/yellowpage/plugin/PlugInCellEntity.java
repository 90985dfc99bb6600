/*
 * Mutable record for one quick-service plugin tile, read and written through plain getters and
 * setters. The panel compares id with PlugInsManager.LOCAL_PLUG_IN_ID_ADD to single out the add
 * tile. flag and notice are compared as text rather than as booleans, and icon holds Base64 image
 * data that PlugInScrollAdapter decodes.
 */
package com.zentezo.yellowpage.plugin;

/**
 * 快捷服务插件：编号、名称、图标（编码后的字符串与网络地址）、跳转地址、显示标志 on/off、
 * 通知标志、排列顺序、描述、类型与对应的服务编号
 */
public class PlugInCellEntity {

    private int id;
    private String name;
    /**
     * Base64-encoded image bytes; when null, the adapter does not set an icon on the cell.
     */
    private String icon;
    private String iconUrl;
    private String url;
    /**
     * The panel writes "off" here when a plugin's delete mark is tapped, then saves the entity
     * through PlugInsManager.
     */
    private String flag;
    /**
     * Only the exact text "on" shows the notice mark; null or any other value hides it.
     */
    private String notice;
    private String detail;
    private String serviceId;
    private int orderId;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
