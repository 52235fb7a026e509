// Stand-in for the Facebook SDK's WebDialog: the web feed dialog used to share a link. There is no
// Facebook web page here, so it is a plain Dialog whose title is the name and whose text lists the
// caption, description and link it was given.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class WebDialog extends Dialog {
    private WebDialog(Context context, String name, String caption, String description,
            String link) {
        super(context);
        setTitle(name);

        StringBuilder text = new StringBuilder();
        appendLine(text, caption);
        appendLine(text, description);
        appendLine(text, link);

        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(context);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text.toString());
        setContentView(textView);
    }

    private static void appendLine(StringBuilder text, String line) {
        if (line == null || line.length() == 0) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private String name;
        private String caption;
        private String description;
        private String link;

        public FeedDialogBuilder(Context context) {
            this.context = context;
        }

        public FeedDialogBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public FeedDialogBuilder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public FeedDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public FeedDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        /**
         * The picture is not shown: there is no network here to fetch it.
         */
        public FeedDialogBuilder setPicture(String picture) {
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, name, caption, description, link);
        }
    }
}
