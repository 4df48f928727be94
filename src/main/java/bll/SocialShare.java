/*
 * Configures a Umeng social share controller. setupShare registers one handler per platform from
 * the credential fields and sets the order the platforms are listed in. setShareContent and
 * setShareContent3 fill the controller with one content object per platform, all sharing one image
 * and target URL and differing only in which text goes to title and body. isWxInstall builds a
 * handler from the same credentials only to check for the client, and the content methods touch
 * only the controller passed in.
 */
package bll;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.calvera.wb2014.R;

import kl.toolkit.util.Tiffany;

public class SocialShare {

	/**
	 * Credential pairs read by setupShare and isWxInstall; one WeChat pair serves both the chat
	 * handler and the moments handler.
	 */
	private static String WX_APPID = "YOUR_WX_APP_ID";
	private static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	private static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	private static String WEIBO_ID = "YOUR_WEIBO_APP_ID";
	private static String WEIBO_SECRET = "YOUR_WEIBO_APP_SECRET";

	/**
	 * Two handlers built from the same credentials, one with setToCircle(true), give the separate
	 * chat and moments targets; the QQ pair likewise backs both QQ and QZone.
	 */
	public static void setupShare(Activity activity,UMSocialService controller){
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity.getApplicationContext(),WX_APPID,WX_APP_SECRET);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity.getApplicationContext(),WX_APPID,WX_APP_SECRET);
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// QQ 和 QQ 空间
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,QQ_APP_ID,QQ_APP_KEY);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY);
		qZoneSsoHandler.addToSocialSDK();

		// Tencent Weibo is set up through the controller config rather than addToSocialSDK, and
		// setPlatformOrder fixes the order of the six SHARE_MEDIA entries.
		controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
		controller.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);
	}

	public static void setShareContent2(Context context,UMSocialService mController,String watch_name,String share_text,String share_url){
		setShareContent(context, mController, watch_name, share_text, share_url, null);
	}

	/**
	 * @param share_img 为空时使用应用图标；以/开头时按本地文件解码；否则按地址加载
	 */
	public static void setShareContent(Context context,UMSocialService mController,String watch_name,String share_text,String share_url, String share_img){

		// With no watch_name, share_text fills every body text, so title and body may match.
		if(Tiffany.isStringEmpty(watch_name)){
			watch_name = share_text;
		}

		UMImage umImage;
		if(Tiffany.isStringEmpty(share_img)){
			umImage= new UMImage(context, R.drawable.app_logo);
		}else if(share_img.startsWith("/")){
			// decodeFile reads the bitmap from local storage right away, on the calling thread.
			umImage= new UMImage(context, BitmapFactory.decodeFile(share_img));
		}else{
			umImage= new UMImage(context, share_img);
		}

		// The single umImage and share_url are reused by all six content objects below; only
		// titles and bodies differ.
		WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
		weiXinShareContent.setTargetUrl(share_url);
		weiXinShareContent.setShareContent(watch_name);
		weiXinShareContent.setTitle(share_text);
		weiXinShareContent.setShareImage(umImage);
		mController.setShareMedia(weiXinShareContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(watch_name);
		// Moments uses watch_name for both title and body, where the other platforms take
		// share_text as title.
		circleMedia.setTitle(watch_name);
		circleMedia.setShareImage(umImage);
		circleMedia.setTargetUrl(share_url);
		mController.setShareMedia(circleMedia);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(watch_name);
		qqShareContent.setTargetUrl(share_url);
		qqShareContent.setTitle(share_text);
		qqShareContent.setShareImage(umImage);
		mController.setShareMedia(qqShareContent);

		SinaShareContent sinaShareContent = new SinaShareContent();
		// The Sina and Tencent Weibo bodies append share_url straight after the text with no
		// separator, so a name N and a URL U give NU.
		sinaShareContent.setShareContent(watch_name + share_url);
		sinaShareContent.setTargetUrl(share_url);
		sinaShareContent.setTitle(share_text);
		sinaShareContent.setShareImage(umImage);
		mController.setShareMedia(sinaShareContent);

		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		qZoneShareContent.setShareContent(watch_name);
		qZoneShareContent.setTargetUrl(share_url);
		qZoneShareContent.setTitle(share_text);
		qZoneShareContent.setShareImage(umImage);
		mController.setShareMedia(qZoneShareContent);

		TencentWbShareContent txShareContent = new TencentWbShareContent();
		txShareContent.setShareContent(watch_name + share_url);
		txShareContent.setTargetUrl(share_url);
		txShareContent.setTitle(share_text);
		txShareContent.setShareImage(umImage);
		mController.setShareMedia(txShareContent);

	}

	/**
	 * @param share_img 为空时使用应用图标；以/开头时按本地文件解码；否则按地址加载
	 */
	public static void setShareContent3(Context context,UMSocialService mController,String watch_name,String share_text,String share_url, String share_img){
		// Same as setShareContent except that moments takes share_text as title and the Sina body
		// starts with share_text; Tencent Weibo still starts with watch_name.
		if(Tiffany.isStringEmpty(watch_name)){
			watch_name = share_text;
		}

		UMImage umImage;
		if(Tiffany.isStringEmpty(share_img)){
			umImage= new UMImage(context, R.drawable.app_logo);
		}else{
			if(share_img.startsWith("/")) {
				umImage = new UMImage(context, BitmapFactory.decodeFile(share_img));
			}else{
				umImage= new UMImage(context, share_img);
			}
		}

		WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
		weiXinShareContent.setTargetUrl(share_url);
		weiXinShareContent.setShareContent(watch_name);
		weiXinShareContent.setTitle(share_text);
		weiXinShareContent.setShareImage(umImage);
		mController.setShareMedia(weiXinShareContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(watch_name);
		circleMedia.setTitle(share_text);
		circleMedia.setShareImage(umImage);
		circleMedia.setTargetUrl(share_url);
		mController.setShareMedia(circleMedia);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(watch_name);
		qqShareContent.setTargetUrl(share_url);
		qqShareContent.setTitle(share_text);
		qqShareContent.setShareImage(umImage);
		mController.setShareMedia(qqShareContent);

		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(share_text + share_url);
		sinaShareContent.setTargetUrl(share_url);
		sinaShareContent.setTitle(share_text);
		sinaShareContent.setShareImage(umImage);
		mController.setShareMedia(sinaShareContent);

		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		qZoneShareContent.setShareContent(watch_name);
		qZoneShareContent.setTargetUrl(share_url);
		qZoneShareContent.setTitle(share_text);
		qZoneShareContent.setShareImage(umImage);
		mController.setShareMedia(qZoneShareContent);

		TencentWbShareContent txShareContent = new TencentWbShareContent();
		txShareContent.setShareContent(watch_name + share_url);
		txShareContent.setTargetUrl(share_url);
		txShareContent.setTitle(share_text);
		txShareContent.setShareImage(umImage);
		mController.setShareMedia(txShareContent);
	}

	/*判断是否安装微信客户端*/
	public static boolean isWxInstall(Context context){
		// The handler is only queried and never added to the SDK, unlike those in setupShare.
		UMWXHandler wxHandler = new UMWXHandler(context.getApplicationContext(),WX_APPID,WX_APP_SECRET);
		return wxHandler.isClientInstalled();
	}



}
