package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class UseCaseApiTest extends ApiTest {

	@Test
	void useCaseDesignIsSetParsedAndHelped() throws Exception {
		String goalId = createGoal("Release V");
		String useCaseId = createUseCase(goalId, "Profile");
		JsonNode useCase = get("use-case/" + useCaseId);
		assertEquals("CREATED", useCase.get("status").asText());
		assertTrue(useCase.get("isEditable").asBoolean());
		assertTrue(get("use-case/" + useCaseId + "/design").get("design").asText().startsWith("# Design \n\n## UI Component : "));
		String designTaskId = taskId(goalId, "Design use case " + useCaseId);
		JsonNode help = get("use-case/" + useCaseId + "/help");
		assertEquals("Help on use case " + useCaseId, help.get("title").asText());
		assertTrue(help.get("response").asText().contains("Please, start the design task [" + designTaskId + "]"));

		post("task/" + designTaskId + "/start", "{}", 201);
		post("use-case/" + useCaseId + "/design", DESIGN, 201);
		useCase = get("use-case/" + useCaseId + "/design");
		assertEquals(json.readTree(DESIGN).get("design").asText(), useCase.get("design").asText());
		assertTrue(useCase.get("canNextStep").asBoolean());
	}

	@Test
	void taskAddedToUseCaseIsListedInItsOverview() throws Exception {
		String useCaseId = createUseCase(createGoal("Release U"), "Sign up");

		JsonNode useCase = post("use-case/" + useCaseId + "/task", "{\"title\":\"Build the sign-up form\"}", 201);
		assertEquals(useCaseId, useCase.get("navigationId").asText());
		assertEquals("CREATED", useCase.get("status").asText());
		assertTrue(useCase.get("overview").asText().contains("| Build the sign-up form |"));

		post("use-case/USE-999/task", "{\"title\":\"Lost\"}", 404);
	}
}
