package com.sydaro.activity;

/**
 * Marks a screen that is shown without a session, so InstActivity.onResume skips its relogin
 * check.
 */
public interface NoSessionScreen {
}
