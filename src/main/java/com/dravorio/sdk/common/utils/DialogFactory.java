/*
 * Builds a full-screen loading dialog that the user cannot dismiss. The caller shows it and later
 * dismisses it from code.
 */
package com.dravorio.sdk.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dravorio.sdk.common.R;

/**
 * Contains all actions related to custom dialogs
 */
public class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.progress_dialog);

        // Inflating with a null parent drops the layout root's own size params, so MATCH_PARENT
        // params are passed here to fill the window.
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.puzzle_sdk_common_loading_view, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Neither the back button nor an outside touch closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
