package services

/**
 * Stand-in for the app store's billing: it takes no money, so every purchase answers unpaid.
 * checkout is the store's answer: null for unpaid, else the store's order id.
 */
object BillingService {
    const val CODE_UNPAID = 1

    var checkout: (productCode: String, amount: Int, currency: String) -> String? = { _, _, _ -> null }

    fun purchase(productCode: String, amount: Int, currency: String, onPaid: (String) -> Unit, onFailed: (Int, String) -> Unit) {
        val storeOrderId = checkout(productCode, amount, currency)
        if (storeOrderId == null) {
            onFailed(CODE_UNPAID, "unpaid: $productCode")
        } else {
            onPaid(storeOrderId)
        }
    }
}
