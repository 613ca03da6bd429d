/*
 * Queues file-cache lookups and runs each as a FileCacheTask on a private thread pool, with at
 * most 10 counted as in flight. Requests sit on a stack, so the newest starts first, and a path is
 * started even if the same path is already loading. On success the pool callback passes the bitmap
 * to the caller and to every other queued item with that path, removing them; on error only the
 * caller is told. Either outcome frees the slot and starts the next item.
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

public class FileCachePool {
  private static final String TAG = MobbApp.getAppName() + "/" + FileCachePool.class.toString();
  private static FileCacheTask current = null;
  private static List<String> loadingUrls = new ArrayList<String>();
  private static Stack<QueueItem> queue = new Stack<QueueItem>();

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
    // Every started task adds its path, so the list size counts running tasks; a path started
    // twice is listed twice and removed once per completion.
    if (!queue.isEmpty() && loadingUrls.size() < 10) {
      QueueItem item = queue.pop();
      current = new FileCacheTask(item.resourcePath, item.poolCallback, item.updateListener);
      current.exec(THREAD_POOL_EXECUTOR);
      current = null;
      loadingUrls.add(item.resourcePath);
    }
  }

  public static void addTask(final String resourcePath, final RequestCallback uiCallback,
      final SimpleListener updateListener) {
    if (resourcePath != null) {
      final QueueItem newItem = new QueueItem();
      newItem.resourcePath = resourcePath;
      newItem.updateListener = updateListener;
      queue.add(newItem);

      RequestCallback poolCallback = new RequestCallback() {
        @Override
        public void onError(MobbError error) {
          // Queued items with the same path stay queued on error and later run their own lookups.
          try {
            if (uiCallback != null) {
              uiCallback.onError(error);
            }
          } catch (Exception e) {
            Log.e(TAG, e.toString());
          }
          loadingUrls.remove(resourcePath);
          executeNextTask();
        }

        @Override
        public void onSuccess(Response responseObj) {
          try {
            if (uiCallback != null) {
              uiCallback.onSuccess(responseObj);
            }
            Iterator<QueueItem> i = queue.iterator();
            while (i.hasNext()) {
              QueueItem item = i.next();
              // Items that share this path get the bitmap without running a lookup of their own.
              if (item.resourcePath.equals(newItem.resourcePath)) {
                i.remove();
                if (item != newItem && item.uiCallback != null) {
                  item.uiCallback.onSuccess(responseObj);
                }
              }
            }
          } catch (Exception e) {
            Log.e(TAG, e.toString());
          }
          // Frees the slot before executeNextTask so the next queued path can start.
          loadingUrls.remove(resourcePath);
          executeNextTask();
        }
      };
      newItem.poolCallback = poolCallback;
      newItem.uiCallback = uiCallback;

      executeNextTask();
    }
  }

  /**
   * Drops queued lookups and forgets the running ones; their callbacks still arrive afterwards.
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
    String resourcePath;
    SimpleListener updateListener;
  }
}
