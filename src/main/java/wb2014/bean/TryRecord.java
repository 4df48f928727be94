/*
 * Holds one try-on record that moves through three paths, each covering a different set of fields:
 * JSON mapping for the FieldAttri fields, an ORMLite table keyed by user_try_watch_id, and an
 * Android Parcel. Only the id, watch name, time, share URL, share title and share content are in
 * all three. Equality and hashing use the id alone, so two records with the same id count as equal
 * whatever their other fields hold.
 */
package wb2014.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 试戴记录类
 * 
 */
@DatabaseTable
public class TryRecord extends BaseJsonBean implements Parcelable {

	/**
	 * Equals the default value of user_id, 0, which a record has until setUser_id is called or a
	 * row is loaded.
	 */
	public static final long DEFAULT_USER = 0L;

	/**
	 * Carries no FieldAttri or DatabaseField mark and is not parcelled, so it reads 0 after a
	 * parcel round trip.
	 */
	int type;
	/**
	 * 拍摄记录ID
	 */
	@DatabaseField(id = true)
	@FieldAttri
	long user_try_watch_id;
	/**
	 * 手表名
	 */
	@DatabaseField
	@FieldAttri
	String watch_name;

	/**
	 * 试戴图片
	 */
	@DatabaseField
	String local_uri;

	/**
	 * 时间
	 */
	@FieldAttri
	@DatabaseField(columnName = "time")
	String add_time;

	/**
	 * 分享URL
	 */
	@DatabaseField
	@FieldAttri
	String share_url;

	/**
	 * Mapped from JSON only: it is not stored in the table and not parcelled, so it comes back
	 * null after either path.
	 */
	@FieldAttri
	String try_image;

	@FieldAttri
	String try_thumb;

	/**
	 * 分享的消息主体
	 */
	@DatabaseField
	@FieldAttri
	String share_title;
	/**
	 * 分享的消息简介
	 */
	@DatabaseField
	@FieldAttri
	String share_content;
	/**
	 *  点赞数量
	 */
	int praise_num;
	/**
	 * 用户ID
	 */
	@DatabaseField
	long user_id;

	public String getLocal_uri() {
		return local_uri;
	}

	public void setLocal_uri(String local_uri) {
		this.local_uri = local_uri;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public long getUser_try_watch_id() {
		return user_try_watch_id;
	}

	public void setUser_try_watch_id(long user_try_watch_id) {
		this.user_try_watch_id = user_try_watch_id;
	}

	public String getWatch_name() {
		return watch_name;
	}

	public void setWatch_name(String watch_name) {
		this.watch_name = watch_name;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public int getType() {
		return type;
	}

	public String getTry_image() {
		return try_image;
	}

	public String getTry_thumb() {
		return try_thumb;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTry_image(String try_image) {
		this.try_image = try_image;
	}

	public void setTry_thumb(String try_thumb) {
		this.try_thumb = try_thumb;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public TryRecord() {
	}

	/**
	 * Reads in the exact order that writeToParcel writes; type, try_image, try_thumb and user_id
	 * are not carried, so they keep 0 or null.
	 */
	public TryRecord(Parcel in) {
		user_try_watch_id = in.readLong();
		watch_name = in.readString();
		local_uri = in.readString();
		add_time = in.readString();
		share_url = in.readString();
		share_title = in.readString();
		share_content = in.readString();
		praise_num = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(user_try_watch_id);
		dest.writeString(watch_name);
		dest.writeString(local_uri);
		dest.writeString(add_time);
		dest.writeString(share_url);
		dest.writeString(share_title);
		dest.writeString(share_content);
		dest.writeInt(praise_num);

	}

	public static Parcelable.Creator<TryRecord> CREATOR = new Parcelable.Creator<TryRecord>() {

		@Override
		public TryRecord createFromParcel(Parcel source) {
			return new TryRecord(source);
		}

		@Override
		public TryRecord[] newArray(int size) {
			return new TryRecord[size];
		}

	};

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof TryRecord) {
			TryRecord other = (TryRecord) o;
			return user_try_watch_id == other.user_try_watch_id;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
	    // Narrows the long id to its low 32 bits, so for example 4294967297 gives 1, the same hash
	    // as id 1; equal ids still always give equal hashes.
	    return (int) user_try_watch_id;
	}

}
