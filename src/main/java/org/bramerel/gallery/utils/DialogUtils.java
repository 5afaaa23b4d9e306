package org.bramerel.gallery.utils;

import android.app.Dialog;
import android.widget.PopupWindow;

/**
 * Dismisses dialogs and popups that are showing; a null or hidden one is left alone.
 */
public class DialogUtils {

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismiss(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        dismiss(dialog);
    }

    public static void dismissPopup(PopupWindow popupWindow) {
        dismiss(popupWindow);
    }
}
