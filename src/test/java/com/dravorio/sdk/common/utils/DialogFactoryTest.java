/*
 * Checks that DialogFactory's loading dialog, shown over a game activity, holds a ProgressBar as
 * the first child of its first content view, is not cancelable, and stays showing after back is
 * pressed.
 */
package com.dravorio.sdk.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dravorio.sdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    @Test
    public void loadingDialogShowsAProgressIndicatorAndCannotBeCancelled() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog dialog = DialogFactory.createLoadingDialog(game);
        dialog.show();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
