// Stand-in for the Facebook SDK's Response: the result a Request hands to its callback.
package com.facebook;

public class Response {
    private final Exception error;

    Response(Exception error) {
        this.error = error;
    }

    /**
     * Null when the request succeeded, otherwise the reason it failed.
     */
    public Exception getError() {
        // The real SDK returns a FacebookRequestError here, not an Exception.
        return error;
    }
}
