package com.landavo.aihuasheng.profile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.entity.UserEntity;

/**
 * Shared by the tests of this area: image files, the device's gallery (MediaStore, which Robolectric
 * lacks, as a provider of image rows over real files), and the user's profile on the server.
 */
final class Media {

	/** A small real PNG file of the given colour. */
	static File image(String name, Color color) throws Exception {
		// The same directory is used by the gallery's insert, so a name used twice points at one
		// file.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
		dir.mkdirs();
		File f = new File(dir, name);
		// Every pixel has the one colour, so images of different colours have different bytes.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Installs an empty gallery. */
	static Gallery gallery() {
		// Registered under MediaStore.AUTHORITY, so the app's MediaStore queries reach it; each
		// call installs a new, empty gallery.
		return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** The profile the server now holds, as GerenFrament passes it on. */
	static UserEntity entity(String token) throws Exception {
		return new UserEntity(profile(token));
	}

	static JSONObject profile(String token) throws Exception {
		return TestSupport.get("https://app.example/apis/user/profile", token).getJSONObject("data")
				.getJSONObject("user");
	}

	/** The MediaStore images as the gallery keeps them: id, file, album. Thumbnails: none. */
	public static class Gallery extends ContentProvider {

		private final List<Object[]> rows = new ArrayList<Object[]>();

		/** Adds an image of an album; returns its content Uri. */
		Uri add(String album, File file) {
			// Ids start at 1 and equal list position plus one; path() and delete() rely on this,
			// so rows are never removed from the list.
			long id = rows.size() + 1;
			// Field order must match cols in query(): id, file, bucket id, bucket name. One album
			// name always gives one bucket id.
			rows.add(new Object[] { id, file.getPath(), album.hashCode(), album });
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}

		/** The file of a row, as the provider made it for an insert. */
		String path(Uri uri) {
			return (String) rows.get((int) ContentUris.parseId(uri) - 1)[1];
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// Thumbnail queries always get an empty cursor with the asked columns.
			if (uri.getPath().contains("thumbnails")) {
				return c;
			}
			String[] cols = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			for (Object[] row : rows) {
				// Deleted rows have no file and are skipped; any Uri other than the whole images
				// table selects one row by its id.
				if (row[1] == null || (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
						&& ContentUris.parseId(uri) != (Long) row[0])) {
					continue;
				}
				Object[] out = new Object[projection.length];
				// Asked columns not in cols stay null.
				for (int i = 0; i < projection.length; i++) {
					for (int k = 0; k < cols.length; k++) {
						if (cols[k].equals(projection[i])) {
							out[i] = row[k];
						}
					}
				}
				c.addRow(out);
			}
			return c;
		}

		/** A new image row whose file is yet to be written, as for the camera. */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Named by DISPLAY_NAME in the same cache directory; nothing is written, and the row
			// joins the "Camera" album.
			File f = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery"),
					values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
			return add("Camera", f);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Only the file is cleared, so later ids keep their positions; it always reports one
			// row.
			rows.get((int) ContentUris.parseId(uri) - 1)[1] = null;
			return 1;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}
	}

	private Media() {
	}
}
