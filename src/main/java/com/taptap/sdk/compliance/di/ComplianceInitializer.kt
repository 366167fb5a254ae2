/*
 * Copies SDK options into the shared TapComplianceInternal state, records an init event and logs
 * the settings, then marks the module initialized; for region 1 it returns before any of this, so
 * the flag stays false.
 */
package com.taptap.sdk.compliance.di

import android.content.Context

import com.taptap.sdk.compliance.internal.ComplianceTracker
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.initializer.api.ModuleInitializer
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger

class ComplianceInitializer : ModuleInitializer {

    override fun initialize(context: Context, options: TapTapSdkOptions) {
        // Compliance is not set up for region type 1
        if (options.region == 1) {
            return
        }
        TapComplianceInternal.showSwitchAccount = options.showSwitchAccount
        TapComplianceInternal.withUserAgeInfo = options.useAgeRange
        TapComplianceInternal.clientId = options.clientId
        TapComplianceInternal.regionType = options.region
        ComplianceTracker.trackInit()
        TapLogger.logi(
            "TapComplianceLog",
            "TapCompliance init: showSwitchAccount=${TapComplianceInternal.showSwitchAccount}, " +
                "withUserAgeInfo=${TapComplianceInternal.withUserAgeInfo}, " +
                "clientId=${TapComplianceInternal.clientId}, " +
                "regionType=${TapComplianceInternal.regionType}"
        )
        // Set last, so it becomes true only once every earlier step has run without throwing.
        initialized = true
    }

    companion object {
        /**
         * Kept in the companion object, so one flag is shared by all instances; internal limits
         * access to this module.
         */
        internal var initialized = false
    }
}
