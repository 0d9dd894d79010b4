/*
 * Starts ACTION with the content's fields as extras. createResult ignores the reply, so Result
 * lacks the request id and recipients that the Facebook SDK's Result gives.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for the Facebook SDK's game request dialog (see com.facebook.FacebookSdk). It starts
 * ACTION with the content as extras.
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public static final String ACTION = "com.facebook.standin.GAME_REQUEST";
    private static final int REQUEST_CODE = 0xFB01;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected Intent createIntent(GameRequestContent content) {
        return new Intent(ACTION)
                .putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage())
                .putExtra("data", content.getData())
                .putExtra("filters", content.getFilters() == null ? null : content.getFilters().name());
    }

    @Override
    protected Result createResult(Intent data) {
        return new Result();
    }

    public static final class Result {
    }
}
