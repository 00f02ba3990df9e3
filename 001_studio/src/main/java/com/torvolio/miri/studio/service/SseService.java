package com.torvolio.miri.studio.service;

import com.torvolio.miri.studio.service.data.SseUpdateMessage;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Keeps one SseEmitter per client id and sends every message with a new, increasing event id from
 * lastId. Subscribing, sending and the pending flag all hold the service's own lock.
 */
@Service
public class SseService {

	private Map<String, SseEmitter> emitterMap;

	private ExecutorService executor;

	private Boolean sendPending;
	
	private Long lastId;

	public SseService() {
		emitterMap = Collections.synchronizedMap(new HashMap<>());
		executor = Executors.newSingleThreadExecutor();
		sendPending = false;
		lastId = 0L;
	}

	/**
	 * Sends a heartbeat every 30 s. Clients whose send fails are collected and removed after the
	 * loop, so the map is not changed while it is being iterated.
	 */
	@Scheduled(fixedRate = 30000)
	public synchronized void heartbeat() {
		Set<String> downSet = new HashSet<>();
		for (Entry<String, SseEmitter> entry : this.emitterMap.entrySet()) {
			try {
				// message type 1: heartbeat
				entry.getValue().send(SseEmitter.event().name("message").id("" + (++lastId))
						.data(new SseUpdateMessage(entry.getKey(), 1)));
			} catch (Throwable e) {
				downSet.add(entry.getKey());
			}
		}
		downSet.forEach(id -> emitterMap.remove(id));
	}

	public synchronized SseEmitter subscribe() {
		// A random client id, so that clients subscribing in the same millisecond keep apart.
		String clientId = UUID.randomUUID().toString();
		// The emitter times out after 600000 ms (10 minutes), which is far longer than the 30 s
		// heartbeat interval.
		SseEmitter emitter = new SseEmitter(600_000L);
		emitterMap.put(clientId, emitter);
		try {
			// message type 0: client connected
			emitter.send(SseEmitter.event().name("message").id("" + (++lastId))
					.data(new SseUpdateMessage(clientId, 0)));
		} catch (IOException e) {
			// A failed first send is rethrown unchecked, but the emitter stays in the map until a
			// later send fails.
			throw new RuntimeException(e);
		}
		return emitter;
	}

	/**
	 * Coalesces bursts: while one update is queued on the single-thread executor, further calls
	 * add nothing, so several quick changes produce one model-update message.
	 */
	public void sendUpdate() {
		synchronized (this) {
			if (!sendPending) {
				sendPending = true;
				executor.submit(() -> doSendUpdate());
			}
		}
	}

	private void doSendUpdate() {
		synchronized (this) {
			// The flag is cleared before sending, so a change that arrives during the send queues
			// another update.
			sendPending = false;
			Set<String> downSet = new HashSet<>();
			for (Entry<String, SseEmitter> entry : this.emitterMap.entrySet()) {
				try {
					// message type 2: model update
					entry.getValue().send(SseEmitter.event().name("message").id("" + (++lastId))
							.data(new SseUpdateMessage(entry.getKey(), 2)));
				} catch (Throwable e) {
					downSet.add(entry.getKey());
				}
			}
			downSet.forEach(id -> emitterMap.remove(id));
		}

	}

}
