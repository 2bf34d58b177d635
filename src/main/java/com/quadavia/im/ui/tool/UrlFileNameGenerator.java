/*
 * Builds cache file names from URLs: p.a(url) gives the base, and then either a tail of the URL or
 * a short extension is appended.
 */
package com.quadavia.im.ui.tool;

import android.text.TextUtils;

import com.danikula.videocache.p;
import com.danikula.videocache.file.FileNameGenerator;

/**
 * 视频缓存，文件名称生成器。
 */
public class UrlFileNameGenerator implements FileNameGenerator {

	//填充位数
	private static final int EXTENSION_PADDING = 4;
	
	/**
	 * 得到url的扩展名后缀
	 */
	private String getExtension(String url){
		String extension ="";
		int dotIndex = url.lastIndexOf('.');
		int slashIndex = url.lastIndexOf('/');
		// An extension counts only after the last slash and with at most four characters after the
		// dot. For a.com/v.mp4 the dot is at 7, and 7+2+4=13 exceeds the length of 11, so mp4 is
		// kept.
		if(dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + EXTENSION_PADDING > url.length()){
			extension =url.substring(dotIndex+1, url.length());
		}
		return extension;
	}
	
	@Override
	public String generate(String url) {
		String extension = getExtension(url);
		//得到最后'.'出现的位置
		int dotIndex = url.lastIndexOf('.');
		//如果url长度和扩展名的下标长度都大于18的话，就截取一下url地址了
		if (url.length()>18 && dotIndex > 18) {
			// Keeps the 18 characters before the last dot plus the rest of the URL, with slashes
			// and backslashes turned into underscores.
			String str =p.a(url) + url.substring(dotIndex-18).replace('/', '_').replace('\\', '_');
			return str;
		} else {
			String urlMD5 = p.a(url);
			return TextUtils.isEmpty(extension) ? urlMD5 : urlMD5 + "." + extension;
		}
	}

}
