package com.taptap.sdk.compliance

import android.app.Activity
import android.content.Context
import com.taptap.sdk.compliance.di.ComplianceInitializer
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.unity3d.player.ADULT_ID
import com.unity3d.player.awaitDialog
import com.unity3d.player.idleUntil
import com.unity3d.player.startCompliance
import com.unity3d.player.submitRealName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class IdentityVerifyTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun signIn() {
        TapTapLogin.currentTapAccount = TapTapAccount(AccessToken(UUID.randomUUID().toString(), "mac-key"))
    }

    @Test
    fun wrongIdCardIsRefusedThenASecondStartupReusesTheToken() {
        val first = startCompliance(activity, "player-1")
        val dialog = awaitDialog(null) { first.isNotEmpty() }!!
        submitRealName(dialog, "张三", "110105199003071230")
        val again = awaitDialog(dialog) { first.isNotEmpty() }
        assertNotNull(again)
        assertEquals("身份证号码无效", ShadowToast.getTextOfLatestToast())
        assertTrue(first.isEmpty())

        submitRealName(again!!, "张三", ADULT_ID)
        idleUntil { first.isNotEmpty() }
        assertEquals(listOf(500), first)
        val token = UserModel.currentUser!!.accessToken
        val second = startCompliance(activity, "player-1")
        idleUntil { second.isNotEmpty() }
        assertEquals(listOf(500), second)
        assertEquals(token, UserModel.currentUser!!.accessToken)
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun legacyTokenIsUpgradedOrRemovedWhenRefusedAndNoAccountGives1000() {
        TapTapLogin.currentTapAccount = null
        val preferences = activity.getSharedPreferences("tap_compliance", Context.MODE_PRIVATE)
        preferences.edit().putString("legacy_token_old-1", "legacy-1").putInt("legacy_age_old-1", 20)
            .putString("legacy_token_old-2", " ").putInt("legacy_age_old-2", 20).commit()

        val upgraded = startCompliance(activity, "old-1")
        assertNotNull(awaitDialog(null) { upgraded.isNotEmpty() })
        assertTrue(upgraded.isEmpty())
        assertEquals("old-1", UserModel.currentUser!!.userId)

        val refused = startCompliance(activity, "old-2")
        idleUntil { refused.isNotEmpty() }
        assertEquals(listOf(1000), refused)
        assertFalse(preferences.contains("legacy_token_old-2"))
    }

    @Test
    fun startupDoesNothingAfterRegionOne() {
        ComplianceInitializer.initialized = false
        val codes = startCompliance(activity, "region-1", region = 1)
        idleUntil(1_000) { false }
        assertTrue(codes.isEmpty())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
