/*
 * Describes one watch-identification record that is stored as an ORMLite table row and passed
 * between Android components as a Parcelable. The id also names three image files, and the
 * relative-path getters put a fixed folder name in front of those names. writeToParcel and the
 * Parcel constructor must keep the same field order. parcels2WatchIdentificationInfos casts a
 * received Parcelable array back to this type.
 */
package com.calvera.watchidentification;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WatchIdentificationInfo implements Parcelable {
	
    public static final String IMGSHOWFILE = "/imgshow/";
    public static final String IMG400_300FILE = "/img43/";


	/**
	 * id = true makes this the primary key; the -1 default is always replaced, by the current time
	 * or by the value read from a Parcel.
	 */
	@DatabaseField(id = true)
	long id = -1;

	@DatabaseField
	String img400_300;
	
	@DatabaseField
	String imgShow;
	
	@DatabaseField
	public String result;
	
	@DatabaseField
	int count;
	
	@DatabaseField
	protected String first_img_url;
	
	/**
	 * imgMidrect has no DatabaseField, so it is not written to the table, though it is carried
	 * through the Parcel.
	 */
	public String imgMidrect;

	
	public WatchIdentificationInfo(){
		// The id and all three file names come from the creation time in milliseconds; for
		// example, an id of 123 gives "123.jpg".
		setId(System.currentTimeMillis());
		
	}
	
	public long getId() {
        return id;
    }
    /**
     * Overwrites imgShow, img400_300 and imgMidrect with "<id>.jpg", so any name set earlier
     * through their setters is lost when the id changes.
     */
    public void setId(long id) {
        this.id = id;
        imgShow = id + ".jpg";
        img400_300 = id + ".jpg";
        imgMidrect = id + ".jpg";
    }

    public String getImg400_300() {
        return img400_300;
    }
    public void setImg400_300(String img400_300) {
        this.img400_300 = img400_300;
    }

    public String getImg400_300RelativePath(){
    	// For example, if img400_300 is "123.jpg", this returns "/img43/123.jpg".
    	return "" + IMG400_300FILE + getImg400_300();
    }
    
    public String getImgShow() {
        return imgShow;
    }
    public void setImgShow(String imgShow) {
        this.imgShow = imgShow;
    }
    public String getImgShowRelativePath(){
    	return "" + IMGSHOWFILE + getImgShow();
    }
	
	public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public String getFirst_img_url() {
        return first_img_url;
    }

    public void setFirst_img_url(String first_img_url) {
        this.first_img_url = first_img_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
	public void writeToParcel(Parcel dest, int flags) {
	    // The write order must match the read order in the Parcel constructor; a new field has to
	    // be added at the same position in both.
	    dest.writeLong(id);
	    dest.writeString(img400_300);
	    dest.writeString(imgShow);
	    dest.writeString(result);
	    dest.writeInt(count);
	    dest.writeString(first_img_url);
	    dest.writeString(imgMidrect);
	}

	/** static stuff below */
	public static final Parcelable.Creator<WatchIdentificationInfo> CREATOR
	        = new Parcelable.Creator<WatchIdentificationInfo>() {
	    @Override
	    public WatchIdentificationInfo[] newArray(int size) {
	        return new WatchIdentificationInfo[size];
	    }
	
	    @Override
	    public WatchIdentificationInfo createFromParcel(Parcel source) {
	        return new WatchIdentificationInfo(source);
	    }
	};
	
	/**
	 * Assigns fields directly instead of calling setId, so the file names arrive exactly as they
	 * were written, even if they differ from "<id>.jpg".
	 */
	public WatchIdentificationInfo(Parcel in){
	    id = in.readLong();
	    img400_300 = in.readString();
	    imgShow = in.readString();
	    result = in.readString();
	    count = in.readInt();
	    first_img_url = in.readString();
	    imgMidrect = in.readString();
	}
	public static WatchIdentificationInfo[] parcels2WatchIdentificationInfos(Parcelable[] ps){
		WatchIdentificationInfo[] infos = null;
		// An empty input array gives null rather than an empty array; each element must really be
		// a WatchIdentificationInfo or the cast throws ClassCastException.
		if(ps.length > 0){
			infos = new WatchIdentificationInfo[ps.length];
		    for(int i=0;i!=infos.length;++i){
		    	infos[i] = (WatchIdentificationInfo)ps[i];
		    }
		}
		return infos;
	}
}
