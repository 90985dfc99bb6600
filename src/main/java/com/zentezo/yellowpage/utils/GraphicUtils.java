/*
 * Encodes a bitmap as text by compressing it to PNG in memory and writing the bytes as Base64 with
 * DEFAULT flags, which adds line breaks.
 */
package com.zentezo.yellowpage.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class GraphicUtils {

	/**
	 * 将图片编码为字符串：PNG 数据的 Base64 文本
	 */
	public static String bitmap2String(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
