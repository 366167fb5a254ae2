package com.unity3d.player

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

// The start (README): runs the launch screen against the service stand-in, as the host would.
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        ShadowLog.stream = System.out
        val (activity, codes) = launchChenMi(System.getProperty("name"), System.getProperty("idCard"))
        idleUntil(20_000) { activity.isFinishing }
        println("compliance codes: $codes")
        println("started activity: ${shadowOf(activity).nextStartedActivity?.component?.className}")
        println("screen finished: ${activity.isFinishing}")
    }
}
