/*
 * Parcelable record of a signed-in social account. It can be copied field by field, written to a
 * Parcel or to JSON, and compares by userId alone.
 */
package com.dravorio.sdk.common.auth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Social user data model. Contains general user information such as user name or
 * profile picture
 */
public class SocialUser implements Parcelable {
    public String userId;
    public String fullName;
    public String profilePictureUrl;
    public String username;
    public String email;
    public String accessToken;
    public String tokenSecret;
    public String pageLink;
    public String avatar;

    public SocialUser() {
    }

    /**
     * Copies all nine string references from the source. A null source throws NullPointerException
     * on the first field read.
     */
    public SocialUser(SocialUser socialUser) {
        this.userId = socialUser.userId;
        this.accessToken = socialUser.accessToken;
        this.profilePictureUrl = socialUser.profilePictureUrl;
        this.username = socialUser.username;
        this.fullName = socialUser.fullName;
        this.email = socialUser.email;
        this.pageLink = socialUser.pageLink;
        this.avatar = socialUser.avatar;
        this.tokenSecret = socialUser.tokenSecret;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: userId, accessToken,
     * profilePictureUrl, and so on. Changing one order without the other shifts every later field
     * into the wrong slot.
     */
    protected SocialUser(Parcel in) {
        userId = in.readString();
        accessToken = in.readString();
        profilePictureUrl = in.readString();
        username = in.readString();
        fullName = in.readString();
        email = in.readString();
        pageLink = in.readString();
        avatar = in.readString();
        tokenSecret = in.readString();
    }

    public static final Creator<SocialUser> CREATOR = new Creator<SocialUser>() {
        @Override
        public SocialUser createFromParcel(Parcel in) {
            return new SocialUser(in);
        }

        @Override
        public SocialUser[] newArray(int size) {
            return new SocialUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialUser that = (SocialUser) o;

        // Users are equal when their userIds are equal or both null. Every other field is ignored,
        // so two records with the same id but different tokens are equal, matching hashCode below.
        return (userId != null ? userId.equals(that.userId) : that.userId == null);
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // tokenSecret is not part of this text, and fields are separated by blank lines.
        return "SocialUser {" +
                "\n\nuserId=" + userId +
                "\n\nusername=" + username +
                "\n\nfullName=" + fullName +
                "\n\nemail=" + email +
                "\n\nprofilePictureUrl=" + profilePictureUrl +
                "\n\npageLink=" + pageLink +
                "\n\naccessToken=" + accessToken +
                "\n\navatar=" + avatar +
                "\n\n}";
    }

    /**
     * Eight fields go out under keys that partly differ from the field names, e.g. userId as "id"
     * and username as "name". tokenSecret is not written. Because JSONObject.put with a null value
     * removes the key, null fields are simply absent from the result. If put throws, the trace is
     * printed and the object holds only the keys added before the failure.
     */
    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", userId);
            obj.put("name", username);
            obj.put("fullName", fullName);
            obj.put("profilePictureUrl", profilePictureUrl);
            obj.put("pageLink", pageLink);
            obj.put("accessToken", accessToken);
            obj.put("avatar", avatar);
            obj.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay identical to the read order in the Parcel constructor.
        dest.writeString(userId);
        dest.writeString(accessToken);
        dest.writeString(profilePictureUrl);
        dest.writeString(username);
        dest.writeString(fullName);
        dest.writeString(email);
        dest.writeString(pageLink);
        dest.writeString(avatar);
        dest.writeString(tokenSecret);
    }
}
