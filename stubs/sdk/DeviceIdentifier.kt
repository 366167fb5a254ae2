// Stand-in for the OAID library's device identifier: the Android ID
package com.github.gzuliyujiang.oaid

import android.content.Context
import android.provider.Settings

object DeviceIdentifier {
    @JvmStatic
    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
