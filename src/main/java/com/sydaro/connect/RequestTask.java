/*
 * Base for HTTP requests run as background tasks: it keeps the request and the callback, and gives
 * subclasses success, errorMessage and errorCode fields to fill while they build a Response.
 */
package com.sydaro.connect;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class RequestTask extends AsyncTask<Void, Object, Response> {

    protected boolean success = false;
    protected String errorMessage = "";

    protected int errorCode;
    protected HttpRequestBase requestBase;
    protected RequestCallback callback;

    public RequestTask(HttpRequestBase requestBase, RequestCallback mCallback) {
        this.requestBase = requestBase;
        callback = mCallback;
    }

    /**
     * On Honeycomb and later the task runs on the given executor; older versions call execute(),
     * which ignores exec.
     */
    public void exec(Executor exec) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.executeOnExecutor(exec);
        } else {
            execute();
        }
    }

    public String getUrl() {
        return requestBase.getURI().toString();
    }

    public RequestCallback getCallback() {
        return callback;
    }
}
