package com.ralvalor.drs.ppc.logs;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bounded in-memory buffer for app access logs (AppLogCache). Unlike a plain bounded queue, the
 * non-blocking inserts (add, offer, addAll) never fail when the buffer is full: the oldest entry
 * is dropped to make room, so a slow or failing database costs the oldest unsaved logs instead of
 * an exception in the request thread. put and the timed offer keep the normal blocking contract.
 * A capacity of 0 or less means unbounded.
 */
public class AppLogBlockingQueue<T> extends AbstractQueue<T> implements BlockingQueue<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppLogBlockingQueue.class);

    private final LinkedBlockingQueue<T> queue;

    /**
     * Entries dropped so far because the buffer was full.
     */
    private final AtomicLong dropped = new AtomicLong();

    public AppLogBlockingQueue(int capacity) {
        this.queue = capacity > 0 ? new LinkedBlockingQueue<T>(capacity) : new LinkedBlockingQueue<T>();
    }

    /**
     * Inserts e, evicting the oldest entries while the buffer is full. Always returns true.
     */
    @Override
    public boolean offer(T e) {
        if (e == null) {
            throw new NullPointerException();
        }
        while (!queue.offer(e)) {
            T evicted = queue.poll();
            if (evicted != null) {
                long count = dropped.incrementAndGet();
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn("应用日志缓存已满(容量{}),丢弃最早的一条日志,累计丢弃{}条", capacity(), count);
                }
            }
        }
        return true;
    }

    @Override
    public void put(T e) throws InterruptedException {
        queue.put(e);
    }

    @Override
    public boolean offer(T e, long timeout, TimeUnit unit) throws InterruptedException {
        return queue.offer(e, timeout, unit);
    }

    @Override
    public T take() throws InterruptedException {
        return queue.take();
    }

    @Override
    public T poll(long timeout, TimeUnit unit) throws InterruptedException {
        return queue.poll(timeout, unit);
    }

    @Override
    public T poll() {
        return queue.poll();
    }

    @Override
    public T peek() {
        return queue.peek();
    }

    @Override
    public int remainingCapacity() {
        return queue.remainingCapacity();
    }

    @Override
    public int drainTo(Collection<? super T> c) {
        return queue.drainTo(c);
    }

    @Override
    public int drainTo(Collection<? super T> c, int maxElements) {
        return queue.drainTo(c, maxElements);
    }

    @Override
    public boolean remove(Object o) {
        return queue.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return queue.contains(o);
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return queue.iterator();
    }

    @Override
    public int size() {
        return queue.size();
    }

    /**
     * Number of entries dropped because the buffer was full.
     */
    public long getDroppedCount() {
        return dropped.get();
    }

    private int capacity() {
        return queue.size() + queue.remainingCapacity();
    }
}
