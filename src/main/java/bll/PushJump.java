/*
 * Turns a push payload string into activity launches. jump parses the payload as a URI, picks the
 * target from its host and copies every query parameter into extras. deal takes a bare page?params
 * form and reads only known parameters, using getQueryMap. dealWithUri passes the whole URI as
 * intent data and leaves the choice of activity to the system. All three share one launch rule: in
 * the foreground only the target starts, and in the background MainFrame is started beneath it.
 */
package bll;

import activity.FilterResultActivity;
import activity.MainFrame;
import activity.RecommendActivity_AP_URL;
import activity.WatchDetailActivity;
import activity.WebViewActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import component.Wb2014Application;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kl.toolkit.util.Tiffany;

/**
 * 推送跳转页面
 *
 */
public class PushJump {

    public static void jump(Context context,String push) {
        if(!Tiffany.isStringEmpty(push)){
            Uri uri = Uri.parse(push);
            String host = uri.getHost();
            Intent i = null;
            // Matching ignores case, so WatchDetail and watchdetail reach the same page.
            switch(host.toLowerCase()){
                case "watchrecommend":
                    i = new Intent(context, RecommendActivity_AP_URL.class);
                    break;
                case "homepage":
                    i = new Intent(context, MainFrame.class);
                    i.putExtra("AP_selectedIndex",0);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // homepage starts here and returns, skipping the foreground check and the
                    // two-intent background launch below.
                    context.startActivity(i);
                    return;
                case "watchselect":
                    i = new Intent(context, FilterResultActivity.class);
                    setIntentExtra(i, uri);
                    break;
                case "watchdetail":
                    i = new Intent(context, WatchDetailActivity.class);
                    setIntentExtra(i, uri);
                    break;
                case "web":
                    i = new Intent(context, WebViewActivity.class);
                    setIntentExtra(i,uri);
                    break;
                case "trywatch":
                    i = new Intent(context,MainFrame.class);
                    // A missing or non-numeric tab opens the try-on tab's first page.
                    int tryTabIndex = Schema.tryWatchTab(uri, 0);

                    // trywatch always selects index 2 and forwards the parsed number as the try
                    // tab, e.g. ?tryWatch=3 gives AP_try_tab_index 3 and ?tryWatch=x gives 0; like
                    // homepage it returns before the shared launch step.
                    i.putExtra("AP_selectedIndex",2);
                    i.putExtra("AP_try_tab_index",tryTabIndex);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                    return;
                default:
                    // 未识别的页面：此意图不会被启动，i 保持为空
                    Intent pushIntent = new Intent("com.calvera.wb2014.action.push_open");
                    setIntentExtra(pushIntent, uri);
                    break;
            }
            // Shared launch step for hosts that break out of the switch; a null i means the host
            // was not recognised.
            if (Wb2014Application.isAppOnForeground(context)) {
                if(i!=null) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }else{
                // In the background an unrecognised host still brings the app up on MainFrame.
                if (i == null) {
                    i = new Intent(context, MainFrame.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    // startActivities opens MainFrame first and the target on top of it in one
                    // task, so leaving the target lands on MainFrame instead of outside the app.
                    Intent[] intents = new Intent[2];
                    intents[0] = new Intent(context, MainFrame.class);
                    intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents[1] = i;
                    context.startActivities(intents);
                }
            }
        }
    }

    /**
     * Copies each query name with its decoded first value as a String extra, so ?a=1&a=2 gives
     * a="1"; an extra already on the intent under the same name is replaced.
     */
    private static void setIntentExtra(Intent i, Uri uri) {
        Set<String> queryNames = uri.getQueryParameterNames();
        Iterator<String> iterator = queryNames.iterator();

        while(iterator.hasNext()){
            String key = iterator.next();
            String value = uri.getQueryParameter(key);
            i.putExtra(key, value);

            Log.d("haha", "key " + key + " " + value);

        }

    }
    /**
     * 推送跳转页面
     * @param context
     * @param push
     */
    public static void deal(Context context,String push) {
        // Handles the scheme-less form page?params: everything before the first '?' names the page
        // and the rest is the raw parameter string; an empty payload does nothing.
        if(!Tiffany.isStringEmpty(push)){
            String url = "";
            String param = "";
            // For example watchdetail?watchName=A gives url "watchdetail" and param "watchName=A";
            // with no '?' the whole payload is the page and param stays empty.
            int index = push.indexOf("?");
            if (-1 == index) {
                url = push;
            } else {
                url = push.substring(0, index);
                param = push.substring(index + 1);
            }
            Intent i = null;
            // There is no homepage case here, so any other name leaves i null, and the launch step
            // then opens MainFrame only in the background.
            switch(url.toLowerCase()){
                case "watchrecommend":
                    i = new Intent(context, RecommendActivity_AP_URL.class);
                    break;
                case "watchselect":
                    i = new Intent(context, FilterResultActivity.class);
                    if (!Tiffany.isStringEmpty(param)) {
                        url = "";
                        // The filter value is everything after the first "filters=" to the end of
                        // the string, not just to the next '&': filters=a&b=c gives "a&b=c",
                        // passed on without decoding.
                        String key = "filters=";
                        index = param.indexOf(key);
                        if (-1 != index) {
                            url = param.substring(index + key.length());
                        }
                        if (!Tiffany.isStringEmpty(url)) {
                            i.putExtra("filters", url);
                        }
                    }
                    break;
                case "watchdetail":
                    i = new Intent(context, WatchDetailActivity.class);
                    if (!Tiffany.isStringEmpty(param)) {
                        // Values from getQueryMap are raw text, not percent-decoded, and an empty
                        // value adds no extra.
                        Map<String,String> map = getQueryMap(param);
                        String name = map.get("watchName");
                        if(!Tiffany.isStringEmpty(name)){
                            i.putExtra("watchName", name);
                        }
                    }
                    break;
                case "web":
                    i = new Intent(context, WebViewActivity.class);
                    if (!Tiffany.isStringEmpty(param)) {
                        Map<String,String> map = getQueryMap(param);
                        String name = map.get("url");
                        if(!Tiffany.isStringEmpty(name)){
                            i.putExtra("url", name);
                        }
                    }
                    break;
            }
            if (Wb2014Application.isAppOnForeground(context)) {
                if(i!=null) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }else{
                if (i == null) {
                    i = new Intent(context, MainFrame.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    Intent[] intents = new Intent[2];
                    intents[0] = new Intent(context, MainFrame.class);
                    intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents[1] = i;
                    context.startActivities(intents);
                }
            }
        }
    }
    /**
     * Builds an intent holding only the URI as data, so the activity started is whichever one's
     * intent filter matches it. A URI without a scheme does nothing, and any exception, such as no
     * activity matching, is caught and dropped.
     */
    public static void dealWithUri(Context context,String uriString){
        try {
            Uri uri = Uri.parse(uriString);
            String scheme = uri.getScheme();
            if (!Tiffany.isStringEmpty(scheme)) {
                Log.i("kl:push", "uri:" + uri.toString());

                Intent i = new Intent();
                i.setData(uri);

                if (Wb2014Application.isAppOnForeground(context)) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    // The host match here is case-sensitive, unlike jump; homepage starts alone
                    // and every other host gets MainFrame beneath it.
                    if (uri.getHost().equals("homepage")) {
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        Intent[] intents = new Intent[2];
                        intents[0] = new Intent(context, MainFrame.class);
                        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intents[1] = i;
                        context.startActivities(intents);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Splits on every '&' and keeps values raw; a repeated key keeps its last value, so
     * "a=1&b=x=y&a=2" gives a="2" and b="x=y", and an empty query gives one entry with an empty
     * key and value.
     */
    public static Map<String, String> getQueryMap(String query){
        String[] pairs = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : pairs){
            // Split at the first '=' only, so a value keeps its own; no '=' gives an empty value.
            String[] kv = pair.split("=", 2);
            String key = kv[0];
            String value = kv.length > 1 ? kv[1] : "";
            map.put (key, value);
        }
        return map;
    }


}
