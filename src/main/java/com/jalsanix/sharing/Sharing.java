/*
 * Base for the share images. Subclasses list the image paths they need, and this class downloads
 * them into images. Once every listed path has a counted result, it renders the subclass canvas on
 * a background thread and hands the bitmap to the listener on the main thread. createBitmap starts
 * the chain, and loadedImages is compared with a fresh getImages() list after each counted load.
 * The class also supplies the template decode and the text-fitting helpers.
 */
package com.jalsanix.sharing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextPaint;

import com.sydaro.cache.DefaultImageStorage;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.connect.SimpleListener;

import java.util.HashMap;
import java.util.List;

public abstract class Sharing {
	protected static final int DIMENSION = 640;
	protected OnBitmapCreatedListener listener;
	protected Activity followActivity;
	/**
	 * Downloaded bitmaps, keyed by the path or link they were requested with.
	 */
	protected HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	
	/**
	 * Counts images stored without an explicit callback; it is never reset.
	 */
	private int loadedImages;
	
	public interface OnBitmapCreatedListener {
		public void onCreated(Bitmap result);
	}
	
	public Sharing(Activity followActivity) {
		this.followActivity = followActivity;
	}
	
	public void createBitmap() {
		prepareImages();
	}
	
	private void prepareImages() {
		// With an empty list nothing is requested, checkImages is never reached and the listener
		// is never called.
		for (String path : getImages()) {
			loadImage(path);
		}
	}
	
	private void checkImages() {
		// getImages() is built again here, so its size has to match the list prepareImages used.
		if (loadedImages >= getImages().size()) {
			generateBitmapAsync();
		}
	}
	
	protected void generateBitmapAsync() {
		new AsyncTask<Void, Void, Void>() {
			private Bitmap bitmap;

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread. onPostExecute then delivers the result on the main
				// thread, and with no listener set the bitmap is dropped.
				bitmap = generateBitmap();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (listener != null)  {
					listener.onCreated(bitmap);
				}
			}
		}.execute();			
	}
	
	protected Bitmap getTemplateBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    options.outHeight = DIMENSION;
	    options.outWidth = DIMENSION;
	    options.inMutable = true;
		return BitmapFactory.decodeResource(followActivity.getResources(), getTemplate(), options);
	}
	
	/**
	 * Thumbnail responses are neither stored nor counted. When callbacks are given, only the first
	 * is run and the image is not counted, which lets a subclass load extra images outside
	 * getImages.
	 */
	protected void loadImage(final String image, final SimpleListener... callbacks) {
		Request.getBinaryResource(image, new RequestCallback() {
			
			@Override
			public void onSuccess(Response response) {
				if (!response.isResultAThumb()) {
					images.put(image, response.getBitmap());
					if (callbacks.length > 0) {
						callbacks[0].perform();
					} else {
						loadedImages++;
						checkImages();
					}
				}
			}
			
			@Override
			public void onError(MobbError error) {
				// A failed image counts as loaded, drawn as the grey placeholder.
				onSuccess(new Response(DefaultImageStorage.getDefaultImage("loading_thumb"), image, false));
			}
		});
	}
	
	/**
	 * Cuts characters until the text measures under size, then replaces the last three kept
	 * characters with "...". If "Alexandrina" fits only as "Alexandr", the result is "Alexa...".
	 */
	protected String getFitText(String input, TextPaint paint, int size) {
		String output = getFitTextRaw(input, paint, size);
		if (!output.equals(input)) {
			output = output.substring(0, output.length() - 3) + "...";
		}
		return output;
	}
	
	/**
	 * Drops one trailing character per call and measures again; input already narrower than size
	 * comes back unchanged.
	 */
	protected String getFitTextRaw(String input, TextPaint paint, int size) {
		return paint.measureText(input) >= size ? getFitTextRaw(input.substring(0, input.length() - 1), paint, size) : input;
	}
	
	protected abstract Bitmap generateBitmap();
	
	protected abstract List<String> getImages();
	
	protected abstract int getTemplate();
	
	public void setOnBitmapCreatedListener(OnBitmapCreatedListener listener) {
		this.listener = listener;
	}
}
