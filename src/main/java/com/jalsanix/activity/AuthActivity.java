/*
 * Login screen that shows an authorisation page in a web view, takes the access token from the
 * resulting URL and saves it on the account, then loads the user's own info before handing control
 * to AuthHelper. The layout and web view are set up before super.onCreate and startAuthorisation
 * run.
 */
package com.jalsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalsanix.R;
import com.jalsanix.app.FollowApp;
import com.jalsanix.request.MyInfoRequest;
import com.jalsanix.util.AuthHelper;
import com.jalsanix.util.MyFlurryAgent;
import com.sydaro.activity.AuthInstActivity;
import com.sydaro.util.LoadingCallback;

public class AuthActivity extends AuthInstActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.auth_activity);
        instagramView = (WebView)findViewById(R.id.web);
        super.onCreate(savedInstanceState);
        startAuthorisation();
        getActionBar().setTitle(getString(R.string.login));
    }

    @Override
    protected void authorize() {
        showProgressDialog();
        // The progress dialog is hidden on both outcomes; only success moves on to AuthHelper and
        // logs the event.
        MyInfoRequest.loadMyInfo(new LoadingCallback() {
            @Override
            public void onSuccess(Object object) {
                hideProgressDialog();
               AuthHelper.authorize(AuthActivity.this);
                MyFlurryAgent.logEvent("Auth complete");
            }

            @Override
            public void onError(String message) {
                hideProgressDialog();
                FollowApp.showSomeError();
            }
        });
    }

    @Override
    protected void onLoginSuccess() {
        // Takes the text after the first '=' of each '&'-separated part that mentions
        // access_token. For a URL ending "#access_token=abc&x=1" the token is "abc". With no such
        // part an empty token is saved, and with several the last one wins.
        String url = instagramView.getUrl();
        String[] parts = url.split("&");
        String token = "";
        for(String part : parts){
            if (part.contains("access_token")){
                token = part.split("=")[1].trim();
            }
        }
        FollowApp.getAccount().setInstagramAccessToken(token);
        FollowApp.getAccount().save();
    }
    @Override
    protected void navigateToWelcome() {
        startActivity(new Intent(this, WelcomeActivity.class));
    }
}
