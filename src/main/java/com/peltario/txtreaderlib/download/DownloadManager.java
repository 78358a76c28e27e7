/*
 * Keeps a single manager that holds the list of download tasks, hands them to a DownloadManager2
 * scheduler and reports what happens to registered listeners. initInstance must run before
 * getInstance returns anything other than null. The scheduler receives the manager's handler when
 * a task starts. When a message arrives, handleMessage reads the task's state and calls
 * notifyFinished, notifyError or notifyPaused. Each of those, like notifyRemoved, then queues a
 * delayed countWaiting so that waiting tasks fill free scheduler slots. ReaderFacade is consulted
 * when it exists: checkAll at construction, isUsable on removal and processAll on release.
 */
package com.peltario.txtreaderlib.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.viewer.layout.ReaderFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public final class DownloadManager
{
  /**
   * Set once by initInstance; getInstance returns null until then.
   */
  private static DownloadManager instance = null;
  /**
   * Kept in insertion order; countByState scans it front to back, so earlier tasks get free slots
   * first.
   */
  private Vector<DownloadTask> tasks = new Vector();
  private DownloadManager2 scheduler = new DownloadManager2();
  private Context context = null;
  /**
   * Created without a Looper argument, so it is bound to the thread that constructs the manager.
   * handleMessage assumes every message's obj is a DownloadTask; any state other than finished,
   * error or paused produces no notification.
   */
  private Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      DownloadTask task = (DownloadTask)msg.obj;
      if (task.isFinished()) {
        DownloadManager.this.notifyFinished(task);
      } else if (task.isError()) {
        DownloadManager.this.notifyError(task);
      } else if (task.isPaused()) {
        DownloadManager.this.notifyPaused(task);
      }
    }
  };
  private ArrayList<DownloadListener2> listeners = new ArrayList();
  
  private DownloadManager(Context context)
  {
    this.context = context;
    // Runs while tasks is still empty; checkAll receives the live vector, not a copy.
    if (ReaderFacade.peekInstance() != null) {
      ReaderFacade.peekInstance().checkAll(this.tasks);
    }
  }
  
  public static DownloadManager getInstance()
  {
    return instance;
  }
  
  public static DownloadManager initInstance(Context context)
  {
    // Only the first call with a non-null context creates the instance. Later calls ignore their
    // context and return the existing one, and a null context before that returns null.
    if ((instance == null) && (context != null)) {
      instance = new DownloadManager(context);
    }
    return getInstance();
  }
  
  public static void release()
  {
    if (getInstance() != null)
    {
      // stopAll runs first, so processAll gets the tasks only after pauseTask has been called on
      // each one and waitForTasks has returned.
      getInstance().stopAll();
      if (ReaderFacade.peekInstance() != null) {
        ReaderFacade.peekInstance().processAll(getInstance().tasks);
      }
    }
  }
  
  public Vector<DownloadTask> getTasks()
  {
    // The copy is shallow: callers can change the returned vector without affecting tasks, but the
    // DownloadTask objects themselves are shared.
    return (Vector)this.tasks.clone();
  }
  
  public Boolean addTask(DownloadTask downloadTask)
  {
    // Rejects a task whose URL matches an existing one after stripQuery, ignoring case; for
    // example a.txt?k=1 and A.TXT?k=2 both reduce to a.txt, so the result is false. A task that is
    // not waiting is not stored, but the call still returns true.
    for (DownloadTask task : this.tasks) {
      if (stripQuery(downloadTask.url).equalsIgnoreCase(stripQuery(task.url))) {
        return Boolean.valueOf(false);
      }
    }
    if ((downloadTask != null) && (downloadTask.isWaiting()))
    {
      this.tasks.add(downloadTask);
      if (downloadTask.isWaiting()) {
        notifyAdded(downloadTask);
      }
    }
    return Boolean.valueOf(true);
  }
  
  // drops everything from "?k" on, so URLs differing only there count as the same
  public String stripQuery(String src)
  {
    // Any input that StringUtils.isEmpty accepts becomes an empty string, so callers can compare
    // the result directly.
    if (StringUtils.isEmpty(src))
    {
      src = "";
    }
    else
    {
      try
      {
        if (src.contains("?k")) {
          src = src.substring(0, src.indexOf("?k"));
        }
      }
      catch (Exception e) {}
    }
    return src;
  }
  
  public boolean scheduleTask(DownloadTask task)
  {
    boolean retval = false;
    // Captured before the scheduler sees the task, so the choice between notifyScheduled and
    // notifyQueued uses the state the task had on entry.
    boolean isWaiting = task.isWaiting();
    if (this.scheduler.startTask(task, this.handler))
    {
      if (isWaiting) {
        notifyScheduled(task);
      } else {
        notifyQueued(task);
      }
      retval = true;
    }
    return retval;
  }
  
  public boolean removeTask(DownloadTask task)
  {
    boolean retval = false;
    if (task != null)
    {
      // The steps run in this order: pause the task in the scheduler, drop it from the list, pass
      // it to ReaderFacade, delete its file (the finished file or the .krd one), then notify
      // listeners and queue a waiting check.
      this.scheduler.pauseTask(task);
      this.tasks.remove(task);
      // peekInstance is null-checked here, as in the constructor and release.
      if (ReaderFacade.peekInstance() != null) {
        ReaderFacade.peekInstance().isUsable(task);
      }
      task.deleteFile();
      notifyRemoved(task);
      retval = true;
    }
    return retval;
  }
  
  public void stopAll()
  {
    for (DownloadTask task : this.tasks) {
      cancelTask(task);
    }
    this.scheduler.waitForTasks();
  }
  
  public boolean cancelTask(DownloadTask task)
  {
    boolean retval = false;
    retval = this.scheduler.pauseTask(task);
    return retval;
  }
  
  public int countWaiting()
  {
    // Starts, rather than only counts, waiting tasks (mask 1 is STATE_WAITING) in free scheduler
    // slots, and returns how many it started.
    int flag = 1;
    int retval = 0;
    retval = countByState(flag);
    return retval;
  }
  
  public int countPending()
  {
    // 21 is 1|4|16, so waiting, paused and error tasks are all started while slots remain.
    return countByState(21);
  }
  
  public boolean startTask(DownloadTask task)
  {
    if (task != null) {
      return this.scheduler.startTask(task, this.handler);
    }
    return false;
  }
  
  public void removeFinished()
  {
    // i advances only when nothing is removed, because remove(i) shifts the next task into slot i.
    for (int i = 0; i < this.tasks.size();)
    {
      DownloadTask task = this.tasks.get(i);
      if ((task != null) && (task.isFinished()))
      {
        this.tasks.remove(i);
        if (ReaderFacade.peekInstance() != null) {
          ReaderFacade.peekInstance().isUsable(task);
        }
      }
      else
      {
        i++;
      }
    }
  }
  
  public int getActiveCount()
  {
    // The scheduler's thread group reports an estimate of its live threads through
    // ThreadGroup.activeCount.
    return this.scheduler.threadGroup.activeCount();
  }
  
  private final int countByState(int matchFlags)
  {
    int retval = 0;
    Iterator iterator = this.tasks.iterator();
    // Scanning stops once hasFreeSlot is false, so tasks later in the list wait for the next
    // check.
    while ((iterator.hasNext()) && (this.scheduler.hasFreeSlot()))
    {
      DownloadTask task = (DownloadTask)iterator.next();
      // A nonzero state & mask matches any bit in the mask; a task that the scheduler refuses is
      // skipped and not counted.
      if ((task != null) && ((task.state & matchFlags) > 0) && 
        (this.scheduler.startTask(task, this.handler)))
      {
        retval++;
        try
        {
          Thread.currentThread();
          // Pauses between successive starts on the calling thread, which is the handler's thread
          // when the call comes from scheduleWaitingCheck.
          Thread.sleep(20L);
        }
        catch (InterruptedException e) {}
      }
    }
    return retval;
  }
  
  public synchronized void addListener(DownloadListener2 l)
  {
    if (l != null) {
      this.listeners.add(l);
    }
  }
  
  public synchronized void removeListener(DownloadListener2 l)
  {
    if (l != null) {
      this.listeners.remove(l);
    }
  }
  
  /**
   * Each notify method forwards to one fixed callback: added to onWaiting, scheduled to
   * onDownloading, removed to onStarted, paused to onError, queued to onCancelled, finished to
   * onFinished and error to onPaused.
   */
  public void notifyAdded(DownloadTask task)
  {
    for (DownloadListener2 l : this.listeners) {
      l.onWaiting(task);
    }
  }
  
  public void notifyScheduled(DownloadTask task)
  {
    for (DownloadListener2 l : this.listeners) {
      l.onDownloading(task);
    }
  }
  
  public void notifyRemoved(DownloadTask task)
  {
    for (DownloadListener2 l : this.listeners) {
      l.onStarted(task);
    }
    scheduleWaitingCheck();
  }
  
  public void notifyPaused(DownloadTask task)
  {
    for (DownloadListener2 l : this.listeners) {
      l.onError(task);
    }
    scheduleWaitingCheck();
  }
  
  public void notifyQueued(DownloadTask task)
  {
    for (DownloadListener2 l : this.listeners) {
      l.onCancelled(task);
    }
  }
  
  public void notifyFinished(DownloadTask task)
  {
    try
    {
      Thread.currentThread();
      // Delays listener delivery by 200 ms on the handler's thread.
      Thread.sleep(200L);
    }
    catch (InterruptedException e) {}
    for (DownloadListener2 l : this.listeners) {
      l.onFinished(task);
    }
    scheduleWaitingCheck();
  }
  
  public void notifyError(DownloadTask task)
  {
    for (DownloadListener2 l : this.listeners) {
      l.onPaused(task);
    }
    scheduleWaitingCheck();
  }
  
  // starts waiting tasks a second later
  private void scheduleWaitingCheck()
  {
    // Posts to the same handler, so countWaiting runs on its thread one second after each finish,
    // error, pause or removal.
    this.handler.postDelayed(new Runnable()
    {
      public void run()
      {
        DownloadManager.this.countWaiting();
      }
    }, 1000L);
  }
}
