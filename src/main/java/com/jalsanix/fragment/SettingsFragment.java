/*
 * Settings screen with four actions wired in initControls. Rate us and other apps open market URIs
 * from string resources. Follow us posts a follow action for the app's own account and reports the
 * result in a toast. Logout asks for confirmation first and re-logs in only after the user agrees.
 */
package com.jalsanix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsanix.R;
import com.jalsanix.app.FollowApp;
import com.sydaro.app.MobbApp;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;

import java.util.HashMap;

public class SettingsFragment extends FollowFragment {

	private final String TAG = FollowApp.getAppName() + "/" + SettingsFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.settings_fragment, container, false);

		initControls();
		initActionBar();

		return view;
	}

	private void initControls() {
		view.findViewById(R.id.rateUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateUs();
			}
		});
		view.findViewById(R.id.followUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followUs();
			}
		});
		view.findViewById(R.id.otherApps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherApps();
			}
		});
		view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	private void rateUs() {
		// The market_url string resource is parsed as a URI and opened with ACTION_VIEW, so the
		// system chooses the app that handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.market_url)));
		startActivity(intent);
	}

	private void followUs() {
		// The request body holds a single "action" entry set to "follow", posted to the
		// relationship resource of OUR_INSTAGRAM_ID.
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("action", "follow");
		RequestCallback callback = new RequestCallback() {
			@Override
			public void onSuccess(Response response) {
				// The user may have left the screen by now, so the string comes from the application.
				FollowApp.showToast(MobbApp.getContext().getString(R.string.successfully_follower_us));
			}

			@Override
			public void onError(MobbError error) {
				if (error.getErrorCode() == 400) {
				}
				// Every error, whatever its code, ends in the same generic error message.
				FollowApp.showSomeError();
			}
		};
		String resource = "v1/users/" + FollowApp.OUR_INSTAGRAM_ID + "/relationship";
		Request.postInstResource(resource, requestParams, callback);
	}

	private void otherApps() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.market_our_apps)));
		startActivity(intent);
	}

	private void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getActivity().getString(R.string.logout_message));
		// A null listener on the negative button just closes the dialog and does nothing else.
		builder.setNegativeButton(R.string.no, null);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive choice triggers relogin.
				MobbApp.relogin();
			}
		});
		builder.show();
	}

	@Override
    public void initActionBar() {        
    }
	
	@Override
	public String getTitle() {
    	// The title is read through getActivity(), so it needs the fragment to be attached.
    	return getActivity().getString(R.string.Settings);
    }
}
