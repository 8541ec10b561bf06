/*
 * Android's part for the camera, which Robolectric lacks: a device's media provider turns the
 * file: address given in EXTRA_OUTPUT to ACTION_IMAGE_CAPTURE into a content address. This one
 * answers that call (MediaStore.AUTHORITY) with a content address and holds nothing.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class MediaProvider extends ContentProvider {
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable("out", Uri.parse("content://media/external/images/media/1"));
		return out;
	}

	public boolean onCreate() { return true; }
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
