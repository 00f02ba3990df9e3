/*
 * Subscribes to server-sent events, checks the first event gives the client an id, and waits for
 * the event that follows a change; also checks that a heartbeat is scheduled at a fixed rate of 30
 * seconds.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.scheduling.config.FixedRateTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class SseApiTest extends ApiTest {

	@Autowired
	ScheduledTaskHolder scheduledTasks;

	@Test
	void subscriberIsToldOfEachChange() throws Exception {
		// The request returns while the event stream stays open, so later events keep adding to
		// this response's content.
		MockHttpServletResponse events = mvc.perform(MockMvcRequestBuilders.get("/api/sse/subscribe")).andReturn().getResponse();
		// The first event has type 0 and a 36-character id of hexadecimal digits and hyphens as
		// clientId.
		assertTrue(events.getContentAsString().matches("event:message\nid:\\d+\ndata:\\{\"clientId\":\"[0-9a-f-]{36}\",\"type\":0\\}\n\n"));

		createGoal("Live");
		// Polls at most 50 times 100 ms, so up to 5 seconds, for the type 2 event sent after the
		// goal is created.
		for (int wait = 0; wait < 50 && !events.getContentAsString().contains("\"type\":2}"); wait++) {
			Thread.sleep(100);
		}
		assertTrue(events.getContentAsString().contains("\"type\":2}"));
	}

	@Test
	void heartbeatIsScheduledEvery30Seconds() {
		// The interval is in milliseconds; the runnable's text ends with the scheduled method's
		// class and name.
		assertTrue(scheduledTasks.getScheduledTasks().stream()
				.anyMatch(task -> task.getTask() instanceof FixedRateTask
						&& ((FixedRateTask) task.getTask()).getInterval() == 30000
						&& task.getTask().getRunnable().toString().endsWith("SseService.heartbeat")));
	}
}
