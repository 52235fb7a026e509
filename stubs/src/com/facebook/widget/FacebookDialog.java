// Stand-in for the Facebook SDK's FacebookDialog: the native share dialog of the Facebook app.
// No Facebook app is installed here, so canPresentShareDialog is always false and callers fall
// back to WebDialog.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    /** The share a presented dialog is waiting on. */
    public static class PendingCall {
        private PendingCall() {
        }
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            // The link is dropped, while the real builder hands it to the share dialog.
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }

    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    /**
     * Shows nothing, since there is no Facebook app to hand the share to.
     */
    public PendingCall present() {
        return new PendingCall();
    }
}
