package com.taptap.sdk.compliance.bean;

/**
 * Declares no members, so it holds no state or behaviour.
 */
public class UserInfoHelper {
}
