/*
 * Describes one article entry in a list: id, title, praise and tread counts, thumbnail, watch
 * name, add time, online price, percentage, labels, link, and a text saying how long ago it was
 * added. Values go in and out only through plain getters and setters, with no checks or derived
 * values. The item can be passed through a Parcel, where writeToParcel and the Parcel constructor
 * must keep the same field order, including the labels array.
 */
package wb2014.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 文章项
 * */
public class WorthItem extends BaseJsonBean implements Parcelable
{
    
    /**
     * Lets Android rebuild WorthItem objects from a Parcel. Without a public static CREATOR field,
     * reading a parcelled WorthItem fails at runtime.
     */
    public static final Parcelable.Creator<WorthItem> CREATOR = new Creator<WorthItem>()
                                                                 {
                                                                     
                                                                     @Override
                                                                     public WorthItem[] newArray(int size)
                                                                     {
                                                                         return new WorthItem[size];
                                                                     }
                                                                     
                                                                     @Override
                                                                     public WorthItem createFromParcel(Parcel source)
                                                                     {
                                                                         // Leaves all field reading to the Parcel
                                                                         // constructor, so the layout sits in one place
                                                                         // beside writeToParcel.
                                                                         return new WorthItem(
                                                                                 source);
                                                                     }
                                                                 };
    
    // 文章id
    @FieldAttri
    long article_id;
    // 标题
    @FieldAttri
    String title;
    // 赞的数量
    @FieldAttri
    int praise_num;
    // 踩的数量
    @FieldAttri
    int tread_num;
    // 缩略图路径
    @FieldAttri
    String thumb_url;
    // 表名
    @FieldAttri
    String watch_name;
    // 添加时间
    @FieldAttri
    String add_time;
    // 在线价格
    @FieldAttri
    double online_price;

    // 值超所值标签的值
    @FieldAttri
    double percentage;
    // 其他标签
    @FieldAttri(arrayBase=String.class)
    String[] labels;
    // 跳转地址
    @FieldAttri
    String href_url;

    // 添加时间距今的描述文本
    @FieldAttri
    String add_time_title;

    /**
     * @return the article_id
     */
    public long getArticle_id()
    {
        return article_id;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the praise_num
     */
    public int getPraise_num()
    {
        return praise_num;
    }

    /**
     * @return the tread_num
     */
    public int getTread_num()
    {
        return tread_num;
    }

    /**
     * @return the thumb_url
     */
    public String getThumb_url()
    {
        return thumb_url;
    }

    /**
     * @return the watch_name
     */
    public String getWatch_name()
    {
        return watch_name;
    }

    /**
     * @return the add_time
     */
    public String getAdd_time()
    {
        return add_time;
    }

    /**
     * @return the online_price
     */
    public double getOnline_price()
    {
        return online_price;
    }

    /**
     * @return the percentage
     */
    public double getPercentage()
    {
        return percentage;
    }

    /**
     * @return the labels
     */
    public String[] getLabels()
    {
        // Returns the stored array itself, so any change a caller makes to its elements is seen by
        // this item.
        return labels;
    }

    /**
     * @return the href_url
     */
    public String getHref_url()
    {
        return href_url;
    }

    /**
     * @return the add_time_title
     */
    public String getAdd_time_title()
    {
        // Returned as stored. Nothing here derives it from add_time, so the two agree only if both
        // are set together.
        return add_time_title;
    }

    /**
     * @param article_id
     *            the article_id to set
     */
    public void setArticle_id(long article_id)
    {
        this.article_id = article_id;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @param praise_num
     *            the praise_num to set
     */
    public void setPraise_num(int praise_num)
    {
        this.praise_num = praise_num;
    }

    /**
     * @param tread_num
     *            the tread_num to set
     */
    public void setTread_num(int tread_num)
    {
        this.tread_num = tread_num;
    }

    /**
     * @param thumb_url
     *            the thumb_url to set
     */
    public void setThumb_url(String thumb_url)
    {
        this.thumb_url = thumb_url;
    }

    /**
     * @param watch_name
     *            the watch_name to set
     */
    public void setWatch_name(String watch_name)
    {
        this.watch_name = watch_name;
    }

    /**
     * @param add_time
     *            the add_time to set
     */
    public void setAdd_time(String add_time)
    {
        this.add_time = add_time;
    }

    /**
     * @param online_price
     *            the online_price to set
     */
    public void setOnline_price(double online_price)
    {
        this.online_price = online_price;
    }

    /**
     * @param percentage
     *            the percentage to set
     */
    public void setPercentage(double percentage)
    {
        this.percentage = percentage;
    }

    /**
     * @param labels
     *            the labels to set
     */
    public void setLabels(String[] labels)
    {
        // Keeps the caller's array reference, not a copy.
        this.labels = labels;
    }

    /**
     * @param href_url
     *            the href_url to set
     */
    public void setHref_url(String href_url)
    {
        this.href_url = href_url;
    }

    /**
     * @param add_time_title
     *            the add_time_title to set
     */
    public void setAdd_time_title(String add_time_title)
    {
        this.add_time_title = add_time_title;
    }

    /**
     * Leaves every field at its default (0, 0.0 or null) until it is set. A null labels array is
     * later written to a Parcel as a null array.
     */
    public WorthItem()
    {
    }
    
    /**
     * Must read values in the same sequence writeToParcel writes them: a long, a string, two ints,
     * three strings, two doubles, a string array, then two strings.
     */
    public WorthItem(Parcel in)
    {
        super();
        this.article_id = in.readLong();
        this.title = in.readString();
        this.praise_num = in.readInt();
        this.tread_num = in.readInt();
        this.thumb_url = in.readString();
        this.watch_name = in.readString();
        this.add_time = in.readString();
        this.online_price = in.readDouble();
        // percentage is read and written as a double on both sides. Changing it to float or int on
        // one side only would break every later read.
        this.percentage = in.readDouble();
        // createStringArray reads the length written by writeStringArray, then that many strings.
        // A null array, written as length -1, comes back as null, and an empty array comes back
        // empty.
        this.labels = in.createStringArray();
        this.href_url = in.readString();
        this.add_time_title = in.readString();
    }
    
    /**
     * Defines the Parcel layout. flags is ignored because all fields are primitives, strings or a
     * string array.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(article_id);
        dest.writeString(title);
        dest.writeInt(praise_num);
        dest.writeInt(tread_num);
        dest.writeString(thumb_url);
        dest.writeString(watch_name);
        dest.writeString(add_time);
        dest.writeDouble(online_price);
        dest.writeDouble(percentage);
        // Written between the doubles and href_url, at the same point where the constructor calls
        // createStringArray. Moving it on one side only misaligns the last two strings.
        dest.writeStringArray(labels);
        dest.writeString(href_url);
        dest.writeString(add_time_title);
    }
    
    @Override
    public int describeContents()
    {
        // Returns zero since no field holds a file descriptor.
        return 0;
    }
    
}
