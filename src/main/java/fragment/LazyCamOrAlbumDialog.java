/*
 * Dialog offering the camera or the album for trying on the watch named in its arguments, then
 * passing the chosen image's Uri with that name to TryInClipActivity. Each tap first requests the
 * watch's try-on data through WbwNetLazy and asks the image cache for its picture, then starts the
 * camera with an output Uri or the system picker. The camera output Uri comes from
 * getContentResolverUri, which reuses a MediaStore entry kept in default preferences or creates a
 * new one. fileUri and watchName are saved and restored so they outlive recreation of the dialog
 * while the other app is open, and onActivityResult dismisses the dialog whatever the result.
 */
package fragment;

import activity.TryInClipActivity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import bll.Configuration;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import java.io.File;
import java.io.IOException;

import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.net.WbHttpHelper;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

import net.ResponseHandler2_KLLazy;
import net.WbwNetLazy;

import wb2014.bean.WatchTry;

public class LazyCamOrAlbumDialog extends DialogFragment implements  AdapterView.OnItemClickListener  {
    /**
     * Request codes that let onActivityResult tell the camera result from the album result; any
     * other code dismisses and goes to the superclass.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 837;
    // 相册的请求返回码
    public static final int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 1092;
    // 表装文字
    String[] listitems;
    ListView mListView;
    public static final String ARG_WATCHNAME = "arg_watch_name";
    // uri还原
    public static final String SAVE_FILEURI = "LazyCamOrAlbumDialog_SAVE_FILEURI";
    int pos;
    // 手表的名字
    String watchName;
    // 照相的carm文件uri
    public Uri fileUri;
    /**
     * Styled without a title here; onCreateView also asks the window for no title.
     */
    public LazyCamOrAlbumDialog() {
        Log.i("klllll", "new LazyCamOrAlbumDialog");
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("klllll","onCreateView");
        View view = inflater.inflate(R.layout.fragment_dialog_get_pic, null,false);

        // Row 0 is the camera and row 1 the album; onItemClick depends on this order.
        listitems = new String[]{
                getResources().getString(R.string.camera),
                getString(R.string.album)};
        mListView = (ListView) view.findViewById(R.id.list);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The watch name comes from the arguments when given; setWatchName can also set it.
        Bundle b = getArguments();
        if (b != null) {
            watchName = b.getString(ARG_WATCHNAME);
        }
        Log.i("lazydialog","onCreateView watchname:" + watchName );
        return view;
    }

    /**
     * The adapter is set here, where getActivity() is available and onCreateView has already built
     * listitems.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //listview面的Adapter
        //Context context, int resource 行的layout, String[] objects

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dialog_lv, listitems);

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(this);
    }

    /**
     * Only non-null values are written, so a missing key means the value was never set.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null){
            if (fileUri != null)
                outState.putParcelable(SAVE_FILEURI, fileUri);
            if (watchName != null)
                outState.putString(ARG_WATCHNAME,watchName);
        }
    }
   /**
    * Restored values fill only fields that are still null, so values set earlier win. Example: a
    * recreated dialog whose watchName already came from its arguments keeps it and takes only
    * fileUri from the saved state.
    */
   public void onViewStateRestored(Bundle savedInstanceState){
       super.onViewStateRestored(savedInstanceState);
       if (savedInstanceState != null) {
           if (fileUri == null) {
               fileUri = savedInstanceState.getParcelable(SAVE_FILEURI);
           }
           if (watchName  == null) {
               watchName = savedInstanceState.getString(ARG_WATCHNAME);
           }
       }
   }
    /**
     * Returns the Uri given to the camera as EXTRA_OUTPUT, or null, with a toast and a non-crash
     * report, when no MediaStore entry could be had; onItemClick stores the result in fileUri,
     * which onActivityResult later passes on.
     */
    Uri goToCamera(){
        Uri uri= getContentResolverUri();
        if (uri == null){
            Toast.makeText(getActivity(), getResources().getString(R.string.hint_camera_no_outerstorager), Toast.LENGTH_LONG).show();
            Out.reportNotCrash(getActivity(),new Exception(getResources().getString(R.string.hint_camera_no_outerstorager)));
            return null;
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
        return uri;
    }
    private File createImageFile() throws IOException {
        File mediaStorageDir = getActivity().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);
        if (mediaStorageDir == null){
            // 无外存
            return null;
        }else {
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
            }
        }

        File imageFile = new File(mediaStorageDir, "tryOn.jpg");
        if (!imageFile.exists()) {
            imageFile.createNewFile();
        } else{
            Log.i("kllllll",imageFile.length()+"");
        }
        return imageFile;
    }
    File createCacheImageFile(){
        File mediaStorageDir = getActivity().getCacheDir();
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        File imageFile = new File(mediaStorageDir, "tryOn.jpg");
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.TITLE, "dbg_try_on");
        getActivity().getContentResolver().insert(Uri.fromFile(imageFile), cv);
        return imageFile;
    }
    /**
     * Reuses the Uri stored under TRYON_CAMERA_CONTENT_URI when a query on it finds a row;
     * otherwise it deletes the stale entry, inserts a new one into external MediaStore images and
     * stores that Uri's string. Returns null, leaving the preference unchanged, when the insert
     * throws or gives null. Example: an empty preference skips the query and goes straight to the
     * insert.
     */
    Uri getContentResolverUri(){
        //get pref
        Uri uri = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String uri_string = preferences.getString("TRYON_CAMERA_CONTENT_URI", "");
        //check is valid
        boolean isExists = false;
        if (!Tiffany.isStringEmpty(uri_string) && getActivity() != null) {
            uri =  Uri.parse(uri_string);
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() < 1){
                isExists = false;
                getActivity().getContentResolver().delete(uri,null,null);
                Out.reportNotCrash(getActivity(),new Exception("camera uri is delete we create it again"));
                Log.e("photouri","uri is not exists");
            } else {
                isExists = true;
            }
        }
        // Taken on first use, when the stored string is empty, and when the stored entry is gone.
        if (uri_string.length() == 0 || !isExists){
            //create
            Log.i("photouri","recreate");
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.TITLE, "dbg");
            Uri newuri = null;
            try{
                newuri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

            }catch (Exception e){
                return null;
            }
            if (newuri == null)
                return null;
            uri = newuri;
            preferences.edit().putString("TRYON_CAMERA_CONTENT_URI",uri.toString()).apply();
        }
        return uri;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.i("lazydialog","onItemClick watchname:" + watchName);
        final Activity activity  = getActivity();

        // The try-on data for watchName is requested on every tap, before either choice runs; its
        // watch image is then fetched through the image cache with a callback that ignores the
        // result.
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.TRY_GETAWATCH,"watch_name=" +  watchName, "YOUR_API_KEY");
        if (activity != null){
            WbwNetLazy.requestWithCache(activity, requestKL, false, WatchTry.class, new ResponseHandler2_KLLazy.IResponseSuccess() {
                @Override
                public void onSuccess(Object data, int flag) {
                    WatchTry bean = (WatchTry) data;
                    ((Wb2014Application)activity.getApplication()).getImgCache().getBitmap(-1, -1, bean.getWatch_image(), new WbHttpHelper.onResponse() {
                        @Override
                        public void resultBack(Object result) {
                            //do nothing
                        }
                    });
                }
            });
        }

        // Position 0 starts the camera and stores the Uri it was given, or null; position 1 starts
        // the system picker for any image type.
        switch (position) {
            case 0:
                // 选择0为拍照
                // 调用系统相机
                fileUri = goToCamera();
                break;
            case 1:
                // 为点击到图库
                // 调用系统图库
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, GALLERY_IMAGE_ACTIVITY_REQUEST_CODE);
                break;
        }
    }

    /**
     * Only RESULT_OK starts TryInClipActivity, while a cancelled or failed result still dismisses
     * the dialog. The camera path passes the fileUri chosen before the camera opened, restored by
     * onViewStateRestored if the dialog was recreated; the album path takes the picked Uri from
     * the result Intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // reportUI only logs, marking progress through this method.
        reportUI("0");

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE ) {
            if (resultCode == Activity.RESULT_OK) {
                // 照片保存到内存卡中
                reportUI("1");
                Intent i = new Intent(getActivity(), TryInClipActivity.class);
                String uid = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                reportUI("2");
                i.putExtra("TryInClipActivity.WATCH_TRY_URI",fileUri);
                i.putExtra("TryInClipActivity.WATCH_TRY",watchName);
                reportUI("3");
                startActivity(i);
            }
            reportUI("4");
            dismiss();
            reportUI("5");
        } else if (requestCode == GALLERY_IMAGE_ACTIVITY_REQUEST_CODE  ) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked Uri replaces fileUri, so getFileUri returns it from here on.
                fileUri = data.getData();
                Intent i = new Intent(getActivity(), TryInClipActivity.class);
                i.putExtra("TryInClipActivity.WATCH_TRY_URI",fileUri);
                i.putExtra("TryInClipActivity.WATCH_TRY",watchName);
                Log.d("haha","activity result:" + fileUri.toString() + " " + watchName);
                startActivity(i);
            }
            dismiss();
        } else {
            dismiss();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void reportUI(String s){
        Log.i("klllll","reportUI:"+s);
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setWatchName(String watchName) {
        this.watchName = watchName;
    }

}
