/*
 * Wraps the try-watch settings in one object. The outer bean's only field, try_watch, holds a
 * nested bean with the switch, the image URLs, the link, id and title, and the mobile button text
 * and URL. Both classes extend BaseJsonBean and mark their fields with FieldAttri. Nothing here
 * reads or checks the values, so they hold whatever is set or loaded.
 */
package wb2014.bean;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

public class Config extends BaseJsonBean {

	public Config() {
    }

	
	/**
	 * Stays null until it is set or filled from data, so callers must check it before reading any
	 * setting.
	 */
	@FieldAttri
	public TryWatchConfig try_watch;
	
	
	/**
	 * Static, so it can be built with its own no-argument constructor and needs no enclosing
	 * Config.
	 */
	public static class TryWatchConfig extends BaseJsonBean {
		
		public TryWatchConfig() {
	    }

		/**
		 * 试表开关
		 */
		@FieldAttri
		int activity_open;
		/**
		 * 弹窗图片的url
		 */
		@FieldAttri
		String activity_alert_image_url;
		/**
		 * 活动图片的url
		 */
		@FieldAttri
		String activity_image_url;
		/**
		 * 活动链接
		 */
		@FieldAttri
		String activity_href;
		
		/**
		 *  活动id
		 */
		@FieldAttri
		int activity_id;
		/**
		 *  活动标题
		 */
		@FieldAttri
		String activity_title ;
        
		@FieldAttri
		 String activity_mobile_button;
		
		 
		@FieldAttri
		 String activity_mobile_url ;
	    
		
		public String getActivity_mobile_button() {
		    return activity_mobile_button;
	    }
		
		
		public String getActivity_mobile_url() {
		    return activity_mobile_url;
	    }
		
		
		public void setActivity_mobile_button(String activity_mobile_button) {
		    this.activity_mobile_button = activity_mobile_button;
	    }
		
		
		public void setActivity_mobile_url(String activity_mobile_url) {
		    this.activity_mobile_url = activity_mobile_url;
	    }
		
		
		/**
		 * An unset id reads 0 rather than null, because the field is a primitive int.
		 */
		public int getActivity_id() {
		    return activity_id;
	    }
		
		
		public void setActivity_id(int activity_id) {
		    this.activity_id = activity_id;
	    }
		
		
		public void setActivity_title(String activity_title) {
		    this.activity_title = activity_title;
	    }
		
		
		public void setActivity_alert_image_url(String activity_alert_image_url) {
		    this.activity_alert_image_url = activity_alert_image_url;
	    }
		
		
		/**
		 * Returned as stored; this class gives no meaning to particular values, and an unset field
		 * reads 0.
		 */
		public int getActivity_open() {
		    return activity_open;
	    }


	    public String getActivity_image_url() {
	    	return activity_image_url;
	    }


	    public String getActivity_href() {
	    	return activity_href;
	    }

	    
	    public void setActivity_open(int activity_open) {
		    this.activity_open = activity_open;
	    }


	    public void setActivity_image_url(String activity_image_url) {
		    this.activity_image_url = activity_image_url;
	    }


	    public void setActivity_href(String activity_href) {
		    this.activity_href = activity_href;
	    }


	    public String getActivity_title() {
		    return activity_title;
	    }


	    public String getActivity_alert_image_url() {
	    	return activity_alert_image_url;
	    }
		
		
	}

	

}
