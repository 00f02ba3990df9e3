/*
 * Creates tasks on a use case and moves them through description, scheduling, start and end,
 * checking that a step taken out of order leaves the status as it was and that only a CREATED task
 * can be deleted.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class TaskApiTest extends ApiTest {

	private String createTask(String useCaseId, String title) throws Exception {
		// A task made this way is tied to the use case and starts CREATED.
		return post("task", "{\"title\":\"" + title + "\",\"useCaseId\":\"" + useCaseId + "\"}", 201).get("navigationId").asText();
	}

	private String status(String taskId) throws Exception {
		return get("task/" + taskId).get("status").asText();
	}

	@Test
	void taskIsDescribedScheduledStartedAndEnded() throws Exception {
		String goalId = createGoal("Release T");
		String useCaseId = createUseCase(goalId, "Settings");
		String taskId = createTask(useCaseId, "Settings page");
		assertEquals(useCaseId, get("task/" + taskId).get("useCaseId").asText());
		// A new task's description is an empty template with Type, Definition and Assignee
		// headings.
		assertEquals("# Type\n\n# Definition\n\n# Assignee\n\n", get("task/" + taskId + "/description").get("description").asText());
		assertTrue(get("task/" + taskId + "/help").get("response").asText().contains("Please, specify a task type."));

		String description = "# Type\\n\\nFRONT-END\\n\\n# Definition\\n\\nDraw it.\\n\\n# Assignee\\n\\nAnn\\n";
		// Unlike requirement and goal descriptions, posting a task description answers 201.
		post("task/" + taskId + "/description", "{\"description\":\"" + description + "\"}", 201);
		assertEquals("# Type\n\nFRONT-END\n\n# Definition\n\nDraw it.\n\n# Assignee\n\nAnn\n", get("task/" + taskId + "/description").get("description").asText());
		JsonNode help = get("task/" + taskId + "/help");
		assertEquals("Help on task " + taskId, help.get("title").asText());
		assertTrue(help.get("response").asText().startsWith("----\n\n# Task"));

		post("task/" + taskId + "/schedule", "{\"goalId\":\"" + goalId + "\"}", 201);
		// Scheduling puts the type, the assignee and the goal into the task's overview table.
		assertTrue(get("task/" + taskId).get("overview").asText().contains("| FRONT-END |  [" + useCaseId + "]"));
		assertTrue(get("task/" + taskId).get("overview").asText().contains(" SCHEDULED | Ann |  |   | [" + goalId + "](/goal/" + goalId + ") |"));
		post("task/" + taskId + "/start", "{}", 201);
		assertEquals("STARTED", status(taskId));
		post("task/" + taskId + "/end", "{}", 201);
		// The order is SCHEDULED, STARTED, COMPLETED.
		assertEquals("COMPLETED", status(taskId));
	}

	@Test
	void onlyStepsInOrderAndDeletionsOfCreatedTasksAreDone() throws Exception {
		String goalId = createGoal("Release O");
		String useCaseId = createUseCase(goalId, "Logout");
		String created = createTask(useCaseId, "Logout button");
		String scheduled = createTask(useCaseId, "Logout request");
		// Start on a CREATED task still answers 201 but changes nothing.
		post("task/" + created + "/start", "{}", 201);
		assertEquals("CREATED", status(created));
		post("task/" + scheduled + "/schedule", "{\"goalId\":\"" + goalId + "\"}", 201);
		// End on a SCHEDULED task is ignored the same way.
		post("task/" + scheduled + "/end", "{}", 201);
		assertEquals("SCHEDULED", status(scheduled));

		// Deleting a task that is no longer CREATED answers 200 with false and keeps it.
		assertFalse(call(HttpMethod.DELETE, "task/" + scheduled, "", 200).asBoolean());
		assertEquals("SCHEDULED", status(scheduled));
		assertTrue(call(HttpMethod.DELETE, "task/" + created, "", 200).asBoolean());
		call(HttpMethod.GET, "task/" + created, "", 404);
		// An unknown task answers 404.
		call(HttpMethod.DELETE, "task/TASK-999", "", 404);
	}
}
