/*
 * The contract each analytics presenter implements. A plain event carries an optional token and
 * text parameters. A purchase adds an order id, an amount and a currency.
 */
package com.brirator.core.common.inf

import android.content.Context

/**
 * Reports app events to one analytics service.
 */
interface ILogEventPresenter {
    fun logEvent(context: Context, eventName: String, eventToken: String? = null, extendParams: Map<String, String>? = null)

    fun logPurchase(
        context: Context,
        eventName: String,
        orderId: String,
        valToSum: Double,
        currency: String,
        extendParams: Map<String, String>? = null
    )
}
