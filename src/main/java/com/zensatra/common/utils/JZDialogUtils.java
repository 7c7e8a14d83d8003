/*
 * Shows AlertDialogs styled with the JZDialog theme, with either two buttons or one. Each button
 * click first dismisses the dialog and then hands that button's own label back to the listener, so
 * one listener can tell buttons apart by their text.
 */
package com.zensatra.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.zensatra.common.R;

public class JZDialogUtils {
    /**
     * Receives the text of the button that was pressed, not the dialog message.
     */
    public interface OnButtonListener {
        void onPositive(String message);

        void onCancel(String message);
    }

    public interface OnOneBtnListener {
        void onBtn(String message);
    }

    /**
     * The listener is called without a null check, so it must be non-null once a button is
     * pressed; cancelling with back when isCancelable is true reaches neither callback.
     */
    public static void showBtnTwoDialog(Context ctx, boolean isCancelable, String desc,
                                        final String positive, final String cancel, final OnButtonListener onButtonListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.JZDialog))
                .setCancelable(isCancelable).setMessage(desc)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The dialog is dismissed before the callback runs, so a callback that
                        // opens another dialog does not stack it over this one.
                        dialog.dismiss();
                        onButtonListener.onPositive(positive);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        onButtonListener.onCancel(cancel);
                    }
                }).create().show();
    }

    /**
     * The single button is attached as the negative button and reports through onBtn with its own
     * label.
     */
    public static void showCancelBtnDialog(Context ctx, boolean isCancelable, String desc,
                                           final String btnText, final OnOneBtnListener onOneBtnListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.JZDialog))
                .setCancelable(isCancelable).setMessage(desc)
                .setNegativeButton(btnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        onOneBtnListener.onBtn(btnText);
                    }
                }).create().show();
    }
}
