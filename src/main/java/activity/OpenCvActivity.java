/*
 * Shows a VertialCliperView and gives it three rectangles derived from the window's visible
 * display frame. Each spans the full width: the max rectangle is inset 100 px from the top and
 * bottom, the clip rectangle 300 px and the min rectangle 500 px.
 */
package activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Window;

import com.calvera.wb2014.R;

import kl.toolkit.view.VertialCliperView;

public class OpenCvActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencv);

        VertialCliperView vcv = (VertialCliperView)findViewById(R.id.vcv);
        
        Rect rect = getDisplayRect();
        // For a frame with top 0 and bottom 1920, min runs 500 to 1420, clip 300 to 1620 and max
        // 100 to 1820.
        Rect min = new Rect(rect.left,rect.top+500,rect.right,rect.bottom-500);
        vcv.setMinRect(min);
        Rect max = new Rect(rect.left,rect.top+100,rect.right,rect.bottom-100);
        vcv.setMaxRect(max);
        Rect clip = new Rect(rect.left,rect.top+300,rect.right,rect.bottom-300);
        vcv.setClipRect(clip);
    }
    
	public Rect getDisplayRect(){
    	Window window = getWindow();
    	Rect frame = new Rect();
    	// 应用区域
    	window.getDecorView().getWindowVisibleDisplayFrame(frame);
    	return frame;
    }

}
