/*
 * Initializes the shared image loader once: if it is not yet configured, the picture cache folder
 * is created when absent, a configuration with a capped disk cache and weak-reference memory cache
 * is built, and the loader is initialized with it.
 */
package com.raldatec.uil.util;

import android.content.Context;

import com.raldatec.weishang.util.FilePathUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

public class CheckImageLoaderConfiguration {

	public static void checkImageLoaderConfiguration(Context ctx) {
		// 图片加载组件初始化
		if(!UniversalImageLoadTool.checkImageLoader()) {
			String cacheFilePath = FilePathUtil.getPicturePath_cache(ctx);
			File cacheFile = new File(cacheFilePath);
			// The disk cache is built on this folder, so it must exist first.
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
			        .threadPriority(Thread.NORM_PRIORITY - 2)
			        .diskCache(createDiskCache(cacheFile))
			        .diskCacheSize(50 * 1024 * 1024) //50Mb
			        .diskCacheFileCount(100)
			        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
			        .tasksProcessingOrder(QueueProcessingType.LIFO)
			        .threadPoolSize(2)
			        .memoryCache(new WeakMemoryCache())
			        .build();
			UniversalImageLoadTool.getImageLoader().init(config);
		}
	}

	private static DiskCache createDiskCache(File cacheFile) {
		try {
			// Caps the cache at 52,428,800 bytes (50 MB) and 100 files; an IOException falls back
			// to an unlimited cache in the same folder.
			return new LruDiskCache(cacheFile, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			return new UnlimitedDiskCache(cacheFile);
		}
	}
}
