package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (see com.facebook.FacebookSdk). It starts ACTION
 * with the link and quote as extras.
 */
public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {

    public static final String ACTION = "com.facebook.standin.SHARE";
    private static final int REQUEST_CODE = 0xFB02;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected Intent createIntent(ShareLinkContent content) {
        return new Intent(ACTION)
                .putExtra("link", String.valueOf(content.getContentUrl()))
                .putExtra("quote", content.getQuote());
    }

    @Override
    protected Sharer.Result createResult(Intent data) {
        return new Sharer.Result();
    }
}
