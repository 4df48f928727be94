package wb2014.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

@DatabaseTable
public class WatchTryShow extends BaseJsonBean {

    /**
     * Primary key of the table. It is also the sole field used by equals and hashCode, so the
     * stored row and the in-memory identity agree.
     */
    @FieldAttri
    @DatabaseField(id = true)
    long user_try_watch_id;

    @FieldAttri
    String watch_name;

    @FieldAttri
    String try_image;

    @FieldAttri
    String watch_title;
    @FieldAttri
    String try_thumb;
    
    @FieldAttri
    int praise_num;

    @FieldAttri
    String add_time;
    
    @FieldAttri
    double online_price;
    
    @DatabaseField
    boolean isLike;
    
    /**
     * Kept as text, not as numbers.
     */
    @FieldAttri
    String thumb_size;
    
    
    @FieldAttri
    String share_url;
    @FieldAttri
    String share_title;
    @FieldAttri
    String share_content;

    /**
     * @param user_try_watch_id
     *            the user_try_watch_id to set
     */
    public void setUser_try_watch_id(long user_try_watch_id) {
        this.user_try_watch_id = user_try_watch_id;
    }

    /**
     * @param watch_name
     *            the watch_name to set
     */
    public void setWatch_name(String watch_name) {
        this.watch_name = watch_name;
    }

    /**
     * @param try_image
     *            the try_image to set
     */
    public void setTry_image(String try_image) {
        this.try_image = try_image;
    }

    /**
     * @param praise_num
     *            the praise_num to set
     */
    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    /**
     * @param add_time
     *            the add_time to set
     */
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    
    /**
     * @param watch_title the watch_title to set
     */
    public void setWatch_title(String watch_title) {
        this.watch_title = watch_title;
    }

    /**
     * @param online_price the online_price to set
     */
    public void setOnline_price(double online_price) {
        this.online_price = online_price;
    }

    /**
     * @return the user_try_watch_id
     */
    public long getUser_try_watch_id() {
        return user_try_watch_id;
    }

    /**
     * @return the watch_name
     */
    public String getWatch_name() {
        return watch_name;
    }

    /**
     * @return the try_image
     */
    public String getTry_image() {
        return try_image;
    }

    /**
     * @return the praise_num
     */
    public int getPraise_num() {
        return praise_num;
    }

    /**
     * @return the add_time
     */
    public String getAdd_time() {
        return add_time;
    }

    /**
     * @return the watch_title
     */
    public String getWatch_title() {
        return watch_title;
    }

    /**
     * @return the online_price
     */
    public double getOnline_price() {
        return online_price;
    }
    
    

    /**
     * @return the isLike
     */
    public boolean isLike() {
        return isLike;
    }

    /**
     * @param isLike the isLike to set
     */
    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    
    
    /**
     * @return the try_thumb
     */
    public String getTry_thumb() {
        return try_thumb;
    }

    /**
     * @return the thumb_size
     */
    public String getThumb_size() {
        return thumb_size;
    }

    /**
     * @param try_thumb the try_thumb to set
     */
    public void setTry_thumb(String try_thumb) {
        this.try_thumb = try_thumb;
    }

    /**
     * @param thumb_size the thumb_size to set
     */
    public void setThumb_size(String thumb_size) {
        this.thumb_size = thumb_size;
    }

    
    /**
     * @return the share_url
     */
    public String getShare_url() {
        return share_url;
    }

    /**
     * @param share_url the share_url to set
     */
    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * @return the share_title
     */
    public String getShare_title() {
        return share_title;
    }

    /**
     * @param share_title the share_title to set
     */
    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    /**
     * @return the share_content
     */
    public String getShare_content() {
        return share_content;
    }

    /**
     * @param share_content the share_content to set
     */
    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    /**
     * Equality rests only on user_try_watch_id, so a refreshed copy with new praise_num equals the
     * old one.
     */
    @Override
    public boolean equals(Object o) {
        return o!=null&&o instanceof WatchTryShow&&user_try_watch_id==((WatchTryShow)o).user_try_watch_id;
    }

    /**
     * The long id is cast to int. For example, 4294967297L hashes to 1, the same as id 1. That
     * collision is allowed, because equal ids still hash alike.
     */
    @Override
    public int hashCode() {
        return (int)user_try_watch_id;
    }
}
