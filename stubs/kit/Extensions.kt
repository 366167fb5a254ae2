// Stand-in for the TapTap SDK kit's extensions: the service's answer to an unknown or expired token
package com.taptap.sdk.kit.internal.extensions

import com.taptap.sdk.kit.internal.http.TapHttpException

fun Throwable.isTokenExpired() = this is TapHttpException.ServerError && error.error == "invalid_token"
