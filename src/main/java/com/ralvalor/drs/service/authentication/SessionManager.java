/*
 * Tracks session ids against the time each was last added, in a static synchronized map. The eager
 * singleton's constructor submits itself to a one-thread executor, whose endless loop purges stale
 * entries.
 */
package com.ralvalor.drs.service.authentication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionManager implements Runnable{
	
	private static final Logger log = LoggerFactory.getLogger(SessionManager.class);
	
	private static final Map<String, Long> sessionMap = Collections.synchronizedMap(new HashMap<String, Long>());
	
	/**
	 * Sessions expire after 7,200,000 ms (two hours). The sweep runs every 1,800,000 ms, so an
	 * entry may live up to about 2.5 hours.
	 */
	private static final long TIME_OUT = 2 * 60 * 60 * 1000;
	private static final long TIME_CHECK = 30 * 60 * 1000;
	
	private SessionManager(){
		Executors.newFixedThreadPool(1).submit(this);
	}
	
	private static SessionManager sessionManager = new SessionManager();

	public static SessionManager getInstance(){
		return sessionManager;
	}
	
	public void addSession(String sessionid){
		log.debug("将sessionid:" + sessionid + "添加");
		// Adding an id that already exists refreshes its timestamp.
		sessionMap.put(sessionid, System.currentTimeMillis());
	}
	
	public void removeSession(String sessionid){
		log.debug("将sessionid:" + sessionid + "移除");
		sessionMap.remove(sessionid);
	}
	
	/**
	 * Null means the id is unknown or has already been purged.
	 */
	public Long getSession(String sessionid){
		return sessionMap.get(sessionid);
	}
	
	public String getUUid() {
		UUID uuid = UUID.randomUUID();
		// Yields 32 hex characters.
		return uuid.toString().replaceAll("-", "");
	}
	
	// 定期清除超时的session
	@Override
	public void run() {
		while (true) {
			// Iterating a synchronizedMap requires holding its lock; otherwise concurrent adds
			// could throw ConcurrentModificationException.
			synchronized (sessionMap) {
				Iterator<Map.Entry<String, Long>> entryIterator = sessionMap.entrySet().iterator();
				while (entryIterator.hasNext()) {
					Map.Entry<String, Long> entry = entryIterator.next();
					long time = entry.getValue();
					if (System.currentTimeMillis() - time > TIME_OUT) {
						entryIterator.remove();
					}
				}
			}
			try {
				Thread.sleep(TIME_CHECK);
			} catch (InterruptedException e) {
			}
		}
	}
}
