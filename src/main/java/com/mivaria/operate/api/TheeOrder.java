/*
 * Collects the order's form fields in a map that TheeOperate.recharge merges into its request. The
 * constructor sets amount, order number and product name, and the chained setters add server and
 * role fields. Setting a key again replaces its value.
 */
package com.mivaria.operate.api;

import java.util.HashMap;

/**
 * An order as it is posted to the platform.
 */
public class TheeOrder {
    final HashMap<String, String> fields = new HashMap<>();

    /**
     * String.valueOf formats the double, so an amount of 600 is sent as "600.0".
     */
    public TheeOrder(double amount, String orderNum, String productName) {
        fields.put("amount", String.valueOf(amount));
        fields.put("order_num", orderNum);
        fields.put("product_name", productName);
    }

    public TheeOrder serverId(String value) {
        fields.put("server_id", value);
        return this;
    }

    public TheeOrder serverName(String value) {
        fields.put("server_name", value);
        return this;
    }

    public TheeOrder roleId(String value) {
        fields.put("role_id", value);
        return this;
    }

    public TheeOrder roleName(String value) {
        fields.put("role_name", value);
        return this;
    }

    public TheeOrder roleLevel(String value) {
        fields.put("role_level", value);
        return this;
    }
}
