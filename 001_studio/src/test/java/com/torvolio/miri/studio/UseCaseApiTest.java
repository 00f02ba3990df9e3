/*
 * Checks a use case's design, help and task list, and what happens when its requirement's document
 * is removed from the database directly: the use case and the analysis task answer 404, while the
 * feature still lists the use case.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.model.Filters;
import com.torvolio.miri.studio.core.db.mongo.MongoConnector;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class UseCaseApiTest extends ApiTest {

	@Test
	void useCaseDesignIsSetParsedAndHelped() throws Exception {
		String goalId = createGoal("Release V");
		String useCaseId = createUseCase(goalId, "Profile");
		JsonNode useCase = get("use-case/" + useCaseId);
		assertEquals("CREATED", useCase.get("status").asText());
		// A new use case is editable and has a design template.
		assertTrue(useCase.get("isEditable").asBoolean());
		assertTrue(get("use-case/" + useCaseId + "/design").get("design").asText().startsWith("# Design \n\n## UI Component : "));
		String designTaskId = taskId(goalId, "Design use case " + useCaseId);
		JsonNode help = get("use-case/" + useCaseId + "/help");
		assertEquals("Help on use case " + useCaseId, help.get("title").asText());
		// Help asks for the design task to be started first.
		assertTrue(help.get("response").asText().contains("Please, start the design task [" + designTaskId + "]"));

		post("task/" + designTaskId + "/start", "{}", 201);
		// The design is stored only after the design task has been started.
		post("use-case/" + useCaseId + "/design", DESIGN, 201);
		useCase = get("use-case/" + useCaseId + "/design");
		// DESIGN is parsed so its escaped newlines compare as real ones.
		assertEquals(json.readTree(DESIGN).get("design").asText(), useCase.get("design").asText());
		// A stored design lets the use case take its next step.
		assertTrue(useCase.get("canNextStep").asBoolean());
	}

	@Test
	void taskAddedToUseCaseIsListedInItsOverview() throws Exception {
		String useCaseId = createUseCase(createGoal("Release U"), "Sign up");

		JsonNode useCase = post("use-case/" + useCaseId + "/task", "{\"title\":\"Build the sign-up form\"}", 201);
		// Adding a task answers with the use case itself, not the task.
		assertEquals(useCaseId, useCase.get("navigationId").asText());
		assertEquals("CREATED", useCase.get("status").asText());
		assertTrue(useCase.get("overview").asText().contains("| Build the sign-up form |"));

		post("use-case/USE-999/task", "{\"title\":\"Lost\"}", 404);
	}

	@Test
	void useCaseWhoseRequirementIsGoneIsNotFoundAndItsFeatureStillReads() throws Exception {
		String goalId = createGoal("Release O");
		String useCaseId = createUseCase(goalId, "Export");
		JsonNode useCase = get("use-case/" + useCaseId);
		String requirementId = find(useCase.get("overview").asText(), "\\(/requirement/(REQ-\\d+)\\)");
		String analysisTaskId = taskId(goalId, "Analyse requirement " + requirementId);
		// The requirement is removed from its collection by its database id, which skips the API's
		// cascade.
		MongoConnector.getDatabase().getCollection("requirements")
				.deleteOne(Filters.eq("_id", new ObjectId(useCase.get("requirementId").asText())));

		// Reads and writes of the use case now answer 404.
		call(HttpMethod.GET, "use-case/" + useCaseId, "", 404);
		call(HttpMethod.GET, "use-case/" + useCaseId + "/design", "", 404);
		post("use-case/" + useCaseId + "/design", DESIGN, 404);
		call(HttpMethod.GET, "task/" + analysisTaskId, "", 404);
		assertTrue(get("feature/" + useCase.get("featureId").asText()).get("overview").asText()
				.contains("| [" + useCaseId + "](/use-case/" + useCaseId + ") | Export | CREATED |   |"));
	}
}
