/*
 * Loads images for ImageViews on one background thread. pushTask shows each task's loading image
 * and queues the task; run takes the tasks in order. run reads each bitmap from a cache file on
 * external storage, downloading the file first when it is absent, and a Handler then puts the
 * bitmap on the view. The queue is a synchronized list, and the thread sleeps on its own monitor
 * while the list is empty until pushTask notifies it, or ends at that point if stopInsteadOfWait
 * is set. getCacheFile and interrupt share the cache folder cacheDir, and interrupt can delete
 * that folder before stopping the thread.
 */
package obrinia.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AsyncImgLoadThread extends Thread {
	public static final String CACHE_DIR = "witcher/image";	// 默认的缓存目录
	
	/**
	 * One load request: run fills in bitmap and the Handler reads it back.
	 */
	public static class Task {
		public ImageView imageView;
		public Bitmap bitmap = null;
		public String imgCacheName = null;
		public int loadingImgResourceId;
		public int loadingImgFailedResourceId = 0;
		public String imgUrl;
		
		public Task(String imgUrl, ImageView imageView, int loadingImgResourceId) {
			this(imgUrl, imageView, loadingImgResourceId, 0);
		}

		public Task(String imgUrl, ImageView imageView,
				int loadingImgResourceId, int loadingImgFailedResourceId) {
			this.imgUrl = imgUrl;
			this.imageView = imageView;
			this.loadingImgResourceId = loadingImgResourceId;
			this.loadingImgFailedResourceId = loadingImgFailedResourceId;
			
			this.imgCacheName = imgUrl.substring(imgUrl.lastIndexOf("/"));
		}
	}
	
	/**
	 * handleMessage runs on the Looper thread the handler was built on; a null bitmap leaves the
	 * view's current loading image in place.
	 */
	public static class LoadingImgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.bitmap != null) {
				task.imageView.setImageBitmap(task.bitmap);
			}
		}
	}
	
	private Context context;
	private List<Task> taskList;
	private LoadingImgHandler handler;
	private boolean stopInsteadOfWait;
	private boolean deleteCacheAfterInterrupt;	// 线程加载完成时(中断线程时)是否删除图像缓存
	
	public AsyncImgLoadThread(Context context) {
	    this.context = context;
		taskList = Collections.synchronizedList(new ArrayList<Task>());
		// new Handler() binds to the calling thread's Looper, so this thread object must be
		// constructed on the UI thread or another Looper thread for the view update to land there.
		handler = new LoadingImgHandler();
	}
	
	/**
	 * Same as the other constructor, plus whether interrupt clears the cache folder; the
	 * one-argument form leaves that false.
	 */
	public AsyncImgLoadThread(Context context, boolean deleteCacheAfterInterrupt) {
	    this.context = context;
	    this.deleteCacheAfterInterrupt = deleteCacheAfterInterrupt;
		taskList = Collections.synchronizedList(new ArrayList<Task>());
		handler = new LoadingImgHandler();
	}

	public void run() {
		for(;;) {
			if (taskList.size() > 0) {
				Task task = taskList.remove(0);
				Bitmap bitmap = null;
				// imgCacheName only gates the load here, since getCacheFile names the file from
				// imgUrl; a null or empty name sends a null bitmap, so the view keeps its loading
				// image.
				if (task.imgCacheName != null && task.imgCacheName.length() > 0) {
					try {
						File cacheFile = getCacheFile(task.imgUrl);
						// A null cacheFile, from unmounted storage or a blank URL, skips both
						// cache and download and falls to the failure image below.
						if(cacheFile != null && cacheFile.exists()) {
							// decodeFile yields null for a file it cannot decode, and the Handler
							// then leaves the loading image.
							bitmap = BitmapFactory.decodeFile(cacheFile.getCanonicalPath());
						} else if(task.imgUrl != null
								&& task.imgUrl.trim().length() > 0
								&& cacheFile != null) {
							URL myFileUrl = new URL(task.imgUrl);
							HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
							conn.setDoInput(true);
							conn.connect();
							try (InputStream is = conn.getInputStream();
									BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile))) {
								byte[] buf = new byte[1024];
								int len;
								// Copies until read returns -1 at the end of the stream.
								while((len=is.read(buf))>0)
									bos.write(buf, 0, len);
							} catch (IOException e) {
								// A broken download leaves no cache file, so the next load fetches
								// the image again.
								cacheFile.delete();
								throw e;
							}
							
							bitmap = BitmapFactory.decodeFile(cacheFile.getCanonicalPath());
						} else {
							if(task.loadingImgFailedResourceId != 0) {
								bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), task.loadingImgFailedResourceId);
							}
						}
					} catch (IOException e) {
						// Any I/O failure, from the connection, the copy or the canonical path,
						// ends in the failure image, or in a null bitmap when
						// loadingImgFailedResourceId is 0.
						if(task.loadingImgFailedResourceId != 0) {
							bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), task.loadingImgFailedResourceId);
						}
					}
				}
				task.bitmap = bitmap;
				// The task rides as msg.obj to the Handler, which sets the view on its own thread;
				// the what value 0 is never read.
				handler.sendMessage(Message.obtain(handler, 0, task));
			} else if (stopInsteadOfWait) {
				break;
			} else {
				synchronized (this) {
					try {
						// pushTask adds and notifies under this lock, so a task pushed since the
						// check above is found here and not waited past.
						if (taskList.size() == 0) this.wait();
					} catch (InterruptedException e) {
						// interrupt() ends the thread.
						break;
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#interrupt()
	 */
	@Override
	public void interrupt() {
		// Deletes on the calling thread, before the interrupt reaches run, using the current
		// cacheDir; if the storage path cannot be resolved, the deletion is skipped but the
		// interrupt still happens.
		if(deleteCacheAfterInterrupt) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			try {
				File dir = new File(sdCardDir.getCanonicalPath() + File.separator + cacheDir);
				if (dir.exists()) {
					delDirFiles(dir);
				}
			} catch (IOException e) {
			}
		}
		
		// If run is busy with a task, the interrupt flag stays set and the next wait throws at
		// once, so the thread ends the next time the queue is empty.
		super.interrupt();
	}
	
	// 删除缓存中的图像文件
	public boolean delDirFiles(File file){
		// Only the delete of the top-level file or folder decides the result; the results of
		// deletes inside it, including recursive ones for subfolders, are dropped.
		if(file == null || !file.exists()) {
			return false;
		}
		
        if(file.isFile()){
            return file.delete();
        }
        String[] files = file.list();
        // An empty folder is removed at once without walking it.
        if(files.length == 0){
            return file.delete();
        }
        for(int i=0; i<files.length; i++){
            File _file = new File(file, files[i]);
            if(_file.isDirectory()){
            	delDirFiles(_file);
            }else{
                _file.delete();
            }
        }
        return file.delete();
    }
	
	// 加入新的任务
	public synchronized AsyncImgLoadThread pushTask(Task task) {
		// Touches the ImageView, so pushTask belongs on the view's UI thread; it returns this so
		// that calls can be chained.
		task.imageView.setImageResource(task.loadingImgResourceId);	// 加载时需要显示默认加载的图片
		
		taskList.add(task);
		this.notify();
		return this;
	}
	
	// 获取imgUrl的缓存文件
	public File getCacheFile(String imgUrl) {
		if(imgUrl == null || imgUrl.trim().length() == 0) {
			return null;
		}
		
		File cacheFile = null;
		// 判断sdcard上是否有图片的该文件夹
		try {
			if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				String fileName = imgUrl.substring(imgUrl.lastIndexOf("/"));
				File dir = new File(sdCardDir.getCanonicalPath() + File.separator + cacheDir);
				if (!dir.exists()) {
					// Making the folder here lets the download open the file for writing; the
					// result of mkdirs is not checked.
					dir.mkdirs();
				}
				cacheFile = new File(dir, fileName);
			}
		} catch (IOException e) {
		}
		
		// Null for a blank URL, unmounted storage or a canonical-path failure.
		return cacheFile;
	}
	
	/**
	 * When true, run returns once the queue is empty instead of waiting; the flag is read on each
	 * pass that finds the queue empty.
	 */
	public AsyncImgLoadThread setStopInsteadOfWait(boolean stopInsteadOfWait) {
		this.stopInsteadOfWait = stopInsteadOfWait;
		return this;
	}
	
	/**
	 * @return 返回缓存文件的保存路径
	 */
	public String getCacheDir() {
		return cacheDir;
	}

	/**
	 * @param cacheDir 缓存文件的文件夹名
	 */
	public AsyncImgLoadThread setCacheDir(String cacheDir) {
		// The folder is relative to external storage; files already cached in an earlier folder
		// stay there, and interrupt does not delete them.
		this.cacheDir = cacheDir;
		return this;
	}

	private String cacheDir = CACHE_DIR;
}
