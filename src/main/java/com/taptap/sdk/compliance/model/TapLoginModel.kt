package com.taptap.sdk.compliance.model

import com.taptap.sdk.login.AccessToken

internal object TapLoginModel {
    fun checkAccessTokenLocally(accessToken: AccessToken?) =
        accessToken != null && accessToken.kid.isNotEmpty() && accessToken.macKey.isNotEmpty()
}
