package com.taptap.sdk.compliance.model

internal class UserModel(val userId: String, val accessToken: String, val age: Int) {
    companion object {
        var currentUser: UserModel? = null
    }
}
