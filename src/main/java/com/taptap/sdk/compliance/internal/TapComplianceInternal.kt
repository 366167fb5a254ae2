package com.taptap.sdk.compliance.internal

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.api.HeartbeatApi
import com.taptap.sdk.compliance.api.IdentityVerifyApi
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.di.ComplianceInitializer
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.model.PlayLogModel
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapLogin
import java.util.UUID

internal object TapComplianceInternal {
    private const val HEARTBEAT_INTERVAL = 120_000L

    var showSwitchAccount = false
    var withUserAgeInfo = false
    var clientId = ""
    var regionType = 0
    var isTestEnvironment = false
    var callback: TapTapComplianceCallback? = null
    var activity: Activity? = null
    private var userId = ""
    private var playing = false
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val heartbeat: Runnable = Runnable { HeartbeatApi.checkPlay(heartbeatCallback) }

    fun getUserId() = userId

    fun notifyMessageInternal(code: Int) {
        logInfo("notifyMessage: code=$code")
        dispatchMain { callback?.onComplianceResult(code, emptyMap<String, Any>()) }
    }

    fun startup(activity: Activity, userId: String) {
        if (!ComplianceInitializer.initialized) {
            logInfo("startup ignored: compliance is not initialized")
            return
        }
        this.activity = activity
        this.userId = userId
        PlayLogModel.sessionId = UUID.randomUUID().toString()
        handler.removeCallbacks(heartbeat)
        identify(if (UserModel.currentUser?.userId == userId) 0 else 1)
    }

    // 0: the current user's token, 1: the legacy token's upgrade, 2: the TapTap token's exchange.
    private fun identify(step: Int) {
        val next = object : TapTapCallback<IdentityVerifyState> {
            override fun onSuccess(result: IdentityVerifyState) = onIdentityState(result)

            override fun onFail(exception: TapTapException) {
                logInfo("identity step $step failed: ${exception.message}")
                if (step < 2) identify(step + 1) else notifyMessageInternal(1000)
            }
        }
        when (step) {
            0 -> IdentityVerifyApi.getIdentityVerifyInfo(next)
            1 -> IdentityVerifyApi.upgradeToken(next)
            else -> IdentityVerifyApi.getTokenWithTapToken(TapTapLogin.currentTapAccount?.accessToken, next)
        }
    }

    private fun onIdentityState(state: IdentityVerifyState) {
        UserModel.currentUser = UserModel(userId, state.antiAddictionToken, state.age)
        if (state.verified) {
            playing = false
            heartbeat.run()
        } else {
            dispatchMain(::showRealNameDialog)
        }
    }

    private fun showRealNameDialog() {
        val activity = activity ?: return
        val name = EditText(activity).apply { hint = "姓名" }
        val idCard = EditText(activity).apply { hint = "身份证号" }
        val fields = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(idCard)
        }
        val verifyCallback = object : TapTapCallback<IdentityVerifyState> {
            override fun onSuccess(result: IdentityVerifyState) = onIdentityState(result)

            override fun onFail(exception: TapTapException) {
                Toast.makeText(activity, exception.message, Toast.LENGTH_LONG).show()
                showRealNameDialog()
            }
        }
        AlertDialog.Builder(activity)
            .setTitle("实名认证")
            .setView(fields)
            .setCancelable(false)
            .setPositiveButton("提交") { _, _ ->
                IdentityVerifyApi.submitIdentityVerifyInfo(name.text.toString(), idCard.text.toString(), verifyCallback)
            }
            .setNegativeButton("关闭") { _, _ -> notifyMessageInternal(9002) }
            .show()
    }

    private val heartbeatCallback: TapTapCallback<CheckPlayResult> = object : TapTapCallback<CheckPlayResult> {
        override fun onSuccess(result: CheckPlayResult) {
            if (!result.canPlay) return notifyMessageInternal(1050)
            if (!playing) notifyMessageInternal(500)
            playing = true
            handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL)
        }

        override fun onFail(exception: TapTapException) {
            logInfo("heartbeat failed: ${exception.message}")
            handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL)
        }
    }
}
