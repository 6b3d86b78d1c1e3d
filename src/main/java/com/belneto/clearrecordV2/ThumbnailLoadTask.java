/*
 * Loads quarter-size thumbnails of the session's matching .jpg pictures from the album folder into
 * the fragment's thumbnails array, off the main thread.
 */
package com.belneto.clearrecordV2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.belneto.clearrecordlite.R;

import java.io.File;

class ThumbnailLoadTask extends AsyncTask<String, Void, Void> {
	
	final EditScreenFragment fragment;
	
	ThumbnailLoadTask(EditScreenFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(String... params) {
		
		File path = new File("/sdcard/ClearRecord/" + fragment.getString(R.string.album_name));
		File[] list = path.listFiles(new ThumbnailJpgFilter(this));

		if(list != null){
			int length = list.length;

			if(list.length > 0){
				
				// The array is replaced only when at least one picture matches, so an empty or
				// unreadable folder leaves the earlier thumbnails.
				fragment.thumbnails = new Bitmap[length];
				
				for(int i = 0; i < length; i++){
					
					//Options to get the height and width
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(list[i].getAbsolutePath(), options);
					int height = options.outHeight;
					int width = options.outWidth;
					
					Bitmap bitmap = BitmapFactory.decodeFile (list[i].getAbsolutePath());
					// The bounds-only decode gives full size, so each thumbnail is a quarter in
					// each side, e.g. 2048x1536 gives 512x384.
					Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width/4, height/4);

					fragment.thumbnails[i] = thumbnail;
				}
			}
		}
		return null;
	}
}
