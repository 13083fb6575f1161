package cz.obvelin.io;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Serves content://cz.obvelin/ + Base64.encodeString(image URL), the address of the image in the
 * viewer's page: the file from the Cache, downloaded into it first when it isn't there.
 */
public class ImageProvider extends ContentProvider
{
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String url = Base64.decodeString(uri.getLastPathSegment());
		Cache cache = new Cache(getContext());
		if (!cache.contains(url)) {
			try {
				new DataLoader(cache, null, getContext()).doDownloadResource(new Resource(url, 1, Resource.TYPE_IMAGE));
			} catch (Exception e) {
				throw new FileNotFoundException(url + ": " + e);
			}
		}
		return ParcelFileDescriptor.open(cache.getFile(url), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
