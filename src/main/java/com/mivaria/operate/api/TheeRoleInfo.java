/*
 * Collects role fields by form key in a map that TheeOperate.sendRoleInfo merges into its request.
 * Only the keys that were set are sent, and setting one again replaces its value.
 */
package com.mivaria.operate.api;

import java.util.HashMap;

/**
 * The game role as it is posted to the platform.
 */
public class TheeRoleInfo {
    /**
     * Package-private so TheeOperate reads it directly.
     */
    final HashMap<String, String> fields = new HashMap<>();

    public void setServerId(String value) {
        fields.put("server_id", value);
    }

    public void setServerName(String value) {
        fields.put("server_name", value);
    }

    public void setRoleId(String value) {
        fields.put("role_id", value);
    }

    public void setRoleName(String value) {
        fields.put("role_name", value);
    }

    public void setRoleLevel(String value) {
        fields.put("role_level", value);
    }

    public void setRoleCE(String value) {
        fields.put("role_ce", value);
    }

    public void setRoleStage(String value) {
        fields.put("role_stage", value);
    }

    public void setRoleRechargeAmount(String value) {
        fields.put("role_recharge_amount", value);
    }

    public void setRoleGuild(String value) {
        fields.put("role_guild", value);
    }
}
