package com.unity3d.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChenMiActivityTest {
    @Test
    fun verifiedAdultOpensTheGame() {
        val (activity, codes) = launchChenMi("张三", ADULT_ID)
        idleUntil { codes.isNotEmpty() }
        assertEquals(listOf(500), codes)
        assertEquals(UnityPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closingTheRealNameDialogClosesTheScreen() {
        val (activity, codes) = launchChenMi(null, null)
        idleUntil { codes.isNotEmpty() }
        assertEquals(listOf(9002), codes)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun minorHasNoPlayTime() {
        val (activity, codes) = launchChenMi("李四", CHILD_ID)
        idleUntil { codes.isNotEmpty() }
        assertEquals(listOf(1050), codes)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }
}
