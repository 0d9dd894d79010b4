package com.dravorio.sdk.account;

/**
 * The SDK's version and the current account user. Account sign-in is a sign-in service and not
 * part of this code, so the current user is always the signed-out one: empty ids and no creation
 * time.
 */
public class PZAccount {

    private static final String SDK_VERSION = "1.0.0";
    private static final PZAccount instance = new PZAccount();
    private final UserInfo currentUser = new UserInfo("", "", 0L);

    private PZAccount() {
    }

    public static PZAccount getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public UserInfo getCurrentUserInfo() {
        return currentUser;
    }

    public static class UserInfo {
        private final String clientId;
        private final String userId;
        private final long userIdCreateTs;

        UserInfo(String clientId, String userId, long userIdCreateTs) {
            this.clientId = clientId;
            this.userId = userId;
            this.userIdCreateTs = userIdCreateTs;
        }

        public String getClientId() {
            return clientId;
        }

        public String getUserId() {
            return userId;
        }

        public long getUserIdCreateTs() {
            return userIdCreateTs;
        }
    }
}
