/*
 * Reads and acts on links of the app's own scheme. getParamValue parses a raw link string by hand,
 * tryWatchTab reads one numeric parameter from a parsed Uri, and jump opens a page chosen by the
 * link's host; the methods share no state.
 */
package bll;

import activity.MainFrame;
import activity.WatchDetailActivity;
import activity.WebViewActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import kl.toolkit.util.Tiffany;

public class Schema {

    /**
     * Returns null unless the scheme is dabiaoge, a '?' exists and the text between :// and the
     * last '?' equals host; otherwise returns the first matching key's raw value, or "" for a key
     * without '='. For host watch and query id=7&x, id gives "7", x gives "" and y gives null.
     */
    public static String getParamValue(String schema ,String host, String key){
        String result = null;
        int pageindex = schema.indexOf("://");
        if (pageindex < 0)
            return result;

        String scheme = schema.substring(0, pageindex);
        if(!scheme.equals("dabiaoge")) {
            return result;
        }

        int paramIndex = schema.lastIndexOf("?");

        if(paramIndex < 0)
            return result;

        String pageString = schema.substring(pageindex + 3, paramIndex);
        if(pageString != null && !pageString.equals(host)) {
            return result;
        }

        String valueString = schema.substring(paramIndex + 1, schema.length());
        String[] params = valueString.split("&", -1);
        for (String param : params) {
            String[] keyValue = param.split("=", 2);
            if (keyValue[0].equals(key)) {
                return keyValue.length > 1 ? keyValue[1] : "";
            }
        }
        return result;
    }

	/** The link's tryWatch number; a missing or non-numeric one gives orDefault. */
	public static int tryWatchTab(Uri uri, int orDefault) {
		try {
			// An absent parameter gives null, which Integer.valueOf also rejects with
			// NumberFormatException, so both cases reach the catch.
			return Integer.valueOf(uri.getQueryParameter("tryWatch"));
		} catch (NumberFormatException e) {
			return orDefault;
		}
	}

	public static void jump(Context context, String schema){
			Uri uri = Uri.parse(schema);
			Log.d("haha", "host:"+ uri.getHost()+ " path:" + uri.getPath()+ " query:"+uri.getQuery());
			if (uri != null) {
				String host = uri.getHost();
				if ("watch".equals(host)) {
					String watchName = uri.getQueryParameter("watch_name");
					if (watchName != null) {
						Intent i = new Intent(context, WatchDetailActivity.class);
						i.putExtra("watchName", watchName);
						context.startActivity(i);
					}
				} else if("TryWatch".equals(host)){
					// A missing or non-numeric tab opens the try-on tab (2).
					int index = tryWatchTab(uri, 2);

					Intent i = new Intent(context,MainFrame.class);
					// CLEAR_TOP with SINGLE_TOP brings an existing MainFrame forward and removes
					// the activities above it, instead of stacking a new one.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The tryWatch number selects the MainFrame index and the try tab is fixed at
					// 0, the reverse of PushJump.jump's trywatch case; ?tryWatch=1 gives index 1.
					i.putExtra("AP_selectedIndex", index);
					i.putExtra("AP_try_tab_index",0);

					context.startActivity(i);
				} else {
					// Any other host, including none, opens the whole link in WebViewActivity.
					Intent bannerIntent = new Intent(context, WebViewActivity.class);
					if (!Tiffany.isStringEmpty(schema)) {
						bannerIntent.putExtra("url", schema);
						context.startActivity(bannerIntent);
					}
				}
			}
	}


}
