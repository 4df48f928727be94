package com.calvera.watchidentification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Static geometry helpers that size the guide box on the camera view and convert it between
 * display and frame coordinates for cropping. calculateGuideRect fits a 3:4 box, the two
 * calculateClipRect methods map it into a frame turned by -90 degrees, calculateMiddleRect derives
 * a full-height band and transposition swaps the axes.
 */
public class SpecialZone {
	/**
	 * 这段代码没有太多算法，主要计算摄像头视图上引导框的位置
	 * @param displayW 摄像头视图整体的宽度
	 * @param displayH 摄像头视图整体的高度
	 * @param offsetPercentage >0则为向下偏移，<0则为向上偏移，=0则居中
	 * @return 摄像头视图上引导框
	 */
	public static Rect calculateGuideRect(Context context, int displayW, int displayH, float offsetPercentage) {
		int h = context.getResources().getDimensionPixelSize(R.dimen.target_img_hight);
		// The width is three quarters of the height, which keeps the box 3:4 and portrait.
		int w = (int) (h / 4f * 3f);
		if (w > displayW || h > displayH) {
			//当显示的摄像头视图过小时,必须取最小值进行比对,这个值设置为800,因为即便是微距镜头,其在满足放大倍数之时的最小清晰画面大多为600*800,这种情况下应设置为左右留空
			//这种情况可能出现在平板的9寸以上按照默认方式,9寸为例,fragment的宽度为加起来不到2/3屏幕大小的情况,如果摄像头水平放置,水平镜头应取2/3,竖直镜头取的是3/4
			//其他情况可能出现在采用嵌套的展示形式
			int stepH = (int) (displayH / 5f);
			h = displayH;
			while (true) {
				w = (int) (h / 4f * 3f);
				if (w <= displayW && h <= displayH) {
					break;
				}
				h -= stepH;
				if (w > 0 && h > 0) {
					continue;
				}
				//如果计算到这个size仍然不够,就返回最小的size
				if (displayH >= 800) {
					w = 600;
					h = 800;
				} else {
					w = 300;
					h = 400;
				}
				break;
			}
		}
		Rect rect = new Rect();
		rect.top = (displayH - h) / 2;
		// top is an int, so the product is truncated; an offset of -1 moves the box to 0, and 1
		// doubles top so that the box ends at the bottom edge.
		rect.top += rect.top * offsetPercentage;
		rect.bottom = rect.top + h;
		rect.left = (displayW - w) / 2;
		rect.right = rect.left + w;
		return rect;
	}

	/**
	 * 将引导框的等功能图区分这三点的计算
	 */
	public static Rect calculateClipRect3(int frameHeight, Rect rectInDisplay) {
		Matrix m_android = new Matrix();
		// Together with the translation, a point (x, y) maps to (y, frameHeight - x): the rect
		// 100,0,400,400 with frameHeight 720 becomes 0,320,400,620.
		m_android.postRotate(-90, 0, 0);//任意点围绕原点旋转作用于平面旋转都可以按这三步来计算
		m_android.postTranslate(0, frameHeight);//因为旋转后所有点都在第四象限,因此需要平移,所有的旋转之后的平移计算都有这么一个公式
		RectF rect_android = new RectF();
		m_android.mapRect(rect_android, new RectF(rectInDisplay));
		return new Rect((int) rect_android.left, (int) rect_android.top, (int) rect_android.right, (int) rect_android.bottom);
	}

	/**
	 * @param scale 从fragment到camera的放大倍率
	 */
	public static Rect calculateClipRect(int frameHeight, Rect rectInDisplay, float scale) {
		Matrix m_android = new Matrix();
		m_android.postRotate(-90, 0, 0);//任意点围绕原点旋转作用于平面旋转都可以按这三步来计算
		// The scale sits between the rotation and the translation, so a point maps to (scale * y,
		// frameHeight - scale * x); with scale 0.5 and frameHeight 720, the rect 100,0,400,400
		// gives 0,520,200,670.
		m_android.postScale(scale, scale, 0, 0);
		m_android.postTranslate(0, frameHeight);
		RectF rect_android = new RectF();
		m_android.mapRect(rect_android, new RectF(rectInDisplay));
		return new Rect((int) rect_android.left, (int) rect_android.top, (int) rect_android.right, (int) rect_android.bottom);
	}

	/**
	 * 移动图片至大图,计算要加框的小图在大图中的大图的位置,即计算横竖向图片在大图中的大图的位置
	 */
	public static Rect calculateMiddleRect(Bitmap bitmap, Rect clipRect) {
		// Keeps the clip's columns and spans the bitmap's full height.
		return new Rect(clipRect.left, 0, clipRect.right, bitmap.getHeight());
	}

	/**
	 * 交换矩形的横纵坐标
	 */
	public static Rect transposition(Rect rect) {
		Rect result = new Rect();
		result.left = rect.top;
		result.top = rect.left;
		result.right = rect.bottom;
		result.bottom = rect.right;
		return result;
	}
}
