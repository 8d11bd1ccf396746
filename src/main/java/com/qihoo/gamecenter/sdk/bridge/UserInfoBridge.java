package com.qihoo.gamecenter.sdk.bridge;

/**
 * Where the account data lives while the plugin host works: the host puts its provider here, and
 * takes it away when no plugin works.
 */
public class UserInfoBridge {

    public interface UserInfoProvider {
        public Boolean isDudai();

        public void saveCookies(String[] cookies);

        public String getCookie();

        public String getQid();
    }

    private static final UserInfoBridge INSTANCE = new UserInfoBridge();

    public UserInfoProvider userInfoProvider = null;

    public static UserInfoBridge getInstance() {
        return INSTANCE;
    }
}
