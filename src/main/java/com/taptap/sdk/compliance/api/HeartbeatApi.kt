package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

internal object HeartbeatApi {
    fun checkPlay(callback: TapTapCallback<CheckPlayResult>) {
        apiScope.launch { checkPlayBody(callback) }
    }
}

internal val checkPlayParser: (JsonElement) -> CheckPlayResult = {
    TapJson.json.decodeFromJsonElement(CheckPlayResult.serializer(), it)
}
