// Stand-in for the Facebook SDK's FacebookOperationCanceledException: the exception a session
// callback receives when the user cancels. Nothing here cancels, so it is never thrown.
package com.facebook;

/**
 * Extends RuntimeException directly, while the real class extends FacebookException.
 */
public class FacebookOperationCanceledException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException() {
        super();
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
