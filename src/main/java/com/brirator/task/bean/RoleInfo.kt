/*
 * Holds the role data that LySDKManager passes to AccountServer's role reports. Builder fills the
 * fields in any order, and unset ones stay empty or zero. build() hands out a copy, so later
 * builder calls do not change it.
 */
package com.brirator.task.bean

/**
 * The game role that the SDK reports.
 */
data class RoleInfo(
    var serverId: String = "",
    var serverName: String = "",
    var platformUId: String = "",
    var roleId: String = "",
    var roleName: String = "",
    var roleLevel: Int = 0,
    var vipLevel: Int = 0,
    var battleStrength: Long = 0,
    var roleCTime: Int = 0
) {
    class Builder {
        private val info = RoleInfo()

        fun serverId(value: String) = apply { info.serverId = value }
        fun serverName(value: String) = apply { info.serverName = value }
        fun platformUId(value: String) = apply { info.platformUId = value }
        fun roleId(value: String) = apply { info.roleId = value }
        fun roleName(value: String) = apply { info.roleName = value }
        fun roleLevel(value: Int) = apply { info.roleLevel = value }
        fun vipLevel(value: Int) = apply { info.vipLevel = value }
        fun battleStrength(value: Long) = apply { info.battleStrength = value }
        fun roleCTime(value: Int) = apply { info.roleCTime = value }
        /**
         * Each call returns a fresh copy of the builder's current state.
         */
        fun build() = info.copy()
    }
}
