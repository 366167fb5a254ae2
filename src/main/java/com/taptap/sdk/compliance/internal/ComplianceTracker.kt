package com.taptap.sdk.compliance.internal

internal object ComplianceTracker {
    fun trackInit() = logInfo("track event: init, clientId=${TapComplianceInternal.clientId}")
}
