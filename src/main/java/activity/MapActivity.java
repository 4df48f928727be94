/*
 * Shows one destination, read from the launching Intent's string extras, as a marker on an AMap 2D
 * map, and passes it on to an installed navigation app. onCreate ties the MapView to the activity
 * lifecycle. init then parses the extras, adds the marker, opens its info window and centres the
 * camera on it. Tapping the info window makes startNavPkg collect which of three known map
 * packages are installed into mNavApps. NavAppsDialog then lists them through DialogAdapter and
 * hands the chosen package to startNavApp, which builds an Intent for that package.
 */
package activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bll.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.calvera.wb2014.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 提供地图接口
 *
 */
public class MapActivity extends ActivityBase2014  implements View.OnClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {

	/**
	 * Destination name and address from the extras; they are shown in the info window and mName is
	 * also put into the navigation URIs, and either may be null when the extra is absent.
	 */
	private String mName=null,mAddr=null;
	
	/**
	 * The three package names are probed by isPackageInstalled and compared in startNavApp to pick
	 * how the Intent is built.
	 */
	private static final String PKG_AMAP = "com.autonavi.minimap";
	private static final String PKG_BAIDU = "com.baidu.BaiduMap";
	private static final String PKG_TENCENT = "com.tencent.map";
	private MapView mapView;// 地图视图
	private AMap aMap;// 地图控制器
	private Marker mMarker;
	/**
	 * Read only by startNavApp, where a null value shows the waiting toast.
	 */
	private AMapLocation mLocation;
	
	/**
	 * Installed navigation packages in the order startNavPkg checked them; the dialog row index
	 * equals the array index.
	 */
	String[] mNavApps;
	
	/**
	 * Extra keys; all four are read as strings, so latitude and longitude must be passed as
	 * decimal text.
	 */
	public static final String AP_DEST_LAT ="ap_dest_lat";
	public static final String AP_DEST_LON ="ap_dest_lon";
	public static final String AP_DEST_ADDR ="ap_dest_addr";
	public static final String AP_DEST_NAME ="ap_dest_name";
	
	/**
	 * Kept after the first tap so later taps show the same fragment instance again.
	 */
	DialogFragment mNavAppsDialog;
	/**
	 * Destination coordinates parsed once in init and reused by every navigation Intent.
	 */
	double targetLat,targetLng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		
		// Must follow mapView.onCreate, because init calls mapView.getMap().
		init();
	}

	private void init() {
	    // A missing extra throws NullPointerException and non-numeric text throws
	    // NumberFormatException; "31.2" parses to 31.2.
	    targetLat = Double.valueOf(getIntent().getStringExtra(AP_DEST_LAT));
	    targetLng = Double.valueOf(getIntent().getStringExtra(AP_DEST_LON));
	    mName = getIntent().getStringExtra(AP_DEST_NAME);
	    mAddr = getIntent().getStringExtra(AP_DEST_ADDR);
	    
		// Guards the setup so listeners and the marker are added once per map controller.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);
			LatLng loc = new LatLng(targetLat,targetLng);
			// Anchor (0.5, 0.5) centres the circle icon on the point; the visible text comes from
			// getInfoWindow, not from the title or snippet.
			mMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_indicator))
					.position(loc)
					.title(mName).snippet("snippet").draggable(false));
			// Opens the info window immediately so it can be tapped to start navigation without
			// first tapping the marker.
			mMarker.showInfoWindow();
			// Zoom 18 with bearing 0 and tilt 0 gives a flat, north-up, close view of the
			// destination.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(loc).zoom(18).bearing(0).tilt(0).build();
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}

	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle call forwarded to it; here and below the forward
		// follows the super call.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public boolean onMarkerClick(Marker m) {
		return true;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// Only consulted when getInfoWindow returns null, which it never does here.
		return null;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		// Inflates a fresh view on every call with no parent; a null mName or mAddr shows as empty
		// text.
		View infoContent = getLayoutInflater().inflate(
				R.layout.cview_map_info_window, null);
		final TextView tvName = (TextView) infoContent.findViewById(R.id.shop_name);
		final TextView tvAddr = (TextView) infoContent.findViewById(R.id.shop_address);
		tvName.setText(mName);
		tvAddr.setText(mAddr);
		return infoContent;
	}
	
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping the info window starts the choice of navigation app.
		startNavPkg();
	}
	
	public void startNavApp(String appName){

		double bLat=0.0,bLng=0.0;
		
		// mLocation only decides whether the waiting toast appears; the URIs below use only the
		// target coordinates.
		if(mLocation!=null){
			bLat = mLocation.getLatitude();
			bLng = mLocation.getLongitude();
		}else{
			Toast.makeText(this, "等待定位", Toast.LENGTH_LONG).show();
		}
		
		// Built before the branch but used only by the PKG_AMAP branch, which sends the
		// coordinates unchanged.
		String url = "androidamap://viewMap?sourceApplication=wb2014&poiname="+mName+"&lat="+targetLat+"&lon="+targetLng+"&dev=0";
		Intent intent = new Intent();
		// An appName matching none of the three constants leaves the Intent empty.
		if(appName.equals(PKG_AMAP)){
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage(PKG_AMAP);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse(url));
		}
		else if(appName.equals(PKG_BAIDU)){
			try {
				// Converts the target from GCJ02 to BD09 for the PKG_BAIDU app; each conversion
				// needs both latitude and longitude.
				double bdLat = Location.Convert_GCJ02_To_BD09_Lat(targetLat, targetLng);
				double bdLng = Location.Convert_GCJ02_To_BD09_Lng(targetLat, targetLng);
				String baiduUrl = "intent://map/marker?location="+bdLat+","+bdLng+"&title="+mName+"&content="+mName+"&src=calvera.cn|wb2014#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
				// Parses the intent: URI, including its scheme and package, into an Intent; on
				// URISyntaxException the empty Intent from above remains.
				intent = Intent.getIntent(baiduUrl);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}else if(appName.equals(PKG_TENCENT)){
			// No URI form is used for this package, so it returns before startActivity.
			Toast.makeText(getApplicationContext(), "腾讯地图暂不支持URI API", Toast.LENGTH_LONG).show();
			return;
		}
		startActivity(intent);
	}
	
	private void startNavPkg() {
		// Checks the packages in a fixed order, AMap then PKG_BAIDU then PKG_TENCENT, and that
		// order becomes the row order of the dialog.
		List<String> listNavApps = new ArrayList<String>();
		if (isPackageInstalled(PKG_AMAP, getApplicationContext())) {
			listNavApps.add(PKG_AMAP);
		}
		if (isPackageInstalled(PKG_BAIDU, getApplicationContext())) {
			listNavApps.add(PKG_BAIDU);
		}
		if (isPackageInstalled(PKG_TENCENT, this)) {
			listNavApps.add(PKG_TENCENT);
		}
		// With nothing installed the array has length 0, and the dialog then shows its no-app
		// message.
		mNavApps = new String[listNavApps.size()];
		mNavApps = listNavApps.toArray(mNavApps);
		showNavAppsDialog();
	}

	private void showNavAppsDialog() {
		// Create an instance of the dialog fragment and show it
		if(mNavAppsDialog==null){
			mNavAppsDialog = new NavAppsDialog();
		}
		// Shown under the tag "chooseApp" through the activity's fragment manager.
		mNavAppsDialog.show(getFragmentManager(), "chooseApp");
	}

	/**
	 * 选择导航应用: 列出 mNavApps, 选中的应用去导航.
	 */
	public static class NavAppsDialog extends DialogFragment {
		/**
		 * Reaches its data through getActivity cast to MapActivity, so it works only while hosted
		 * by MapActivity; the row index which selects mNavApps[which].
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final MapActivity activity = (MapActivity) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("选择导航应用");
			// mNavApps is filled by startNavPkg; a recreated screen has none
			if (activity.mNavApps == null || activity.mNavApps.length == 0) {
				builder.setMessage("没有安装地图应用");
			} else {
				builder.setAdapter(activity.new DialogAdapter(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startNavApp(activity.mNavApps[which]);
					}
				});
			}
			return builder.create();
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * mapped to false.
	 */
	public static boolean isPackageInstalled(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	// 获取应用程序图标
	public static Drawable getDrawable(String packageName, Context context) {
		// Returns null when the package is not installed, and the row then shows no icon.
		PackageManager pm = context.getPackageManager();
		Drawable drawable = null;
		try {
			drawable = pm.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return drawable;
	}

	// 获取应用程序名称
	public static String getAppName(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Falls back to "???" when the package lookup failed.
		String name = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "???");
		return name;
	}

	/**
	 * Inner class that reads the enclosing activity's mNavApps directly, so it must only be
	 * created once that array is filled.
	 */
	private class DialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNavApps.length;
		}

		@Override
		public String getItem(int position) {
			return mNavApps[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the list supplies one, but still looks up the icon and label
			// from PackageManager on every call.
			View cView = convertView;
			if (cView == null) {
				cView = LayoutInflater.from(MapActivity.this).inflate(R.layout.item_nav_app, parent, false);
			}

			ImageView iv = (ImageView) cView.findViewById(R.id.app_icon);
			Drawable drawable = MapActivity.getDrawable(mNavApps[position], getApplicationContext());
			iv.setImageDrawable(drawable);

			TextView tv = (TextView) cView.findViewById(R.id.app_name);
			String text = MapActivity.getAppName(mNavApps[position], getApplicationContext());
			tv.setText(text);

			return cView;

		}
	}


}
