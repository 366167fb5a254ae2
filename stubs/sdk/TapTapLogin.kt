// Stand-in for the TapTap login SDK: a dialog that signs in with a new random MAC token
package com.taptap.sdk.login

import android.app.Activity
import android.app.AlertDialog
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import java.util.UUID

class AccessToken(val kid: String, val macKey: String)

class TapTapAccount(val accessToken: AccessToken)

object TapTapLogin {
    @JvmStatic
    var currentTapAccount: TapTapAccount? = null

    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        AlertDialog.Builder(activity)
            .setTitle("TapTap")
            .setMessage(scopes.joinToString())
            .setCancelable(false)
            .setPositiveButton("登录") { _, _ ->
                val token = AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString())
                callback.onSuccess(TapTapAccount(token).also { currentTapAccount = it })
            }
            .setNegativeButton("取消") { _, _ -> callback.onCancel() }
            .show()
    }
}
