/*
 * Fetches the signed-in user's Facebook friends with their names and avatar URLs and hands them to
 * a listener. getFriends stores the listener and checks the current token, failing fast with 41006
 * when there is none and 41007 when it lacks user_friends; otherwise it sends an asynchronous
 * me/friends Graph request. The shared callback parses the response into FBFriendInfo objects and
 * reports them with code 0, or reports the Graph error message with 41005.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.dravorio.sdk.facebook.PZFacebookHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBGetFriends {

    /**
     * A holder class, so the instance is created on the first getInstance call, with class loading
     * making that creation thread-safe.
     */
    private static class FBGetFriendsHolder {
        private static FBGetFriends INSTANCE = new FBGetFriends();
    }

    private FBGetFriends() {
    }

    public static FBGetFriends getInstance() {
        return FBGetFriendsHolder.INSTANCE;
    }

    /**
     * Only the latest listener is kept, so a response reaches whichever listener was set last,
     * even one set after the request went out.
     */
    private PZFacebookHelper.FBFriendListener mFBFriendListener;

    public void getFriends(Activity activity, PZFacebookHelper.FBFriendListener fbFriendListener) {
        this.mFBFriendListener = fbFriendListener;
        pickFriends();
    }


    private void pickFriends() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            if (mFBFriendListener != null) {
                mFBFriendListener.onFriends(41006, "Facebook not connect !", null);
            }
            return;
        }
        if (!accessToken.getPermissions().contains("user_friends")) {
            if (mFBFriendListener != null) {
                mFBFriendListener.onFriends(41007, "Facebook: Permission denied", null);
            }
            return;
        }

        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(accessToken, "me/friends", null);

        // With the default 50 by 50 avatar size, this gives picture.width(50).height(50), which is
        // joined with name into the fields parameter.
        String fields = String.format(Locale.getDefault(), "picture.width(%d).height(%d)", FBBase.avatarWidth, FBBase.avatarHeight);

        // A HashSet has no fixed order, so the joined list may put either name or the picture
        // field first.
        Set<String> fieldSet = new HashSet<>(Arrays.asList("name", fields));
        Bundle bundle = graphRequest.getParameters();
        bundle.putString("fields", TextUtils.join(",", fieldSet));
        graphRequest.setParameters(bundle);
        graphRequest.setCallback(requestCallback);
        GraphRequestBatch batch = new GraphRequestBatch(graphRequest);
        GraphRequest.executeBatchAsync(batch);
    }

    private GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse graphResponse) {
            Log.d(FBBase.TAG, "pick friends=" + graphResponse.toString());
            FacebookRequestError error = graphResponse.getError();
            if (error == null) {
                JSONObject object = graphResponse.getJSONObject();
                JSONArray dataArray = object.optJSONArray("data");
                List<PZFacebookHelper.FBFriendInfo> friendList = null;
                // If the response has no data array, the listener still gets code 0, but with a
                // null list instead of an empty one.
                if (dataArray != null) {
                    friendList = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = (JSONObject) dataArray.opt(i);
                        try {
                            PZFacebookHelper.FBFriendInfo info = new PZFacebookHelper.FBFriendInfo();

                            info.setId(item.optString("id"));
                            info.setName(item.optString("name"));
                            // The picture object is read back as text and parsed again; a friend
                            // without picture data makes the parse throw, and that friend is left
                            // out while the rest are kept.
                            JSONObject picture = new JSONObject(item.optString("picture"));
                            JSONObject picture_data = new JSONObject(picture.optString("data"));
                            info.setAvatar(picture_data.optString("url"));

                            friendList.add(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (mFBFriendListener != null) {
                    mFBFriendListener.onFriends(0, "Acquire friends successful !", friendList);
                }
            } else {
                Log.d(FBBase.TAG, "pickMe failed, error=" + graphResponse.getError());
                if (mFBFriendListener != null) {
                    mFBFriendListener.onFriends(41005, graphResponse.getError().getErrorMessage(), null);
                }
            }
        }
    };

}
