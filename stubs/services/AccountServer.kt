package services

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import java.util.UUID

/**
 * Stand-in for the publisher's account server: guest sign-in per device. A device's first sign-in
 * makes its account, with a user id and the first-join date; later ones return it. Each sign-in gets
 * a fresh token. Role reports are recorded in roleReports and logged under TAG. The account centre
 * is a plain dialog.
 */
object AccountServer {
    const val TAG = "AccountServer"

    class Account(val userId: String, var firstJoinDate: Long)

    class SignIn(val account: Account, val token: String, val isNew: Boolean)

    class RoleReport(val kind: String, val role: Any)

    /**
     * Accounts by device id.
     */
    val accounts = mutableMapOf<String, Account>()
    val roleReports = mutableListOf<RoleReport>()
    var signedIn: Account? = null
        private set

    fun signIn(deviceId: String): SignIn {
        val isNew = deviceId !in accounts
        val account = accounts.getOrPut(deviceId) { Account("${10000 + accounts.size + 1}", System.currentTimeMillis()) }
        signedIn = account
        return SignIn(account, UUID.randomUUID().toString(), isNew)
    }

    fun signOut() {
        signedIn = null
    }

    fun reportRole(kind: String, role: Any) {
        roleReports += RoleReport(kind, role)
        Log.i(TAG, "$kind $role")
    }

    fun showAccountCenter(activity: Activity) {
        val account = signedIn
        AlertDialog.Builder(activity)
            .setTitle("Account")
            .setMessage(if (account == null) "Not signed in" else "User ${account.userId}")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
