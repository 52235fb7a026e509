// Stand-in for the Facebook SDK's SessionState: the states a Session passes through here.
package com.facebook;

/**
 * The real enum also has CREATED_TOKEN_LOADED, OPENING and CLOSED_LOGIN_FAILED.
 */
public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
