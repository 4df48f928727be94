/*
 * Extends an inherited watch identification record with a database table mapping, Parcel
 * rebuilding, and prase. prase turns the inherited result text into WatchBrief entries. When the
 * first entry's image URL differs from first_img_url, it stores the new URL and hands this record
 * to WatchIdentification.updateFirstImageUrl on a background task.
 */
package wb2014.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import bll.WatchIdentification;

import com.j256.ormlite.table.DatabaseTable;

import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

@DatabaseTable
public class WatchIdentificationInfo extends com.calvera.watchidentification.WatchIdentificationInfo {

    /**
     * Rebuilds instances of this subclass, not the superclass, from a Parcel, by calling the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<WatchIdentificationInfo> CREATOR = new Creator<WatchIdentificationInfo>() {
        
        @Override
        public WatchIdentificationInfo[] newArray(int size) {
            return new WatchIdentificationInfo[size];
        }
        
        @Override
        public WatchIdentificationInfo createFromParcel(Parcel source) {
            return new WatchIdentificationInfo(source);
        }
    };
    
    
    
    public WatchIdentificationInfo() {
    }
    
    
    
    

    
    public WatchBrief[] prase(final Context context)
    {
        WatchBrief[] watchBriefs=null;
        try
        {
            watchBriefs=WatchBrief.prase(result);
            // The update runs only when there is at least one entry and its image URL differs from
            // the stored one. Any exception here or while parsing is logged, and null is returned.
            if(watchBriefs!=null&&watchBriefs.length>0&&!(watchBriefs[0].image_url.equals(first_img_url)))
            {
                first_img_url=watchBriefs[0].image_url;
                 Tiffany.callInBackground(context,new Callable<Void>(){
                        @Override
                        public Void call() throws Exception
                        {
                            WatchIdentification.updateFirstImageUrl(context, WatchIdentificationInfo.this);
                            return null;
                        }
                    });
               
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            watchBriefs=null;
        }
        return watchBriefs;
    }
     public WatchIdentificationInfo(Parcel source) {
        super(source);
    }
}
