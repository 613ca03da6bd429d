/*
 * Queues image downloads and runs each one as a BinaryRequestTask on a private thread pool, with
 * at most 10 URLs loading at once. Requests sit on a stack, so the newest starts first, and
 * loadingUrls keeps a URL already in flight from being started twice. Each task finishes through a
 * pool callback that passes the result to the caller and to every other queued item with the same
 * URI, removes those items, frees the slot and calls executeNextTask. All of this state is static
 * with no locking.
 */
package com.sydaro.connect;

import android.util.Log;

import com.sydaro.app.MobbApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;

public class BinaryTaskPool {
  private static final String TAG = MobbApp.getAppName() + "/" + BinaryTaskPool.class.toString();
  private static BinaryRequestTask current = null;
  private static List<String> loadingUrls = new ArrayList<String>();
  private static Stack<QueueItem> queue = new Stack<QueueItem>();

  /**
   * Holds up to 10 waiting runnables: the 10 core threads fill first, then the queue, and only a
   * full queue grows the pool toward 128 threads, with idle extra threads ending after 10 seconds.
   */
  private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
  private static final ThreadFactory sThreadFactory = new ThreadFactory() {
    private final AtomicInteger mCount = new AtomicInteger(1);

    public Thread newThread(Runnable r) {
      return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
    }
  };
  private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(10, 128, 10, TimeUnit.SECONDS,
      sPoolWorkQueue, sThreadFactory);

  private static void executeNextTask() {
    // Does nothing when the stack is empty or 10 URLs are loading; each finishing task's callback
    // calls this again.
    if (!queue.isEmpty() && loadingUrls.size() < 10) {
      QueueItem item = queue.pop();
      if (!loadingUrls.contains(item.requestBase.getURI().toString())) {
        current = new BinaryRequestTask(item.requestBase, item.poolCallback, item.updateListener);
        current.exec(THREAD_POOL_EXECUTOR);
        // Recorded so that a later request for the same URL waits on the stack until this task's
        // callback frees it.
        loadingUrls.add(item.requestBase.getURI().toString());
        current = null;
      } else {
        // The items below it may start meanwhile; it then goes back on top.
        executeNextTask();
        queue.add(item);
      }
    }
  }

  public static void addTask(final HttpGet requestBase, final RequestCallback uiCallback,
      final SimpleListener updateListener) {
    if (requestBase != null && requestBase.getURI() != null) {
      final QueueItem newItem = new QueueItem();
      newItem.requestBase = requestBase;
      newItem.updateListener = updateListener;
      queue.add(newItem);

      RequestCallback poolCallback = new RequestCallback() {
        @Override
        public void onError(MobbError error) {
          // Drops the URL the error carried, then tags the error with this request's URL so that
          // listeners can tell which image failed.
          loadingUrls.remove(error.getTag());
          error.setTag(requestBase.getURI().toString());
          try {
            if (uiCallback != null) {
              uiCallback.onError(error);
            }
            // Every queued item with the same URI is removed and told of this error, so none of
            // them downloads it again.
            Iterator<QueueItem> i = queue.iterator();
            while (i.hasNext()) {
              QueueItem item = i.next();
              if (item.requestBase.getURI().equals(newItem.requestBase.getURI())) {
                i.remove();
                if (item != newItem && item.uiCallback != null) {
                  item.uiCallback.onError(error);
                }
              }
            }
          } catch (Exception e) {
            Log.e(TAG, e.toString());
          }
          // Frees the slot before executeNextTask so the next item can start.
          loadingUrls.remove(requestBase.getURI().toString());
          executeNextTask();
        }

        @Override
        public void onSuccess(Response responseObj) {
          loadingUrls.remove(responseObj.getTag());
          try {
            if (uiCallback != null) {
              uiCallback.onSuccess(responseObj);
            }
            Iterator<QueueItem> i = queue.iterator();
            while (i.hasNext()) {
              QueueItem item = i.next();
              if (item.requestBase.getURI().equals(newItem.requestBase.getURI())) {
                i.remove();
                if (item != newItem && item.uiCallback != null) {
                  item.uiCallback.onSuccess(responseObj);
                }
              }
            }
          } catch (Exception e) {
            Log.e(TAG, e.toString());
          }
          loadingUrls.remove(requestBase.getURI().toString());
          executeNextTask();
        }
      };
      // The task gets the pool callback, while the caller's callback is stored so items served
      // from another task's result can be notified directly.
      newItem.poolCallback = poolCallback;
      newItem.uiCallback = uiCallback;

      executeNextTask();
    }
  }

  /**
   * Drops queued requests and forgets in-flight URLs; running tasks still call back, and then
   * start nothing unless new requests have been added.
   */
  public static void clearQueue() {
    if (current != null) {
      current.cancel(true);
      current = null;
    }
    queue.clear();
    loadingUrls.clear();
  }

  static class QueueItem {
    RequestCallback uiCallback;
    RequestCallback poolCallback;
    HttpGet requestBase;
    SimpleListener updateListener;
  }
}
