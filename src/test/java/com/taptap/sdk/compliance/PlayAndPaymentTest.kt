package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.compliance.api.checkPlayBody
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.unity3d.player.ADULT_ID
import com.unity3d.player.CHILD_ID
import com.unity3d.player.awaitDialog
import com.unity3d.player.awaitResult
import com.unity3d.player.idleUntil
import com.unity3d.player.service
import com.unity3d.player.startCompliance
import com.unity3d.player.submitRealName
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PlayAndPaymentTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun verify(idCard: String, expectedCode: Int) {
        TapTapLogin.currentTapAccount = TapTapAccount(AccessToken(UUID.randomUUID().toString(), "mac-key"))
        val codes = startCompliance(activity, UUID.randomUUID().toString())
        submitRealName(awaitDialog(null) { codes.isNotEmpty() }!!, "王五", idCard)
        idleUntil { codes.isNotEmpty() }
        assertEquals(listOf(expectedCode), codes)
    }

    private fun payable(amount: Int) = awaitResult { TapTapCompliance.checkPaymentLimit(amount, it) }.status

    @Test
    fun unknownTokenHeartbeatGives9001AndNoCallback() {
        service
        val codes = mutableListOf<Int>()
        val results = mutableListOf<Any>()
        TapTapCompliance.registerComplianceCallback { code, _ -> codes += code }
        UserModel.currentUser = UserModel("player", "unknown-token", 20)
        runBlocking {
            checkPlayBody(object : TapTapCallback<CheckPlayResult> {
                override fun onSuccess(result: CheckPlayResult) {
                    results += result
                }

                override fun onFail(exception: TapTapException) {
                    results += exception
                }
            })
        }
        idleUntil { codes.isNotEmpty() }
        assertEquals(listOf(9001), codes)
        assertTrue(results.isEmpty())
    }

    @Test
    fun adultMayPayAnyAmount() {
        verify(ADULT_ID, 500)
        assertTrue(payable(1_000_000))
    }

    @Test
    fun twelveYearOldIsLimitedPerPaymentAndPerMonth() {
        verify(CHILD_ID, 1050)
        assertFalse(payable(5001))
        assertTrue(payable(5000))
        repeat(4) { awaitResult<JsonElement> { TapTapCompliance.submitPayment(5000, it) } }
        assertFalse(payable(100))
    }
}
