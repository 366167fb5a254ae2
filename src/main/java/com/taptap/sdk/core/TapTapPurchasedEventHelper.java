package com.taptap.sdk.core;

/**
 * Declares no members, so it holds no state or behaviour.
 */
public class TapTapPurchasedEventHelper {
}
