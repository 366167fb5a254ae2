// Stand-in for the TapTap SDK initializer API: the options handed to each module
package com.taptap.sdk.initializer.api.option

class TapTapSdkOptions(
    val clientId: String,
    val region: Int,
    val showSwitchAccount: Boolean,
    val useAgeRange: Boolean
)
