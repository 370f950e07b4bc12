/*
 * Plain holder for the role's server, identity, level, power, balance and party, all kept as
 * public text that the getters return unchanged. Numeric fields such as level need parsing; for
 * example, validInt turns " 12 " into 12 and bad text into 0.
 */
package com.weltania.android.bean;

/**
 * The game role, as the game fills it in.
 */
public class WeltaNiaRole {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String rolePower;
    public String balance;
    public String partyId;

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

    public String getRolePower() {
        return rolePower;
    }

    public String getBalance() {
        return balance;
    }

    public String getPartyId() {
        return partyId;
    }
}
