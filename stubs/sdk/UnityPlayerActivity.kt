// Stand-in for the Unity engine's player activity: a plain empty activity
package com.unity3d.player

import android.app.Activity

class UnityPlayerActivity : Activity()
