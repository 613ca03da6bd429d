/*
 * Opens the Instagram app, either to view a URI or to share a bitmap, by passing the intent launch
 * as a listener to openInInstagram. That method runs the listener only when Instagram is
 * installed, and otherwise shows a dialog offering its store page. Every intent here is restricted
 * to the Instagram package with setPackage.
 */
package com.jalsanix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jalsanix.R;
import com.jalsanix.app.FollowApp;
import com.sydaro.connect.SimpleListener;

public class InstagramUtils {
	private static final String TAG = FollowApp.getAppName() + "/" + InstagramUtils.class.getName();
	
	public static void showInstagramProfile(Context context, final String mediaUrl) {
		openInInstagram(context, new SimpleListener() {

			@Override
			public void perform(Object... params) {
				
				// mediaUrl is used as a full URI. setPackage restricts the intent to the Instagram
				// app.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl));
				intent.setPackage("com.instagram.android");
				context.startActivity(intent);
			}
		});
	}
	
	public static void shareImage(final Context context, Bitmap bitmap) {
		// The image is written before the install check, so the file is created even when the
		// dialog is shown instead of sharing.
		final String picPath = ImageUtils.writeImageToFile(bitmap, "share_image");
		openInInstagram(context, new SimpleListener() {

			@Override
			public void perform(Object... params) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				// The stream extra is a file URI built from the written path, so Instagram reads
				// the image from that file.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + picPath));
				intent.setPackage("com.instagram.android");
				context.startActivity(intent);
			}
		});
	}
	
	public static void openInInstagram(final Context context, SimpleListener listener) {
		// Casts the application context to FollowApp, so it must be a FollowApp or this throws
		// ClassCastException.
		if (!((FollowApp)context.getApplicationContext()).isAppInstalled("com.instagram.android")) {
	        final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
	        myAlertDialog.setTitle(context.getString(R.string.instagram_is_not_installed_dialog_title));
	        myAlertDialog.setMessage(context.getString(R.string.instagram_is_not_installed_dialog_message));
	        
	        myAlertDialog.setPositiveButton(context.getString(R.string.Download), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store listing for the Instagram package rather than installing it
                    // directly.
                    intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                    context.startActivity(intent);
	             } 
	        });
	        
	        myAlertDialog.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Cancel only closes the dialog; the listener is not run in either branch of
	            	// the dialog.
	            	dialog.dismiss();
	            }
	        });
	        
	        myAlertDialog.show();
	    } else {
			// The listener is called with no arguments, so listeners here ignore params.
			listener.perform();
	    }
	}
	
}
