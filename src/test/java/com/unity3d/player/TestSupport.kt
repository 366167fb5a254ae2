package com.unity3d.player

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import antiaddiction.AntiAddictionService
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.internal.SERVER_PROPERTY
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

const val ADULT_ID = "110105199003071239"
const val CHILD_ID = "110101201406011235"

val service by lazy { AntiAddictionService().start().also { System.setProperty(SERVER_PROPERTY, it.address) } }

fun idleUntil(timeoutMillis: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return done()
}

fun awaitDialog(previous: AlertDialog?, orUntil: () -> Boolean): AlertDialog? {
    val shown = { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== previous && it.isShowing } }
    idleUntil { shown() != null || orUntil() }
    return shown()
}

fun submitRealName(dialog: AlertDialog, name: String, idCard: String) {
    val fields = shadowOf(dialog).view as ViewGroup
    (fields.getChildAt(0) as EditText).setText(name)
    (fields.getChildAt(1) as EditText).setText(idCard)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
}

// Signs in on ChenMiActivity, then fills the real-name dialog (or closes it without name and ID).
fun launchChenMi(name: String?, idCard: String?): Pair<ChenMiActivity, List<Int>> {
    service
    UserModel.currentUser = null
    val codes = mutableListOf<Int>()
    val activity = Robolectric.buildActivity(ChenMiActivity::class.java).setup().get()
    val login = ShadowAlertDialog.getLatestAlertDialog()
    login.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val chenMi = TapComplianceInternal.callback!!
    TapTapCompliance.registerComplianceCallback { code, extra ->
        codes += code
        chenMi.onComplianceResult(code, extra)
    }
    val dialog = awaitDialog(login) { codes.isNotEmpty() }
    if (dialog != null && name != null && idCard != null) submitRealName(dialog, name, idCard)
    else dialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.performClick()
    return activity to codes
}

fun startCompliance(activity: Activity, userId: String, region: Int = 0): List<Int> {
    service
    val codes = mutableListOf<Int>()
    TapTapSdk.init(activity, TapTapSdkOptions("test-client", "test-token", region), TapTapComplianceOptions(true, true))
    TapTapCompliance.registerComplianceCallback { code, _ -> codes += code }
    TapTapCompliance.startup(activity, userId)
    return codes
}

fun <T> awaitResult(call: (TapTapCallback<T>) -> Unit): T {
    var value: T? = null
    call(object : TapTapCallback<T> {
        override fun onSuccess(result: T) {
            value = result
        }

        override fun onFail(exception: TapTapException) = throw AssertionError(exception)
    })
    idleUntil { value != null }
    return value!!
}
