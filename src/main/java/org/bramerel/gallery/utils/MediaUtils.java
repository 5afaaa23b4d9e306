/*
 * Static helpers for the gallery. They load image and video rows from the MediaStore into
 * GalleryData.mediaList, derive albums and month sections from that list, and sort
 * GalleryData.sortedMedia by title, size or time according to saved preferences. Call loadMedia
 * before loadAlbums, buildSections or showAlbumDetail, because those methods read the list it
 * fills. Other helpers delete, rename and copy files while keeping the MediaStore in step, launch
 * video playback and sharing, place a popup and format sizes. Most failures are printed and
 * swallowed, so callers see them only as a false or null return or an unchanged result.
 */
package org.bramerel.gallery.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

import org.bramerel.gallery.R;
import org.bramerel.gallery.model.Album;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.model.CustomMediaPrivate;
import org.bramerel.gallery.model.Section;

public class MediaUtils {
	
	/**
	 * The buffer and counters for copyFile live in static fields, so every call reuses and
	 * overwrites the same state. bufferLimit caps each read chunk at 1 MiB (1,048,576 bytes).
	 */
	private static byte[] copyBuffer;
	private static int bufferLimit = 1024 * 1024;
	private static int chunkSize;
	private static int remainingBytes;
	private static int copyReadCount;
	private static FileInputStream copyInputStream;
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels.
	 * @param context
	 *            the context, to get resources and device specific display
	 *            metrics.
	 * @return A float value to represent px equivalent to dp depending on
	 *         device density.
	 */
	public static float dpToPx(Context context, float dp) {
		// Multiplies by the display density factor without rounding: with density 2.0, 16 dp gives
		// 32 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}
		
	//return the gallery folder
	public static File getGalleryDirectory() {
		// Builds the Pictures folder under the external storage root and creates it first, so the
		// Gallery subfolder can be made inside it. The mkdir results are ignored, so the returned
		// File may not exist if creation failed.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_PICTURES);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
		
        // Create the storage directory if it does not exist
	    mediaStorageDir = new File(mediaStorageDir, "Gallery");
	    
	    if (!mediaStorageDir.exists()) {
	    	mediaStorageDir.mkdir();
	    }
	    
	    return mediaStorageDir;
	}
	
	//return a timestamp data
	
	public static String timestampName()
	{
		// HH is the hour on a 24-hour clock (00-23).
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The pattern yields a 15-character name: date digits, an underscore, then time digits to
		// the second. Two calls within the same second therefore return the same string.
		Date date = new Date();
		return simpleDateFormat.format(date);
	}
	
	/**
	 * Picks the unit from the base-1024 logarithm. For 1536, log10(1536)/log10(1024) is about
	 * 1.06, which truncates to 1, so 1536/1024 = 1.5 and the result is "1.5 KB". A size of 1023
	 * stays "1023 B". Sizes of zero or less return "0" with no unit, which also keeps log10 away
	 * from zero.
	 */
	public static String formatFileSize(long size)
	{
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    int digitgroups = (int) (Math.log10(size)/Math.log10(1024));
	    // The pattern keeps up to two decimals and drops trailing zeros, so 2048 bytes prints as
	    // "2 KB".
	    return new DecimalFormat("###0.##").format(size/Math.pow(1024, digitgroups)) + " " + units[digitgroups];
	}
	
	@SuppressLint("WrongConstant")
	public static void playVideo(Context context, String path)
	{
		try
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				File videoFile = new File(path);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// setFlags replaces any existing flags, so the intent carries only the read grant.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
				// The authority must match a provider declared for this app, and the path must
				// fall under that provider's configured roots, or getUriForFile throws.
				Uri videoUri = FileProvider.getUriForFile(context, "org.bramerel.gallery.album.picture1.provider", videoFile);	
		  		
				intent.setDataAndType(videoUri, "video/*");
				context.startActivity(intent);
			}
			else
			{
				File fileToPlay = new File(path);
			 	Intent myIntent = new Intent(Intent.ACTION_VIEW);
			 	myIntent.setDataAndType(Uri.fromFile(fileToPlay), "video/*");
			 	context.startActivity(myIntent);
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@SuppressLint("WrongConstant")
	public static void shareImages(Context context,  ArrayList<Uri> listUri)
	{
		if(listUri != null)
		{
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("image/*");
		 	intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listUri);

          	// NEW_TASK allows the activity to be started from a non-Activity context, such as the
          	// application context.
          	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          	context.startActivity(intent);
		}
	}
		
	/**
	 * Rebuilds GalleryData.mediaList from MediaStore rows whose media type is image or video,
	 * newest first by datetaken.
	 */
	public static void loadMedia(Context context) {
		Cursor cursor = null;
		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
	    		 + " OR " +  MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		String columns[] = new String[]{ MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE, "datetaken", "bucket_id", "bucket_display_name" };
		
		// The datetaken DESC order matters downstream: buildSections groups only adjacent items,
		// and loadAlbums uses the first item it sees in each bucket as the cover.
		cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), columns, selection, null, "datetaken DESC");
		try {
			// The list is cleared only when the query returns at least one row, so an empty result
			// leaves the previous items in place.
			if (cursor.moveToFirst() == true) {
				GalleryData.mediaList.clear();
				Calendar calendar = Calendar.getInstance();
	            
	    		while(!cursor.isAfterLast()) {
	    			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
			
	    			File file = new File(path);
	    			// Rows whose file no longer exists on disk are skipped, so the list can be
	    			// shorter than the cursor.
	    			if (file.exists()) {
	    				long taken = cursor.getLong(cursor.getColumnIndex("datetaken"));
	    				calendar.setTimeInMillis(taken);
	    				// This month-and-year text, formatted in the device locale, becomes the
	    				// section key in buildSections.
	    				String takenTime = DateFormat.format("MMMM yyyy", calendar).toString();
	    			
	    				GalleryData.mediaList.add(new CustomMedia(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)), cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)), taken, takenTime, cursor.getString(cursor.getColumnIndex("bucket_id")), cursor.getString(cursor.getColumnIndex("bucket_display_name")), cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))));
	    			}
	    			// moveToNext must run for every row, skipped ones included, or the loop would
	    			// never reach isAfterLast.
	    			cursor.moveToNext();
	    		}
			} // if
    	} catch (Exception e) {
    		e.printStackTrace();
    		return;
    	}
    	finally {
    		cursor.close();
    	}
    	cursor.close();
	}

	/**
	 * Builds GalleryData.albums from the already loaded mediaList, so loadMedia must run first. An
	 * empty mediaList yields no bucket albums.
	 */
	public static void loadAlbums(Context context) {
		Uri uri = null;
		Cursor cursor = null;
		String selectionClause = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
		    		 + " OR " +  MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		String columns[] = new String[]{ MediaStore.Files.FileColumns.MEDIA_TYPE, "bucket_id" };
		uri = MediaStore.Files.getContentUri("external");
		
		//clear first the albums list
		GalleryData.albums.clear(); //remove all the albums
		
		// Records bucket ids that already have an album. Each bucket is therefore queried once,
		// and its cover is the first media of that bucket in mediaList order.
		HashSet<String> albumsId = new HashSet<String>(); //use to check if the album has already been added

		for(CustomMedia media : GalleryData.mediaList) {
			
			if(!albumsId.contains(media.getMediaBucketId())) {
		
				//count the media
				try {
					// The image-or-video clause is wrapped in parentheses so its OR cannot
					// override the bucket filter. The album count is the number of matching
					// MediaStore rows in that bucket.
					cursor = context.getContentResolver().query(uri, columns, "(" + selectionClause + ")" + " AND " + "bucket_id" + "=?", new String[]{ String.valueOf(media.getMediaBucketId()) }, null);
					GalleryData.albums.add(new Album(media.getMediaBucketId(), media.getMediaParent(), media.getMediaPath(), cursor.getCount(), media.getMediaType()));
		        	cursor.close();
	  				    				
	  				albumsId.add(media.getMediaBucketId());
	  			
				} catch (Exception e) {
					e.printStackTrace();
					// A failed query stops the scan, leaving only the albums added so far.
					break;
				}
			}
		}
		// Sorting happens before the favorites album is inserted, so that entry stays at index 0.
		Collections.sort(GalleryData.albums, new AlbumTitleComparator());
	    
		GalleryDbHelper myDb = new GalleryDbHelper(context);
	    //insert the favorites on the top position
	    try {
	    	// When favorites come back, an album built from the first favorite's bucket, parent
	    	// and path is placed first, with the number of favorites as its count.
	    	ArrayList<CustomMedia> favMedia = myDb.getFavorites();
	    	if (favMedia != null) {
	    		CustomMedia media = favMedia.get(0);
	    		if (media != null) {
	    			GalleryData.albums.add(0, new Album(media.getMediaBucketId(), media.getMediaParent(), media.getMediaPath(), favMedia.size(), media.getMediaType()));
	    		}
	    		favMedia.clear();
	    	}
	    	
	    } catch (Exception e) {
	            e.printStackTrace();
	    } finally {
	        // The helper is closed whether or not reading favorites succeeds.
	        myDb.close();
	    }
	}
	
	/**
	 * Groups consecutive items with the same month text into Sections, using each run's first item
	 * as the cover. For example, [Mar, Mar, Feb] gives (Mar, 2) and (Feb, 1). Only adjacent items
	 * merge; an empty mediaList gives no sections.
	 */
	public static void buildSections(Context context) {
		// An empty list only clears sections; without this check, get(0) below would throw.
		if (GalleryData.mediaList.isEmpty()) {
			GalleryData.sections.clear();
			return;
		}
		String previousTaken = GalleryData.mediaList.get(0).getMediaTakenTime();
		String previousPath = GalleryData.mediaList.get(0).getMediaPath();
		int count = 0;
		//clean first
		GalleryData.sections.clear();
		
		// Starting at index 0 means the first item matches its own text, which sets count to 1.
		for (int i = 0; i < GalleryData.mediaList.size(); i++) {
			// Month texts that differ only in case count as the same section.
			if (GalleryData.mediaList.get(i).getMediaTakenTime().equalsIgnoreCase(previousTaken)) {
				count++;
			} else {
				//section has changed
				GalleryData.sections.add(new Section(previousTaken, previousPath, count));
				previousTaken = GalleryData.mediaList.get(i).getMediaTakenTime();
				previousPath = GalleryData.mediaList.get(i).getMediaPath();
				count = 1;
			}
		}
		// The last run never meets a change, so it is added after the loop.
		GalleryData.sections.add(new Section(previousTaken, previousPath, count));
	}
	
	/**
	 * Removes the MediaStore row by id, then deletes the file only if it is still there, because
	 * the provider may already have removed it. Returns false when the file was missing at the
	 * start or when the file delete fails. If the file is missing, the row is left alone.
	 */
	public static boolean deleteMedia(Context context, CustomMedia media) {
		boolean success = true;
		
		File file = new File(media.getMediaPath());
		if (file.exists()) {
			context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns._ID + "=" + media.getMediaId(), null);
		
			if (file.exists()) {
				if (file.delete() == false) {
					success = false;
				}
			}
		} else {
			success = false;
		}
		
		return success;
	}
	
	
	/**
	 * Deletes the file at the private item's new path and judges success by whether the file still
	 * exists afterward, not by delete's return value. A missing file gives false, and no database
	 * entry is touched here.
	 */
	public static boolean deletePrivateMedia(Context context, CustomMediaPrivate media) {
		boolean success = true;
		
		File file = new File(media.getMediaNewPath());
		if (file.exists()) {
		
			file.delete();
		
			if (file.exists()) {
				success = false;
			}
		} else {
			success = false;
		}
		
		return success;
	}
		
	/**
	 * Renames within the same folder, so newName should include the extension. Returns the new
	 * absolute path, or null if the source is missing, the target already exists or renameTo
	 * fails.
	 */
	@SuppressLint("WrongConstant")
	public static String renameMedia(Context context, CustomMedia media, String newName) {
		File src = new File(media.getMediaPath());
		File dest = new File(src.getParent() + File.separator + newName);
		String newPath = null;
		
		if (src.exists() && !dest.exists()) {
			boolean result = src.renameTo(dest);
			
			if (result) {
				if (dest.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Files.FileColumns.DATA, dest.getAbsolutePath());
					// Pointing the MediaStore row at the new path keeps later queries from listing
					// the old, now missing, file.
					context.getContentResolver().update(MediaStore.Files.getContentUri("external"), values, MediaStore.Files.FileColumns._ID + "=" + media.getMediaId(), null);
					Toast.makeText(context, "Rename successfully", Toast.LENGTH_SHORT).show();
					newPath = dest.getAbsolutePath();
				}
			}
		}
		
		return newPath;
	}

	/**
	 * Checks only that the target name is free in the source's folder, then records the new path
	 * for this id in the database and returns it. Returns null if the name is taken or the
	 * database update throws.
	 */
	public static String renamePrivateMedia(Context context, CustomMediaPrivate media, String newName) {
		File src = new File(media.getMediaPath());
		File dest = new File(src.getParent() + File.separator + newName);
		String newPath = null;
		
		if (!dest.exists()) {
			//update database
			try {
				GalleryDbHelper myDb = new GalleryDbHelper(context);
				myDb.updateHiddenPath(media.getMediaId(), dest.getAbsolutePath());
				myDb.close();
				newPath = dest.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return newPath;
	}
	
	/**
	 * Returns screen coordinates [x, y] for a popup. x right-aligns the content with the screen
	 * edge, and y places the popup below the anchor unless the space below is too small.
	 */
	public static int[] calculatePopupPosition(View anchorView, View contentView) {
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		
		final int anchorHeight = anchorView.getHeight();
		int screenHeight = ((WindowManager) (anchorView.getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getHeight();
		int screenWidth = ((WindowManager) (anchorView.getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth();
		// Measuring with UNSPECIFIED gives the content's natural size before it is shown.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int heightContent = contentView.getMeasuredHeight();
		int widthContent = contentView.getMeasuredWidth();
		
		// Example: with screen height 1920, an anchor top at 1700 and an anchor height of 100, the
		// space below is 120. That is less than a content height of 300, so y = 1700 - 300 = 1400.
		boolean onTop = (screenHeight - location[1] - anchorHeight) < heightContent;
		int popupPosition[] = new int[2];
		if (onTop) {
			popupPosition[0] = screenWidth - widthContent;
			popupPosition[1] = location[1] - heightContent;
		} else {
			popupPosition[0] = screenWidth - widthContent;
			popupPosition[1] = location[1] + anchorHeight;
		}
		
		return popupPosition;
	}
	
	/**
	 * Copies sourceFile to destFile in chunks and returns true only after both streams close
	 * without error. Any exception returns false, and a partly written destination file remains.
	 */
	public static boolean copyFile(String sourceFile, String destFile) {
		boolean success = false;
		DataOutputStream dataOut = null;
        try {
     		File fileToCopy = new File(sourceFile);
     		// Opening the destination empties it, so a file is never copied onto itself.
     		if (fileToCopy.getCanonicalFile().equals(new File(destFile).getCanonicalFile())) {
     			return false;
     		}
     		dataOut = new DataOutputStream(new FileOutputStream(new File(destFile)));
            copyInputStream = new FileInputStream(fileToCopy);
            // available() drives the chunk size: a 2.5 MiB file reads as 1 MiB, 1 MiB, then 0.5
            // MiB. The buffer is sized once from the first chunk, which is never smaller than
            // later chunks because the remaining bytes only shrink.
            remainingBytes = copyInputStream.available();
            chunkSize = Math.min(remainingBytes, bufferLimit);
            copyBuffer = new byte[chunkSize];

            // For an empty file the buffer has length 0 and this read returns 0. The loop is then
            // skipped, leaving an empty copy and returning true.
            copyReadCount = copyInputStream.read(copyBuffer, 0, chunkSize);
            
            //copy file
            while (copyReadCount > 0) {
            	dataOut.write(copyBuffer, 0, copyReadCount);
                // When available() reaches 0, the next read asks for 0 bytes and returns 0, which
                // ends the loop.
                remainingBytes = copyInputStream.available();
                chunkSize = Math.min(remainingBytes, bufferLimit);
                copyReadCount = copyInputStream.read(copyBuffer, 0, chunkSize);
            }
		        
           copyInputStream.close();
           dataOut.close();
           success = true;
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	// A failed copy closes its streams too; closing a closed stream does nothing.
        	try {
        		if (dataOut != null) dataOut.close();
        		if (copyInputStream != null) copyInputStream.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
		return success;
	}
		
	/**
	 * On KitKat and later this broadcasts a scan request for the file's URI. Earlier versions scan
	 * through MediaScannerConnection with a listener that ignores the result.
	 */
	public static void notifyMediaScanner(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaIntent.setData(contentUri);
            context.sendBroadcast(mediaIntent);
		} else {
			MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new ScanCompletedListener());
		}
	}
	
	/**
	 * Supplies the callback that scanFile requires; the scan result is discarded.
	 */
	static class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
		 @Override
		 public void onScanCompleted(String path, Uri uri) {
		 	//do nothing
		 }
	}
	
	/**
	 * Shows a dialog with the album's name, the summed size of its files, its stored count and its
	 * folder.
	 */
	public static void showAlbumDetail(Context context, Album album) {
		try {
			long countSize = 0;
			// The size is summed from mediaList entries that share the album's bucket id, while
			// the count comes from the Album itself.
			for (CustomMedia media : GalleryData.mediaList) {
				if (media.getMediaBucketId().equals(album.getMediaBucketId())) {
					  File file = new File(media.getMediaPath());
					  countSize += file.length();
				  }
			}
			
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.dialog_album_detail);
			TextView txtTitle = dialog.findViewById(R.id.txtTitle);
			txtTitle.setText(album.getMediaBucketName());
			TextView txtSize = dialog.findViewById(R.id.txtSize);
			txtSize.setText(MediaUtils.formatFileSize(countSize));
			TextView txtCount = dialog.findViewById(R.id.txtCount);
			txtCount.setText(String.valueOf(album.getCount()));
			TextView txtPath = dialog.findViewById(R.id.txtPath);
			// The folder shown is the parent of the cover media's path.
			txtPath.setText(new File(album.getMediaPath()).getParent());
			dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.dismissDialog(dialog);
				}
			});
			
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sort album based on title
	 */
	public final static class AlbumTitleComparator implements Comparator<Object> {
		//sort by title
		public int compareAlbums(Album album1, Album album2) {
			// The bucket name is wrapped in a File so that getName keeps only the text after the
			// last separator. A plain name compares as itself, ignoring case.
			File file_1 = new File(album1.getMediaBucketName());
			File file_2 = new File(album2.getMediaBucketName());
			return file_1.getName().compareToIgnoreCase(file_2.getName());
		}
		
		/**
		 * compare takes raw Objects, so sorting a list that holds anything other than Album throws
		 * ClassCastException.
		 */
		@Override
		public int compare(Object obj_1, Object obj_2) {
			return compareAlbums((Album) obj_1, (Album) obj_2);
		}
	}
	
	/**
	 * Sets the direction for the sortBy methods; they do nothing when given null.
	 */
	public static enum SortOrder {
		  ASCENDING, DESCENDING
	};
		
	/**
	 * Orders by file name, the last path segment, ignoring case, so "b.jpg" comes after "A.jpg".
	 */
	static class TitleAscComparator implements Comparator<Object> {
	    public int compareByTitle(CustomMedia media1, CustomMedia media2) {
	    	File file_1 = new File(media1.getMediaPath());
	    	File file_2 = new File(media2.getMediaPath());
	    	return file_1.getName().compareToIgnoreCase(file_2.getName());	
	    }

	    @Override
	    public int compare(Object obj_1, Object obj_2) {
	        return compareByTitle((CustomMedia) obj_1, (CustomMedia) obj_2);
	    }
	}
	
	/**
	 * Works like the ascending title comparator with the arguments swapped.
	 */
	static class TitleDescComparator implements Comparator<Object> {
		public int compareByTitle(CustomMedia media1, CustomMedia media2) {
	    	File file_1 = new File(media1.getMediaPath());
	    	File file_2 = new File(media2.getMediaPath());
	    	return file_2.getName().compareToIgnoreCase(file_1.getName());	
	    }

	    @Override
	    public int compare(Object obj_1, Object obj_2) {
	        return compareByTitle((CustomMedia) obj_1, (CustomMedia) obj_2);
	     }
	}
	
	/**
	 * Compares file lengths read from disk on every comparison; a missing file has length 0 and
	 * sorts first. Both branches give the same order, but Long.compare needs API 19.
	 */
	static class SizeAscComparator implements Comparator<Object> {
	    public int compareBySize(CustomMedia media1, CustomMedia media2) {
	    	File file_1 = new File(media1.getMediaPath());
	    	File file_2 = new File(media2.getMediaPath());
	    	//ascending
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    		return Long.compare(file_1.length(), file_2.length());
	    	} else {
	    		return Long.valueOf(file_1.length()).compareTo(file_2.length());
	    	}
	    }

	    @Override
	    public int compare(Object obj_1, Object obj_2) {
	        return compareBySize((CustomMedia) obj_1, (CustomMedia) obj_2);
	    }
	}
	
	/**
	 * Descending mirror of SizeAscComparator, so missing files sort last.
	 */
	static class SizeDescComparator implements Comparator<Object> {
	    public int compareBySize(CustomMedia media1, CustomMedia media2) {
	    	File file_1 = new File(media1.getMediaPath());
	    	File file_2 = new File(media2.getMediaPath());
	    	//descending
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    		return Long.compare(file_2.length(), file_1.length());
	    	} else {
	    		return Long.valueOf(file_2.length()).compareTo(file_1.length());
	    	}
	    }

	    @Override
	    public int compare(Object obj_1, Object obj_2) {
	        return compareBySize((CustomMedia) obj_1, (CustomMedia) obj_2);
	    }
	}
	
	/**
	 * Use to sort media items based on time
	 */
	static class TimeAscComparator implements Comparator<Object> {
	    /**
	     * Orders by the taken timestamp in milliseconds, earliest first.
	     */
	    public int compareByTime(CustomMedia media1, CustomMedia media2) {
	    	//ascending
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    		return Long.compare(media1.getMediaTakenMilli(), media2.getMediaTakenMilli());
	    	} else {
	    		return Long.valueOf(media1.getMediaTakenMilli()).compareTo(media2.getMediaTakenMilli());
	    	}
	    }

	    @Override
	    public int compare(Object obj_1, Object obj_2) {
	        return compareByTime((CustomMedia) obj_1, (CustomMedia) obj_2);
	    }
	}
	
	/**
	 * Orders latest first, the same order that loadMedia's query produces.
	 */
	static class TimeDescComparator implements Comparator<Object> {
	    public int compareByTime(CustomMedia media1, CustomMedia media2) {
	    	//descending
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    		return Long.compare(media2.getMediaTakenMilli(), media1.getMediaTakenMilli());
	    	} else {
	    		return Long.valueOf(media2.getMediaTakenMilli()).compareTo(media1.getMediaTakenMilli());
	    	}
	    }

	    @Override
	    public int compare(Object obj_1, Object obj_2) {
	        return compareByTime((CustomMedia) obj_1, (CustomMedia) obj_2);
	    }
	}
		
	/**
	 * Sorts GalleryData.sortedMedia in place. Collections.sort is stable, so equal titles keep
	 * their previous relative order.
	 */
	public static void sortByTitle(SortOrder sortLike) {
		if (sortLike == SortOrder.ASCENDING) {
			Collections.sort(GalleryData.sortedMedia, new TitleAscComparator());
		} else if (sortLike == SortOrder.DESCENDING) {
			Collections.sort(GalleryData.sortedMedia, new TitleDescComparator());
		}
	}
	
	/**
	 * Each comparison reads two file lengths, so sorting n items reads from disk on the order of n
	 * log n times.
	 */
	public static void sortBySize(SortOrder sortLike) {
		if (sortLike == SortOrder.ASCENDING) {
			Collections.sort(GalleryData.sortedMedia, new SizeAscComparator());
		} else if (sortLike == SortOrder.DESCENDING) {
			Collections.sort(GalleryData.sortedMedia, new SizeDescComparator());
		}
	}
	
	public static void sortByTime(SortOrder sortLike) {
		if (sortLike == SortOrder.ASCENDING) {
			Collections.sort(GalleryData.sortedMedia, new TimeAscComparator());
		} else if (sortLike == SortOrder.DESCENDING) {
			Collections.sort(GalleryData.sortedMedia, new TimeDescComparator());
		}
	}
	
	/**
	 * Reads the sortType and sortOrder preferences and applies the matching sort to sortedMedia. A
	 * type other than Time, Title or Size, ignoring case, leaves the list unchanged.
	 */
	public static void applySortPreference(Context context) {
		try {
	  		if (MyPrefs.getPref(context, "sortType").equalsIgnoreCase("Time")) {
	  			// Any order value other than Ascending, ignoring case, falls through to
	  			// descending.
	  			if (MyPrefs.getPref(context,"sortOrder").equalsIgnoreCase("Ascending")) {
	  				MediaUtils.sortByTime(SortOrder.ASCENDING);
	  			} else {
	  				MediaUtils.sortByTime(SortOrder.DESCENDING);
	  			}
	  		} else if (MyPrefs.getPref(context, "sortType").equalsIgnoreCase("Title")) {
	  			if (MyPrefs.getPref(context,"sortOrder").equalsIgnoreCase("Ascending")) {
	  				MediaUtils.sortByTitle(SortOrder.ASCENDING);
	  			} else {
	  				MediaUtils.sortByTitle(SortOrder.DESCENDING);
	  			}
	  		} else if (MyPrefs.getPref(context, "sortType").equalsIgnoreCase("Size")) {
	  			if (MyPrefs.getPref(context,"sortOrder").equalsIgnoreCase("Ascending")) {
	  				MediaUtils.sortBySize(SortOrder.ASCENDING);
	  			} else {
	  				MediaUtils.sortBySize(SortOrder.DESCENDING);
	  			}
	  		}
		} catch (Exception e) {
			// An exception while reading preferences or sorting is printed, and the method returns
			// normally.
			e.printStackTrace();
		}
	}
	
}
