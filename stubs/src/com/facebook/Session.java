// Stand-in for the Facebook SDK's Session: there is no sign-in service here, so
// openActiveSession opens a session at once and requestNewPublishPermissions grants what is
// asked. Until a session is opened, getActiveSession returns a closed one in state CREATED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session activeSession;

    private final Activity activity;
    private final StatusCallback callback;
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        private final Activity activity;
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }
    }

    private Session(Activity activity, StatusCallback callback, SessionState state) {
        this.activity = activity;
        this.callback = callback;
        this.state = state;
    }

    /**
     * Never null: returns a closed session in state CREATED until openActiveSession is called.
     */
    public static Session getActiveSession() {
        if (activeSession == null) {
            activeSession = new Session(null, null, SessionState.CREATED);
        }
        return activeSession;
    }

    /**
     * Opens a new session, makes it the active one and calls the callback with OPENED and a null
     * exception before returning. The session starts with no permissions.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        // allowLoginUI is ignored; the real SDK may show a login screen and opens the session
        // later, not before returning.
        Session session = new Session(activity, callback, SessionState.OPENED);
        activeSession = session;
        session.notifyCallback();
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /**
     * Adds the requested permissions and calls the callback again with OPENED_TOKEN_UPDATED before
     * returning. A session that is not open ignores the request.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (!isOpened()) {
            return;
        }
        for (String permission : newPermissionsRequest.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        state = SessionState.OPENED_TOKEN_UPDATED;
        notifyCallback();
    }

    /**
     * No sign-in activity is ever started here, so no result belongs to the session.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
            Intent data) {
        return false;
    }

    /** The activity the session was opened with; Request writes its upload into its cache. */
    Activity getActivity() {
        return activity;
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.call(this, state, null);
        }
    }
}
