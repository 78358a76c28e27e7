/*
 * Sends viewer events to registered ReaderListener objects using a copy-on-write list. addListener
 * and removeListener change the master list under the write lock, then publish a fresh shallow
 * copy as the snapshot. Each dispatch method takes an iterator over the current snapshot under the
 * read lock and calls one callback per listener outside the lock. Because the snapshot is replaced
 * rather than edited, a callback may register or unregister listeners without disturbing the
 * dispatch in progress. Such changes take effect on the next dispatch.
 */
package com.peltario.txtreaderlib.viewer.event;

import com.peltario.txtreaderlib.viewer.ReadWriteLock;

import java.util.ArrayList;
import java.util.Iterator;

public class ListenerDispatcher {
    /**
     * Master list, edited only under the write lock and never iterated by dispatch.
     */
    private ArrayList<ReaderListener> listeners = new ArrayList<>();
    private ReadWriteLock lock = new ReadWriteLock();
    /**
     * Copy that dispatch reads; every change reassigns it whole, and a published snapshot is never
     * mutated afterwards.
     */
    private ArrayList<ReaderListener> snapshot = new ArrayList<>();

    public void addListener(ReaderListener listener) {
        this.lock.lockWrite();
        this.listeners.add(listener);
        // Cloning after the add leaves an iterator already handed out on the old list. Adding the
        // same listener twice keeps both entries, so it receives each event twice.
        this.snapshot = (ArrayList) this.listeners.clone();
        this.lock.unlockWrite();
    }

    public void removeListener(ReaderListener listener) {
        this.lock.lockWrite();
        // ArrayList.remove drops only the first equal entry, so a listener added twice stays
        // registered once.
        this.listeners.remove(listener);
        this.snapshot = (ArrayList) this.listeners.clone();
        this.lock.unlockWrite();
    }

    /**
     * Replaces the current snapshot with an empty one instead of clearing it in place, so an
     * iterator already handed out by iterateListeners keeps walking the old list.
     */
    public void clearListeners() {
        this.lock.lockWrite();
        this.listeners.clear();
        if (this.snapshot != null) {
            this.snapshot = new ArrayList<>();
        }
        this.lock.unlockWrite();
    }

    /**
     * Until the first addListener the snapshot is empty, so any dispatch before a listener is added
     * reaches no listener.
     */
    private Iterator<ReaderListener> iterateListeners() {
        this.lock.lockRead();
        // The read lock guards only the read of the snapshot reference. Iteration runs unlocked
        // and relies on a published snapshot never changing.
        Iterator<ReaderListener> it = this.snapshot.iterator();
        this.lock.unlockRead();
        return it;
    }

    public void dispatchAutoScroll(ViewerEvent e) {
        // Listeners are called in registration order, and a listener that throws stops delivery to
        // every listener after it.
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onAutoScroll(e);
        }
    }

    public void dispatchTextChanged(TextEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onTextChanged(e);
        }
    }

    public void dispatchValueChanged(ValueEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onValueChanged(e);
        }
    }

    public void dispatchAddBookmark(FlagEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().addBookmark(e);
        }
    }

    public void dispatchPause(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onPause(e);
        }
    }

    public void dispatchScroll(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onScroll(e);
        }
    }

    public void dispatchStart(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onStart(e);
        }
    }

    public void dispatchTap(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onTap(e);
        }
    }

    public void dispatchPageEnd(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onPageEnd(e);
        }
    }

    public void dispatchPageBegin(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onPageBegin(e);
        }
    }

    public void dispatchResume(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onResume(e);
        }
    }

    public void dispatchStop(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onStop(e);
        }
    }

    public void dispatchNavigateFailed(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onNavigateFailed(e);
        }
    }

    public void dispatchDrag(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onDrag(e);
        }
    }

    public void dispatchPageFlip(ViewerEvent e) {
        Iterator<ReaderListener> it = iterateListeners();
        while (it.hasNext()) {
            it.next().onPageFlip(e);
        }
    }
}
