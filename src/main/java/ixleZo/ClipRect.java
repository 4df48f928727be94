/*
 * Holds a crop rectangle as a size plus top-left offset, centres it inside a camera or plain size,
 * and derives axis-swapped or scaled copies. Set size before any setClipRect call, since each one
 * reads it.
 */
package ixleZo;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * 裁剪矩形,有帮助函数计算
 */
class ClipRect {
	public Size size;
	public int x, y;

	/**
	 * 计算矩形的位置
	 * @param size
	 */
	public void setClipRect(Camera.Size size) {
		if (size.height < this.size.h || size.width < this.size.w) {
			return; // 太小,就不居中了
		}

		// Subtraction binds before the shift, so this halves the spare width: 640 wide with a 400
		// rect gives x = 120.
		x = size.width - this.size.w >> 1;
		y = size.height - this.size.h >> 1;
	}
	
	/**
	 * 计算矩形的位置
	 * @param size
	 * @param offsetPercentage 矩形向右偏移值(相对x的百分比)
	 */
	public void setClipRect(Camera.Size size, float offsetPercentage) {
		if (size.height >= this.size.h && size.width >= this.size.w) {
			x = size.width - this.size.w >> 1;
			y = size.height - this.size.h >> 1;
		}
		
		// This shifts x even when it was not centred, and the compound assignment truncates, so x
		// = 120 with 0.25 becomes 150.
		x += x * offsetPercentage;
	}

	/**
	 * 计算矩形的位置
	 * @param size
	 */
	public void setClipRect(Size size) {
		if (size.h < this.size.h || size.w < this.size.w) {
			return; // 太小,就不居中了
		}

		x = size.w - this.size.w >> 1;
		y = size.h - this.size.h >> 1;
	}

	public ClipRect() {
	}

	/** 拷贝构造 */
	public ClipRect(ClipRect crect) {
		this.size = new Size(crect.size.w, crect.size.h);
		this.x = crect.x;
		this.y = crect.y;
	}

	/**
	 * 获得旋转后的
	 */
	public ClipRect getRotate() {
		ClipRect rect = new ClipRect();
		rect.x = y;
		rect.y = x;
		rect.size = new Size(size.h, size.w);
		return rect;
	}
	
	/**
	 * 获得按比例缩放后的矩形
	 */
	public ClipRect getRatioClipRect(float ratio) {
		ClipRect rect = new ClipRect();
		
		Rect r = new Rect(x, y, x + size.w, y + size.h);
		
		r.left = (int) (r.left * ratio);
		r.top = (int) (r.top * ratio);
		r.right = (int) (r.right * ratio);
		r.bottom = (int) (r.bottom * ratio);
		
		// The size comes from the truncated edges, so it can differ by one from a directly scaled
		// width or height.
		rect.size = new Size(r.right - r.left, r.bottom - r.top);
		rect.x = r.left;
		rect.y = r.top;
		return rect;
	}
}
