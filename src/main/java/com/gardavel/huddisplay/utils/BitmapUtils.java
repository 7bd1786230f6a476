/*
 * Static bitmap helpers that scale to an exact size, flatten pixels into packed RGB bytes and
 * stack three bitmaps into one.
 */
package com.gardavel.huddisplay.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * 图片处理工具类
 */
public class BitmapUtils {

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Separate x and y factors do not keep the aspect ratio; 200x100 to 100x100 scales by 0.5
		// and 1.0.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 取 24 位像素数据：每个像素 R、G、B 三个字节，从上到下逐行
	 */
	public static byte[] getPixels24(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Three bytes per pixel with alpha dropped: a 100x50 bitmap gives 15000 bytes, and pixel i
		// starts at index 3i.
		byte[] data = new byte[pixels.length * 3];
		for (int i = 0; i < pixels.length; i++) {
			data[i * 3] = (byte) ((pixels[i] >> 16) & 0xFF);
			data[i * 3 + 1] = (byte) ((pixels[i] >> 8) & 0xFF);
			data[i * 3 + 2] = (byte) (pixels[i] & 0xFF);
		}
		return data;
	}

	/**
	 * 合成路口放大图：底图上依次画箭头和遮罩（都拉伸到底图大小），结果与底图同样大小
	 */
	public static Bitmap toConformBitmap(Bitmap basic, Bitmap arrow, Bitmap mask) {
		Bitmap result = Bitmap.createBitmap(basic.getWidth(), basic.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect rect = new Rect(0, 0, basic.getWidth(), basic.getHeight());
		// Drawing order sets the layers, arrow over basic and mask over both; a null source rect
		// draws each whole bitmap stretched into rect.
		canvas.drawBitmap(basic, null, rect, null);
		canvas.drawBitmap(arrow, null, rect, null);
		canvas.drawBitmap(mask, null, rect, null);
		return result;
	}
}
