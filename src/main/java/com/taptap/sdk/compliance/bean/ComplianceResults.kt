package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class IdentityVerifyState(
    @SerialName("anti_addiction_token") val antiAddictionToken: String,
    val verified: Boolean,
    val age: Int = -1
)

@Serializable
class CheckPlayResult(
    @SerialName("can_play") val canPlay: Boolean,
    @SerialName("remain_time") val remainTime: Int
)

@Serializable
class CheckPaymentResult(val status: Boolean, val description: String = "")
