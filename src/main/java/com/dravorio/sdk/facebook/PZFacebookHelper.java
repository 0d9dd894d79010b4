package com.dravorio.sdk.facebook;

import android.app.Activity;

import com.dravorio.sdk.facebook.inner.FBShare;

import java.util.List;

/**
 * The Facebook features a game calls directly, and the listener types of FBGameRequest and
 * FBGetFriends.
 */
public class PZFacebookHelper {

    private static final PZFacebookHelper instance = new PZFacebookHelper();

    private PZFacebookHelper() {
    }

    public static PZFacebookHelper getInstance() {
        return instance;
    }

    /**
     * Shares the link through Facebook's share dialog. The listener may be null; it gets 0, 41002
     * on cancel or 41003 on error once the game forwards onActivityResult to FBBase.
     */
    public void shareLink(Activity activity, String link, String quote, FBGameRequestListener listener) {
        FBShare.getInstance().shareLink(activity, link, quote, listener);
    }

    public interface FBGameRequestListener {
        void requestCallback(int code, String msg);
    }

    public interface FBFriendListener {
        void onFriends(int code, String msg, List<FBFriendInfo> friends);
    }

    public static class FBFriendInfo {
        private String id;
        private String name;
        private String avatar;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
