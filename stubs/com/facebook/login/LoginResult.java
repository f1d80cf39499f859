/*
 * Stand-in for the Facebook SDK's login result (see com.facebook.FacebookSdk).
 */
package com.facebook.login;

/**
 * This is empty here. The real result carries the new access token and the granted permissions.
 */
public class LoginResult {
}
