package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.config.FixedRateTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

class SseApiTest extends ApiTest {

	@Autowired
	ScheduledTaskHolder scheduledTasks;

	@Test
	void heartbeatIsScheduledEvery30Seconds() {
		assertTrue(scheduledTasks.getScheduledTasks().stream()
				.anyMatch(task -> task.getTask() instanceof FixedRateTask
						&& ((FixedRateTask) task.getTask()).getInterval() == 30000
						&& task.getTask().getRunnable().toString().endsWith("SseService.heartbeat")));
	}
}
