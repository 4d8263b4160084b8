/*
 * Decides by nickname who counts as a super admin and who may open the admin panel; a test-server
 * host grants the panel to everyone.
 */
package com.belvofen.pzocore.utils

import com.belvofen.pzoresources.config.TestServerConfig

/** Системные ники с полными правами и GM-панелью. */
object SuperAdminNames {
    @JvmStatic
    fun isSuperAdminName(name: String): Boolean {
        val n = name.trim()
        if (n.isEmpty()) return false
        if (n.equals("Admin", ignoreCase = true)) return true
        if (n.equals("Ольха", ignoreCase = true)) return true
        if (n.equals("Alder", ignoreCase = true)) return true
        if (n.equals("ZxFoo", ignoreCase = true)) return true
        // Also accepts the previous name with underscores inserted anywhere.
        if (n.replace("_", "").equals("zxfoo", ignoreCase = true)) return true
        return false
    }

    @JvmStatic
    fun canOpenAdminPanel(name: String, serverHost: String = ""): Boolean {
        if (TestServerConfig.isTestServerHost(serverHost)) return true
        // Unlike isSuperAdminName, this check does not trim the name.
        return isSuperAdminName(name) || name.equals("Birch", ignoreCase = true)
    }
}
