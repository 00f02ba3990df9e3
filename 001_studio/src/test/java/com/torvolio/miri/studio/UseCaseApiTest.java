package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class UseCaseApiTest extends ApiTest {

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
