/*
 * Carries one purchase request from the game. LySDKManager.pay reads its product code, amount,
 * currency and gameExt. Builder sets the fields in any order, and unset ones keep their empty or
 * zero defaults. build() returns a copy, so the builder can be reused without changing earlier
 * results.
 */
package com.brirator.task.bean

/**
 * One purchase: the product, the role that buys it and the game's order.
 */
data class PaymentInfo(
    var productCode: String = "",
    var serverId: String = "",
    var serverName: String = "",
    var roleId: String = "",
    var roleName: String = "",
    var gameOrderId: String = "",
    var gameExt: String = "",
    var amount: Int = 0,
    var currency: String = "",
    var productName: String = "",
    var productDesc: String = ""
) {
    class Builder {
        private val info = PaymentInfo()

        fun productCode(value: String) = apply { info.productCode = value }
        fun serverId(value: String) = apply { info.serverId = value }
        fun serverName(value: String) = apply { info.serverName = value }
        fun roleId(value: String) = apply { info.roleId = value }
        fun roleName(value: String) = apply { info.roleName = value }
        fun gameOrderId(value: String) = apply { info.gameOrderId = value }
        fun gameExt(value: String) = apply { info.gameExt = value }
        /**
         * In whole units; pay turns it into a Double, so the price 600 becomes 600.0.
         */
        fun amount(value: Int) = apply { info.amount = value }
        fun currency(value: String) = apply { info.currency = value }
        fun productName(value: String) = apply { info.productName = value }
        fun productDesc(value: String) = apply { info.productDesc = value }
        fun build() = info.copy()
    }
}
