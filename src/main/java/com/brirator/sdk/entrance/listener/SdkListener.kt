package com.brirator.sdk.entrance.listener

/**
 * The SDK's answers to the game.
 */
interface SdkListener {
    fun onInitSuccess()

    fun onLoginSuccess(token: String)

    fun onLoginFail(code: Int, msg: String)

    fun onLogoutSuccess()

    /**
     * 0 means the game is to end.
     */
    fun onExit(code: Int)

    fun onPaySuccess(gameExt: String)

    fun onPayFail(gameExt: String, code: Int, msg: String)

    fun onShareSuccess(msg: String)

    fun onShareCancel(msg: String)

    fun onShareError(msg: String)
}
