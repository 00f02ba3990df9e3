/*
 * Walks one requirement from a new goal to an achieved goal: the analysis task, a final
 * requirement that validates into a READY feature and a use case, and the use case's steps
 * CREATED, DESIGNED, READY_FOR_DEV, IMPLEMENTED and VALIDATED. Before each step the test first
 * tries it with its condition unmet and checks that the status stays, so the order of calls is
 * what each step needs.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The walk through the whole workflow of a user, with each refusal on the way.
 */
class WorkflowApiTest extends ApiTest {

	private String status(String path) throws Exception {
		return get(path).get("status").asText();
	}

	private String stepValidate(String useCaseId) throws Exception {
		// A step-validate answers 201 even when refused; only the status shows whether the step
		// was taken.
		return post("use-case/" + useCaseId + "/step-validate", "{}", 201).get("status").asText();
	}

	private void startAndEnd(String taskId) throws Exception {
		post("task/" + taskId + "/start", "{}", 201);
		// The task must be started before it can end.
		post("task/" + taskId + "/end", "{}", 201);
	}

	@Test
	void goalIsAchievedThroughRequirementFeatureUseCaseAndTasks() throws Exception {
		String goalId = createGoal("Release W");
		post("goal/" + goalId + "/description", "{\"description\":\"First release\"}", 200);
		String requirementId = createRequirement(goalId, "Login");
		String analysisTaskId = taskId(goalId, "Analyse requirement " + requirementId);
		JsonNode analysisTask = get("task/" + analysisTaskId);
		// The analysis task is SCHEDULED as soon as its requirement exists.
		assertEquals("SCHEDULED", analysisTask.get("status").asText());
		assertTrue(analysisTask.get("overview").asText().contains("| ANALYSIS |  [" + requirementId + "]"));

		assertEquals("STARTED", post("goal/" + goalId + "/next-step", "{}", 200).get("status").asText());
		post("task/" + analysisTaskId + "/start", "{}", 201);
		post("requirement/" + requirementId + "/description", FINAL_DESCRIPTION, 200);
		JsonNode requirement = get("requirement/" + requirementId);
		assertTrue(requirement.get("isFinal").asBoolean());
		assertTrue(requirement.get("canBeValidated").asBoolean());

		// Validating a final requirement creates a feature that is READY at once and a use case
		// with a SCHEDULED design task.
		String overview = post("requirement/" + requirementId + "/validate", "{}", 200).get("overview").asText();
		assertEquals("VALIDATED", status("requirement/" + requirementId));
		String featureId = find(overview, "\\(/feature/(FEAT-\\d+)\\)");
		String useCaseId = find(overview, "\\(/use-case/(USE-\\d+)\\)");
		assertEquals("READY", status("feature/" + featureId));
		assertEquals("CREATED", status("use-case/" + useCaseId));
		String designTaskId = taskId(goalId, "Design use case " + useCaseId);
		assertEquals("SCHEDULED", status("task/" + designTaskId));

		// The design step needs its design task started and a design stored.
		assertEquals("CREATED", stepValidate(useCaseId), "design task not started");
		post("task/" + designTaskId + "/start", "{}", 201);
		assertEquals("CREATED", stepValidate(useCaseId), "no design");
		post("use-case/" + useCaseId + "/design", DESIGN, 201);
		assertEquals("DESIGNED", stepValidate(useCaseId));
		// Reaching DESIGNED completes the design task and schedules a test task for the use case.
		assertEquals("COMPLETED", status("task/" + designTaskId));
		String testTaskId = taskId(goalId, "Test implementation of use case " + useCaseId);
		assertEquals("SCHEDULED", status("task/" + testTaskId));

		// READY_FOR_DEV needs at least one task on the use case.
		assertEquals("DESIGNED", stepValidate(useCaseId), "no tasks");
		String taskId = post("task", "{\"title\":\"Build the form\",\"useCaseId\":\"" + useCaseId + "\"}", 201)
				.get("navigationId").asText();
		assertEquals("READY_FOR_DEV", stepValidate(useCaseId));
		// IMPLEMENTED needs that task to be scheduled, started and ended.
		assertEquals("READY_FOR_DEV", stepValidate(useCaseId), "task not completed");
		post("task/" + taskId + "/schedule", "{\"goalId\":\"" + goalId + "\"}", 201);
		startAndEnd(taskId);
		assertEquals("IMPLEMENTED", stepValidate(useCaseId));
		assertEquals("IMPLEMENTED", stepValidate(useCaseId), "test task not completed");
		// The feature stays READY while its use case is not VALIDATED.
		assertEquals("READY", post("feature/" + featureId + "/validate", "{}", 200).get("status").asText());
		// VALIDATED needs the test task completed.
		startAndEnd(testTaskId);
		assertEquals("VALIDATED", stepValidate(useCaseId));

		assertEquals("VALIDATED", post("feature/" + featureId + "/validate", "{}", 200).get("status").asText());
		// With its feature VALIDATED the started goal reaches ACHIEVED.
		assertEquals("ACHIEVED", post("goal/" + goalId + "/next-step", "{}", 200).get("status").asText());
	}
}
