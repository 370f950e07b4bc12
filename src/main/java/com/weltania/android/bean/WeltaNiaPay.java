/*
 * Plain holder for one purchase's order, product and role fields; every field is public text and
 * each getter returns it unchanged. The price is kept as text, so a channel must parse it, for
 * example with WeltaNiaChannel.validInt, where bad text gives 0.
 */
package com.weltania.android.bean;

/**
 * A purchase, as the game fills it in. The price is in hundredths.
 */
public class WeltaNiaPay {
    public String productPrice;
    public String orderNum;
    public String productName;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;

    public String getProductPrice() {
        return productPrice;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getProductName() {
        return productName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
