/*
 * Builds directory paths under the primary external storage and under a second card found next to
 * it, and creates the FILE_URL directory chain on demand. The second card's root is found by
 * scanning once and is then kept in static fields. The getters return paths from File.getPath(),
 * which have no trailing separator.
 */
package com.ixberix.utils;

import android.os.Environment;

import java.io.File;

/**
 * @Description: 存储卡操作类
 */
public class SdCard {
	public static final String FILE_URL = "/Android/data/Gdwx/";
	/**
	 * This becomes true once a sibling folder matches; after that, calls return the stored path
	 * without scanning. Until then, every call scans again.
	 */
	private static boolean extCardPathFound=false;
	/**
	 * This default is returned when no sibling folder matches or the parent cannot be listed.
	 */
	private static String extSdCardPath = "/mnt/sdcard-ext";

	/**
	 * 获取 特定版本的 扩展存储卡的根目录
	 */
	public static String getExSdCardRoot() {
		if(extCardPathFound){
			return extSdCardPath;
		}
		File parentSdcard = Environment.getExternalStorageDirectory()
				.getParentFile();// 获得SD卡的根目录
		// listFiles() returns null when the directory cannot be read, so the default is returned
		// instead of iterating.
		if (!parentSdcard.isDirectory() || parentSdcard.listFiles() == null){
			return extSdCardPath;
		}
		for (File file : parentSdcard.listFiles()) {
			// Example: among the siblings "sdcard", "sdcard1" and "extsdcard", the last two match,
			// because the name must contain "sdcard" but not equal it ignoring case. There is no
			// break, so the last match in listing order wins.
			if (!file.getName().equalsIgnoreCase("sdcard") && file.getName().contains("sdcard")) {
				extSdCardPath = file.getPath();
				extCardPathFound=true;
			}
		}
		return extSdCardPath;
		
		
		
	}

	/**
	 * 获取 当前机型的 内置卡根目录
	 * 
	 * @return
	 */
	public static String getSdCardRoot() {
		return Environment.getExternalStorageDirectory().getPath();// 获取根目录
	}
	
	/**
	 * 获取 存储内容测试视频的 目录
	 * @return
	 */
	public static String getTestExVideoPath() {
		// getPath() drops the trailing slash of FILE_URL, so callers must add "/" before a file
		// name.
		File root = new File(getExSdCardRoot() + FILE_URL);
		if (!root.isDirectory()) {
			// mkdir results are not checked, so the returned path may still not exist.
			makeExGdwxDir();
		}
		return root.getPath();
	}

	// 获取影像路径	
	public static String getGdwxImgPath() {
		File gdwxImgPath = new File(getSdCardRoot() + FILE_URL);
		if (!gdwxImgPath.isDirectory()) {
			makeGdwxDir();
		}
		return gdwxImgPath.getPath();
	}

	/*
	 * 获取 临时视频目录
	 */
	public static String getTestVideoPath() {
		File root = new File(getSdCardRoot() + FILE_URL +"tempVideo/");
		if (!root.isDirectory()) {
			makeDirTestVideo();
		}
		return root.getPath();
	}
	
	public static void makeDirTestVideo(){
		String sdCardRoot = getSdCardRoot();

		File gdwxPath = new File(sdCardRoot + FILE_URL);
		// 内存卡中 目录不存在
		if (!gdwxPath.isDirectory()) {
			// mkdir creates a single level, so the parent chain must exist before tempVideo can be
			// made.
			makeGdwxDir();
		}
		
		File testVideoPath = new File(sdCardRoot + FILE_URL+"tempVideo/");

		if (!testVideoPath.isDirectory()) {
			testVideoPath.mkdir();
		}
	}

	/**
	 * 创建外部存储卡多层目录
	 */
	public static void makeExGdwxDir() {
		String sdCardRoot = getExSdCardRoot();
		// Each level is made in turn because mkdir fails when its parent is missing.
		File androidPath = new File(sdCardRoot + "/Android/");
		// 内存卡中 目录不存在
		if (!androidPath.isDirectory()) {
			androidPath.mkdir();
		}

		File dataPath = new File(sdCardRoot + "/Android/data/");

		if (!dataPath.isDirectory()) {
			dataPath.mkdir();
		}

		File gdwxPath = new File(sdCardRoot + FILE_URL);

		if (!gdwxPath.isDirectory()) {
			gdwxPath.mkdir();
		}
	}

	/**
	 * 创建 内置卡多层目录
	 */
	public static void makeGdwxDir() {
		String sdCardRoot = getSdCardRoot();

		File androidPath = new File(sdCardRoot + "/Android/");
		// 内存卡中 目录不存在
		if (!androidPath.isDirectory()) {
			androidPath.mkdir();
		}

		File dataPath = new File(sdCardRoot + "/Android/data/");

		if (!dataPath.isDirectory()) {
			dataPath.mkdir();
		}

		File gdwxPath = new File(sdCardRoot + FILE_URL);

		if (!gdwxPath.isDirectory()) {
			gdwxPath.mkdir();
		}
	}
	/*
	 * 获取 SD卡中 存储缓存图片的目录
	 */
	public static File getImageCache(){
		// Only the parent folder is created; ImgCach itself is not made here.
		return new File(getGdwxImgPath()+"/ImgCach/");

	}

}
