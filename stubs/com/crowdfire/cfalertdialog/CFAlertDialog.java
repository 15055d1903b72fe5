/*
 * Stand-in for CFAlertDialog, which no registry serves: the Builder shows a plain AppCompat alert
 * dialog with the given title and message. The style is taken and not drawn.
 */
package com.crowdfire.cfalertdialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class CFAlertDialog {

    /**
     * Only NOTIFICATION exists here; the library's enum also has ALERT and BOTTOM_SHEET.
     */
    public enum CFAlertStyle {NOTIFICATION}

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public AlertDialog show() {
            return builder.show();
        }
    }
}
