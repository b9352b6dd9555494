/*
 * Builds a watermarked picture from a random device photo and writes it as one JPEG under external
 * storage. getFailGalleryImage picks a random MediaStore image path, decodes it, and scales it
 * with resizeBitmap so it covers the size of the watermark resource. It then centre-crops it to
 * exactly that size with cropBitmap and draws the watermark on top. The result goes to a fixed
 * file that is overwritten on every call. getURIGalleryImage only builds a Uri for that same path,
 * so it should be read after getFailGalleryImage has returned a path rather than "fail".
 */
package com.syverio.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.syverio.alarmrun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class ImageSynthesis {

	/**
	 * Used for the content resolver in the MediaStore query and for loading the watermark
	 * resource.
	 */
	Context mContext;

	/**
	 * Appended to the external storage root, so it has to start and end with a separator; with
	 * temFileName it names the single output file.
	 */
	final String directory = "/Android/data/com.syverio.alarmrun/img/";
	final String temFileName = "tmpGallery.jpg";

	public ImageSynthesis(Context _context) {
		mContext = _context;
	}

	/**
	 * Reads the DATA column of every external image row and returns one path chosen uniformly from
	 * index 0 to count-1; with no images, nextInt(0) throws IllegalArgumentException.
	 */
	protected String getRandomPicturePath() {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor imagecursor = mContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				null);

		Random randomGenerator = new Random();

		int index = randomGenerator.nextInt(imagecursor.getCount());
		imagecursor.moveToPosition(index);
		int colid = imagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		String imagepath = imagecursor.getString(colid);
		imagecursor.close();
		return imagepath;
	}

	/**
	 * Returns true whenever external storage is mounted, whether the directory already existed or
	 * was just created; the two path arguments are joined by plain string concatenation.
	 */
	protected boolean directoryMake(String ExternalStorageDirectoryPath,
			String directory) {
		boolean ret;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String path = ExternalStorageDirectoryPath + directory;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			ret = true;
		}

		else {
			ret = false;
		}
		return ret;

	}

	/**
	 * Creates the file if it is absent, then writes the bitmap as JPEG at quality 100 over any
	 * earlier contents; exceptions are only printed, so the caller gets no sign of failure.
	 */
	protected void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {

		File fileCacheItem = new File(strFilePath);
		OutputStream out = null;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes a width x height window from the middle of the bitmap, offset by half the excess on
	 * each axis; for example, 600x600 cropped to 600x400 starts at (0, 100). The bitmap must be at
	 * least width x height, or createBitmap throws.
	 */
	protected Bitmap cropBitmap(Bitmap bitmap, int width, int height) {

		int originWidth = bitmap.getWidth();
		int originHeight = bitmap.getHeight();

		int cropWidth = width;
		int cropHeight = height;

		int startX = 0;
		int startY = 0;

		// 원래 사진이 알파보다 크면 시작위치는 중간부터
		if (originWidth > width) {
			// 넓은만큼 뺀다. 그리고 이넓이를 2로 나눠서 사진 중간부터 뺀다.여기서 중간은 정중앙의
			// 가로이다.
			startX = (originWidth - width) / 2;
		}

		if (originHeight > height) {
			// 위와 같다.
			startY = (originHeight - height) / 2;
		}

		Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, startX, startY,
				cropWidth, cropHeight);
		return cropedBitmap;
	}

	protected Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		float resizeRatio;
		int newWidth;
		int newHeight;

		// An exact-size input is returned as the same instance, unscaled.
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {

			// Scales by the larger of the two side ratios and keeps the aspect ratio, so the photo
			// covers the target. For example, a 1200x1200 photo with a 600x400 target gives ratio
			// 0.5, so 600x600, which cropBitmap then trims to 600x400.
			if ((float) width / bitmap.getWidth() > (float) height / bitmap.getHeight()) {

				// 현재사진의 넓이와 얻어온 사진의 넓이 비율을 구한다.
				resizeRatio = (float) width / bitmap.getWidth();

			} else {

				resizeRatio = (float) height / bitmap.getHeight();
			}

			// The float products are truncated to int when converted to pixel sizes.
			newWidth = (int) (resizeRatio * bitmap.getWidth());
			newHeight = (int) (resizeRatio * bitmap.getHeight());

			// Passing false turns off bilinear filtering for the scale.
			bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
					false);
		}
		return bitmap;
	}

	/**
	 * Builds a file Uri for the same directory and file name that getFailGalleryImage writes; it
	 * neither checks for nor creates the file.
	 */
	public Uri getURIGalleryImage() {

		Uri saved;
		String ExternalStorageDirectoryPath = Environment
				.getExternalStorageDirectory().getAbsolutePath();

		File save_file = new File(ExternalStorageDirectoryPath + directory,
				temFileName);

		saved = Uri.fromFile(save_file);

		return saved;

	}

	public String getFailGalleryImage() {

		String filepath;

		Bitmap alphaBitmap;
		Bitmap galleryBitmap;

		int alphaWidth;
		int alphaHeight;

		String ExternalStorageDirectoryPath = Environment
				.getExternalStorageDirectory().getAbsolutePath();

		String mCurrentPhotoPath = getRandomPicturePath();

		// The watermark's own pixel size becomes the output size.
		Bitmap tempAlphaBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.failwatermark);

		alphaWidth = tempAlphaBitmap.getWidth();
		alphaHeight = tempAlphaBitmap.getHeight();

		Bitmap decodedGalleryBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);

		// Resizing first and then cropping makes the photo exactly match the watermark, so both
		// can be drawn at the origin.
		galleryBitmap = resizeBitmap(decodedGalleryBitmap, alphaWidth,
				alphaHeight);
		galleryBitmap = cropBitmap(galleryBitmap, alphaWidth, alphaHeight);

		// Canvas needs a mutable bitmap, so the cropped photo is copied into a mutable ARGB_8888
		// one.
		alphaBitmap = galleryBitmap.copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = new Canvas(alphaBitmap);
		// Drawing with a null paint keeps the watermark's alpha, so the photo shows through its
		// transparent areas.
		canvas.drawBitmap(tempAlphaBitmap, 0, 0, null);

		boolean ret = directoryMake(ExternalStorageDirectoryPath, directory);
		// When storage is not mounted, nothing is saved and the literal string "fail" is returned
		// in place of a path.
		if (ret != true) {
			filepath = "fail";
		}

		else {
			SaveBitmapToFileCache(alphaBitmap, ExternalStorageDirectoryPath
					+ directory + temFileName);

			// The bitmaps are recycled only after the save has finished with them.
			galleryBitmap.recycle();
			tempAlphaBitmap.recycle();

			filepath = ExternalStorageDirectoryPath + directory + temFileName;
		}
		return filepath;

	}

}
