// Stand-in for the TapTap SDK kit's HTTP call: sends the request off the main thread
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.http.TapHttpRequest
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TapHttpCall<T>(
    private val request: TapHttpRequest,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry
) {
    suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
        runCatching { parser.parse(retry.run(request)) }
    }
}
