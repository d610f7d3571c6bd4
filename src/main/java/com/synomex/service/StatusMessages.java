/*
 * Maps server status codes to string resources: 0 is done, 1 is an expired session, and any other
 * code, negatives included, gets the generic failure text.
 */
package com.synomex.service;

import com.pakguardresident.R;

/** The text shown for a statusCode of the app's server. */
public class StatusMessages {

    public static final int OK = 0;
    public static final int UNKNOWN_TOKEN = 1;

    public static int getMessageRes(int statusCode) {
        switch (statusCode) {
            case OK:
                return R.string.status_done;
            case UNKNOWN_TOKEN:
                return R.string.status_session_expired;
            default:
                return R.string.status_request_failed;
        }
    }
}
