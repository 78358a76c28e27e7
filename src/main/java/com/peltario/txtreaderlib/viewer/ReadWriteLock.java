/*
 * Monitor lock that lets many readers or a single writer in at a time. Interrupts while waiting
 * are swallowed and the wait loop carries on. Each unlock wakes all waiters, and each rechecks its
 * own condition.
 */
package com.peltario.txtreaderlib.viewer;

// Waiting writers block new readers, so writers are not starved.
public class ReadWriteLock
{
  private int readers = 0;
  private int writers = 0;
  private int pendingWriters = 0;

  public synchronized void lockRead()
  {
    while ((this.writers > 0) || (this.pendingWriters > 0))
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
      }
    this.readers = (1 + this.readers);
  }

  public synchronized void unlockRead()
  {
    // Each unlock must match an earlier lock; the counters are not checked, and an extra unlock
    // drives them negative.
    this.readers = (-1 + this.readers);
    notifyAll();
  }

  public synchronized void lockWrite()
  {
    this.pendingWriters = (1 + this.pendingWriters);
    while ((this.readers > 0) || (this.writers > 0))
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
      }
    this.pendingWriters = (-1 + this.pendingWriters);
    this.writers = (1 + this.writers);
  }

  public synchronized void unlockWrite()
  {
    this.writers = (-1 + this.writers);
    notifyAll();
  }
}
