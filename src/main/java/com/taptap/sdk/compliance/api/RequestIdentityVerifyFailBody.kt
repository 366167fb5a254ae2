/*
 * Reports an identity-verification request failure as a TapTapException carrying the throwable's
 * message; a null callback makes it a no-op.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal fun requestIdentityVerifyFailBody(
    callback: TapTapCallback<IdentityVerifyState>?,
    e: Throwable
) {
    callback?.onFail(TapTapException("requestIdentityVerifyInfo, cause=${e.message}"))
}
