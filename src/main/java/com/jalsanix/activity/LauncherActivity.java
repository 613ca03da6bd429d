/*
 * Entry screen that marks itself as needing no session and hands control straight to
 * AuthHelper.authorize.
 */
package com.jalsanix.activity;

import android.os.Bundle;

import com.jalsanix.util.AuthHelper;
import com.sydaro.activity.InstActivity;
import com.sydaro.activity.NoSessionScreen;

public class LauncherActivity extends InstActivity implements NoSessionScreen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AuthHelper.authorize(this);
	}
}
