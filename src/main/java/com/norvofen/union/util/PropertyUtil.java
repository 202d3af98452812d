/*
 * Returns one setting from assets/norvofen.properties. The file is loaded on the first call and
 * the result is kept for the process; synchronized guards that first load.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * @Description: 读取assets下的norvofen.properties配置
 */
public class PropertyUtil {

	private static final String FILE_NAME = "norvofen.properties";
	private static Properties mProperties = null;// 只加载一次

	// 读取参数，文件或参数不存在时返回默认值
	public static synchronized String getConfig(Context ctx, String key, String def) {
		if (mProperties == null) {
			Properties properties = new Properties();
			try {
				InputStream in = ctx.getAssets().open(FILE_NAME);
				properties.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				Log.e("PropertyUtil", "读取 " + FILE_NAME + " 失败: " + e.getMessage());
			}
			// An empty set is cached even when loading fails, so the file is not retried and every
			// key returns its default until the field is reset.
			mProperties = properties;
		}
		return mProperties.getProperty(key, def);
	}
}
