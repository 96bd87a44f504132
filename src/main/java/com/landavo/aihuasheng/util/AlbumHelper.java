package com.landavo.aihuasheng.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.landavo.aihuasheng.entity.ImageBucket;
import com.landavo.aihuasheng.entity.ImageItem;

/**
 * The device's images from MediaStore, grouped into albums (buckets).
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver resolver;
	private List<ImageBucket> buckets;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Must be called before the first getImagesBucketList, or resolver is null.
	 */
	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/** The albums, read again when refresh is true or when they were never read. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// A refresh replaces the cached list; a list already handed out keeps its old contents.
		if (refresh || buckets == null) {
			buckets = readBuckets();
		}
		return buckets;
	}

	private List<ImageBucket> readBuckets() {
		// Image id to thumbnail path; an image with no thumbnail row gets null, and with several
		// rows the last one read wins.
		Map<String, String> thumbnails = new LinkedHashMap<String, String>();
		Cursor t = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null,
				null, null);
		if (t != null) {
			while (t.moveToNext()) {
				thumbnails.put(t.getString(0), t.getString(1));
			}
			t.close();
		}
		// Insertion order keeps albums in the order their first image appears.
		Map<String, ImageBucket> byBucket = new LinkedHashMap<String, ImageBucket>();
		Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Grouped by bucket id, not name, so two folders with one name stay apart.
				ImageBucket bucket = byBucket.get(c.getString(2));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = c.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					byBucket.put(c.getString(2), bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = c.getString(0);
				item.imagePath = c.getString(1);
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count++;
			}
			c.close();
		}
		// Empty when the image query yields no cursor.
		return new ArrayList<ImageBucket>(byBucket.values());
	}
}
