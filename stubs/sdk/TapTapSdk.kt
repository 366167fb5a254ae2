// Stand-in for the TapTap SDK core: hands the options to the compliance module's initializer
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.compliance.di.ComplianceInitializer
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions as ModuleOptions

class TapTapSdkOptions(val clientId: String, val clientToken: String, val region: Int) {
    var enableLog = false
}

object TapTapSdk {
    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions, complianceOptions: TapTapComplianceOptions) {
        TapLogger.enableLog = options.enableLog
        val moduleOptions = ModuleOptions(
            options.clientId,
            options.region,
            complianceOptions.showSwitchAccount,
            complianceOptions.useAgeRange
        )
        ComplianceInitializer().initialize(context, moduleOptions)
    }
}
