package com.taptap.sdk.compliance.model

internal object PlayLogModel {
    var sessionId = ""
}
