/*
 * Static helpers for the current user session and for login requests. The logged-in user lives on
 * the Wb2014Application, which is reached through the context's application context.
 * setCurrentUser stores the user and fires the application's login event, and a null user means
 * logged out. The user-info calls fetch USER_INFO through WbwNetLazy.requestWithCache, feed the
 * result into setCurrentUser and clear the user on error code 21002. WeChat login posts the auth
 * code together with a device token cached in default shared preferences, and LoginHandler passes
 * the auth code to one registered callback.
 */
package bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.umeng.message.UmengRegistrar;

import component.Wb2014Application;

import java.util.HashMap;
import java.util.Map;

import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.net.HttpRequestPost;
import kl.toolkit.util.Tiffany;

import net.HttpUtils;
import net.ResponseMessage;
import net.WbwNetLazy;

import wb2014.bean.User;

public class UserBll {
    /**
     * Preference key under which getDeviceToken caches the push registration id.
     */
    private static String PREF_TOKEN = "device_token";
    public static boolean isLogin(Context context) {
        // The cast requires the application object to be a Wb2014Application; any other
        // Application type throws ClassCastException.
        Wb2014Application application = (Wb2014Application) context.getApplicationContext();
        return application.getCurrentUser() != null;
    }

    public static User getCurrentUser(Context context) {
        Wb2014Application application = (Wb2014Application) context.getApplicationContext();
        return application.getCurrentUser();
    }

    public static void setCurrentUser(Context c, User user) {
        Wb2014Application application = (Wb2014Application) c.getApplicationContext();
        // setUser runs before notifyLoginEvent, so observers of the event read the new user;
        // passing null logs the user out.
        application.setUser(user);
        application.notifyLoginEvent();
    }

    public static void getUserInfoWhenStartUp(final Context context) {
        HttpRequestKL httpRequestKL = new HttpRequestGet("http", Configuration.NetApi.USER_INFO, "");
        WbwNetLazy.requestWithCache(context, httpRequestKL, false, User.class, new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object result, int requestOrder) {
                // Only a success with requestOrder equal to 1 updates the user. Other successes are
                // ignored.
                if (requestOrder == 1) {
                    // The cast matches the User.class passed to requestWithCache.
                    User user = (User) result;
                    UserBll.setCurrentUser(context, user);
                }
            }

            @Override
            public void onFailed(ResponseMessage msg) {
                // Error code 21002 clears the current user, so isLogin turns false. Any other
                // failure keeps whatever user was already set.
                if (msg != null && msg.getHeader() != null && msg.getHeader().getError_code() == 21002) {
                    UserBll.setCurrentUser(context, null);
                }
            }
        });
    }

    /**
     * Unlike getUserInfoWhenStartUp, this forwards results to an optional listener. A success with
     * requestOrder other than 1 reaches neither the stored user nor the listener.
     */
    public static void getUserInfo(final Context context, final WbwNetLazy.IResponse listener) {
        HttpRequestKL httpRequestKL = new HttpRequestGet("http", Configuration.NetApi.USER_INFO, "");
        WbwNetLazy.requestWithCache(context, httpRequestKL, false, User.class, new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object result, int requestOrder) {
                if (requestOrder == 1) {
                    User user = (User) result;
                    UserBll.setCurrentUser(context, user);
                    if (listener != null) {
                        listener.onSuccess(result, requestOrder);
                    }
                }
            }

            @Override
            public void onFailed(ResponseMessage msg) {
                if (msg != null && msg.getHeader() != null && msg.getHeader().getError_code() == 21002) {
                    UserBll.setCurrentUser(context, null);
                }
                // The listener hears of every failure; only 21002 also clears the user.
                if (listener != null) {
                    listener.onFailed(msg);
                }
            }
        });


    }

    public static void logout(Context context, final HttpUtils.IPostResponseListener response) {
        // Posted with a null body; the response listener is wrapped in HttpResponseLite. The local
        // user is not cleared here.
        HttpRequestPost httpRequestPost = new HttpRequestPost(Configuration.NetApi.LOGOUT, null);
        HttpUtils.HttpResponseLite lite = new HttpUtils.HttpResponseLite(response);
        WbwNetLazy.postWithVolleyRaw(context, httpRequestPost, lite);
    }

    /**
     * 将微信授权得到的 code 发送到服务器换取登录用户信息 <br>
     *
     * @param code
     * @param iResponse
     */
    public static void weixinCodeToServer(Context context, String code,
                                          final WbwNetLazy.IResponse iResponse) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("type", "weixin");
        // getDeviceToken may return an empty string, and that value is still sent.
        params.put("device_token", getDeviceToken(context));
        // The parameters are joined with a timestamp and sent as the POST body, encoded by
        // getBytes in the platform default charset.
        String paramStr = HttpUtils.assembleParamsWithTimestamp(params);
        HttpRequestPost httpRequestPost = new HttpRequestPost(Configuration.NetApi.LOGIN,
                paramStr.getBytes());
        WbwNetLazy.post(context, httpRequestPost, User.class, iResponse);
    }

    public static String getDeviceToken(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the cached token when there is one. Otherwise it asks the Umeng registrar and
        // caches a non-empty id with a synchronous commit, so later calls skip the registrar. An
        // empty registrar result is not cached, so the next call asks again.
        String cached_token = sharedPreferences.getString(PREF_TOKEN, "");
        if (Tiffany.isStringEmpty(cached_token)) {

            String device_token = UmengRegistrar.getRegistrationId(context);
            if (!Tiffany.isStringEmpty(device_token)) {
                sharedPreferences.edit().putString(PREF_TOKEN, device_token).commit();
                cached_token = device_token;
            } else {
                cached_token = "";
            }
        }
        return cached_token;
    }

    public static void editUserInfo(Context context, String name, String mobile, WbwNetLazy.IResponse listener) {
        Map<String, String> params = new HashMap<String, String>();
        // mobile is sent as "mobile" and name as "real_name", with a timestamp added like the
        // login request.
        params.put("mobile", mobile);
        params.put("real_name", name);
        String paramStr = HttpUtils.assembleParamsWithTimestamp(params);
        HttpRequestPost httpRequestPost = new HttpRequestPost(Configuration.NetApi.USER_EDIT_MOBILE,
                paramStr.getBytes());
        WbwNetLazy.post(context, httpRequestPost, null, listener);
    }

    public interface ILoginChange {
        void onLoginChanged(boolean isLogin, User currentUser);
    }

    public static class LoginHandler {
        /**
         * Holds at most one pending callback; setLoginCallback replaces any earlier one.
         */
        static WXLoginCallback sCallback;

        public static void setLoginCallback(WXLoginCallback loginCallback) {
            sCallback = loginCallback;
        }

        /**
         * Delivers the code once and then clears the callback, so a second notifyAuth with no new
         * setLoginCallback does nothing.
         */
        public static void notifyAuth(String code) {
            if (sCallback != null) {
                sCallback.onAuth(code);
                sCallback = null;
            }
        }

        public static interface WXLoginCallback {
            public void onAuth(String code);
        }
    }
}
