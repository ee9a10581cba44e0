/*
 * Sets up the shared Universal Image Loader singleton and displays local, remote or drawable
 * images in ImageViews through it. The constructor gives the loader a three-thread pool and an
 * unlimited disk cache under the external cache directory. It also builds two option sets that
 * both cache in memory and on disk: RGB_565 for ordinary loads and ARGB_8888 for large images and
 * synchronous bitmap loads.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageHelper {
	protected ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
    private DisplayImageOptions mImageOptionsARGB888;


	public ImageHelper(Context context) {
		mImageLoader = ImageLoader.getInstance();
		File cacheDir =new File(context.getExternalCacheDir()+ C.CACHE_PATH);
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
		        .diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		// The loader is a process-wide singleton, so only the first ImageHelper's configuration
		// takes effect and later instances reuse it.
		if (!mImageLoader.isInited()) {
			mImageLoader.init(config);
		}
		
		mImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
  	        .bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		mImageOptionsARGB888 = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
	  	        .bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}
	
	/**
	 * 通过地址获取图片
	 * 
	 * @param path 图片地址
	 * @return Bitmap
	 */
	public Bitmap getBitmap(String path) {
	    // loadImageSync blocks the calling thread until the bitmap is decoded, so it must not run
	    // on the UI thread.
	    return mImageLoader.loadImageSync(path,mImageOptionsARGB888);
		    
	}

	/**
	 * get the ImageLoader object
	 * 
	 * @return return the object of Universal-image-loader
	 */
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	/** 从本地或者远端读取图片文件
	 * @param path 图片文件地址
	 * @param view
	 */
	public void loadImage(String path,ImageView view){
		this.loadImage(path, view, null);
	}
	
	public void loadImage(String path, ImageView view,ImageLoadingListener imageLoadingListener) {
		if(!path.toLowerCase().startsWith("http")&&!path.toLowerCase().startsWith("file://")){
			path="file://"+path;
		}
		if(!Functions.isEmpty(path)){
			getImageLoader().displayImage(path, view, mImageOptions, imageLoadingListener);
		}
	}

	public void loadBigImage(String path,ImageView view){
		if(!path.toLowerCase().startsWith("http")&&!path.toLowerCase().startsWith("file://")){
			path="file://"+path;
		}
		if(!Functions.isEmpty(path)){
			getImageLoader().displayImage(path, view,mImageOptionsARGB888);
		}
	}
	public void loadDrawableImage(int drawableid,ImageView view){
		getImageLoader().displayImage("drawable://"+drawableid, view);
	}
	
	/**
	 * 从本地或者远端读取图片
	 * @param path 图片的地址
	 * @param id 本地的默认图
	 * @param view
	 */
	public void loadImage(String path,int id,ImageView view){
		// The placeholder shows at once and stays if the path is empty or the load fails.
		view.setImageResource(id);
		if(!Functions.isEmpty(path)){
			loadImage(path, view);
		}
	}
	
	
}
