package com.taptap.sdk.compliance.internal

import android.content.Context

// The legacy (older SDK) anti-addiction token and age, kept per user id.
internal object TapComplianceSettings {
    private val preferences
        get() = TapComplianceInternal.activity!!.getSharedPreferences("tap_compliance", Context.MODE_PRIVATE)

    val cachedLegacyAccessToken: Pair<String, Int>
        get() {
            val userId = TapComplianceInternal.getUserId()
            return preferences.getString("legacy_token_$userId", "").orEmpty() to preferences.getInt("legacy_age_$userId", -1)
        }

    fun clearLegacyCachedToken(userId: String) =
        preferences.edit().remove("legacy_token_$userId").remove("legacy_age_$userId").apply()
}
