/*
 * Application object that does its main setup only in the app's default process: it routes push
 * notification clicks, installs a process-wide persistent cookie handler, starts user loading and
 * starts server preloading. It also holds state that many screens share: the current user, a
 * bitmap cache built on first use, and two listener lists, one for city changes and one for login
 * changes. Screens register listeners here. Whoever changes the city or the user must call the
 * matching notify method, because setUser on its own informs no one.
 */
package component;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import bll.ICityChange;
import bll.Initialization;
import bll.PushJump;
import bll.UserBll;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.LinkedList;
import java.util.List;

import kl.toolkit.bll.Configuration;
import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.OS;
import kl.toolkit.util.WbApplication;

import net.HttpUtils;

import wb2014.bean.User;

public class Wb2014Application extends WbApplication {
    /**
     * Both listener lists are created on the first registration. Until then the notify methods do
     * nothing.
     */
    List<ICityChange> cityChangeListeners;
    List<UserBll.ILoginChange> loginListeners;
    CookieManager manager;
    User user;
    public final static boolean DEBUGING=false;


    ImgCache.BitmapInMemoryCache imgCache;
    Object mLock_imgCache = new Object();

    @Override
    public void onCreate() {
        super.onCreate();

        // Other processes of the app also create this Application. Returning here limits push,
        // cookie and user setup to the default process.
        if(!OS.isDefaultProcess(this,getPackageName()))
            return;

        Log.i("application","----------------application create--------------");
        MobclickAgent.openActivityDurationTrack(true);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                // A push that carries a push_url extra is routed inside the app through PushJump.
                // Without that extra, the SDK's default click behaviour runs.
                String url=uMessage.extra.get("push_url");
                Log.i("kkkkkkl",String.valueOf(url));
                if(url!=null) {
                    PushJump.dealWithUri(context, url);
                }else {
                    super.handleMessage(context, uMessage);
                }
            }
        };
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageChannel(Configuration.getChannel(this));
        pushAgent.enable();
        pushAgent.setNotificationClickHandler(notificationClickHandler);


        if(manager==null) {
            // Setting the default handler makes java.net URL connections store and send cookies
            // through MyCookieStore, and cookies from any server are accepted.
            manager = new CookieManager(new HttpUtils.MyCookieStore(this), CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);
        }
        if(user==null)
        {
            // Start-up user loading is handed to UserBll only while no user is held.
            UserBll.getUserInfoWhenStartUp(this);
        }

        Initialization.preLoadFromServer(this);

    }


    public int getWindowWidth()
    {
        return getResources().getDisplayMetrics().widthPixels;
    }
    public int getWindowHeight()
    {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The cache is built on the first request and reused afterwards. Before that, freeCacheMemory
     * does nothing.
     */
    public ImgCache.BitmapInMemoryCache getImgCache() {
        if(imgCache==null)
        {
            synchronized (mLock_imgCache)
            {
                // The capacity argument works out to 8*1024*1024 = 8,388,608.
                imgCache = new ImgCache.BitmapInMemoryCache(this,8*1024*1024);
            }
        }
        return imgCache;
    }

    public void freeCacheMemory(){
        if(imgCache != null)
            imgCache.freeMemory();
    }

    public void addOnCityChangeListener(ICityChange listener)
    {
        if(cityChangeListeners==null)
        {
            cityChangeListeners=new LinkedList<ICityChange>();
        }
        cityChangeListeners.add(listener);
    }
    public void removeOnCityChangeListener(ICityChange listener)
    {
        if(cityChangeListeners!=null)
            cityChangeListeners.remove(listener);
    }
    public void notifyCityChange(String cityName)
    {
        if(cityChangeListeners==null)
            return;
        // Null entries are skipped, and every listener receives the same city name.
        for(ICityChange listener:cityChangeListeners)
        {
            if(listener!=null)
                listener.onCityChanged(cityName);
        }
    }

    public void registerLoginListener(UserBll.ILoginChange listener){
        if(loginListeners==null) loginListeners=new LinkedList<UserBll.ILoginChange>();
        loginListeners.add(listener);
    }
    public void removeLoginChangeListener(UserBll.ILoginChange listener){
        if(loginListeners!=null) loginListeners.remove(listener);
    }
    /**
     * The logged-in flag comes from the held user: non-null means logged in. The user object
     * itself is passed along too, and it is null after logout.
     */
    public void notifyLoginEvent(){
        if(loginListeners!=null) {
            for (UserBll.ILoginChange listener : loginListeners) {
                if (listener != null)
                    listener.onLoginChanged(user != null, user);
            }
        }
    }

    //detect top application is current process name
    public static boolean isAppOnForeground(Context context) {

        // Only the most recent task is checked. Its top activity's package is compared with this
        // app's package, ignoring case.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {

            String packageName=context.getPackageName();
            String topPackageName=tasksInfo.get(0).topActivity
                    .getPackageName();
            // 应用程序位于堆栈的顶层
            if (packageName.equalsIgnoreCase(topPackageName)) {
                return true;
            }
        }
        return false;

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("kl","application onTerminate");
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i("kl", "application finalize");
    }

    public void setUser(User user) {
        // This only stores the user. Listeners hear about the change only when notifyLoginEvent is
        // called afterwards.
        this.user = user;
    }

    public User getCurrentUser() {
        return this.user;
    }


}
