/*
 * Checks a feature's life through the API: creation, reading, listing, help and validation, and
 * the READY state a feature reaches when a requirement's validation creates it with a use case.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.torvolio.miri.studio.core.db.mongo.FeatureCollection;

import org.junit.jupiter.api.Test;

class FeatureApiTest extends ApiTest {

	@Test
	void featureIsCreatedReadListedAndHelped() throws Exception {
		String featureId = post("feature/create", "{\"title\":\"Reports\"}", 201).get("navigationId").asText();
		JsonNode feature = get("feature/" + featureId);
		assertEquals("Reports", feature.get("title").asText());
		assertEquals("CREATED", feature.get("status").asText());
		// The collection singleton is queried directly with the "id" field, not the navigation id,
		// so "id" is the database key of the feature.
		assertEquals("Reports", FeatureCollection.getInstance().getFeatureSummary(feature.get("id").asText()).getTitle());
		assertTrue(get("feature/all").findValuesAsText("navigationId").contains(featureId));
		// A new feature without use cases answers validation with 200 but stays CREATED.
		assertEquals("CREATED", post("feature/" + featureId + "/validate", "{}", 200).get("status").asText());

		JsonNode help = get("feature/" + featureId + "/help");
		assertEquals("Help on feature " + featureId, help.get("title").asText());
		assertTrue(help.get("response").asText().contains("# Feature"));
	}

	@Test
	void readyFeatureListsItsUseCases() throws Exception {
		String useCaseId = createUseCase(createGoal("Release F"), "Print");
		// A use case made through createUseCase points to a feature made by the same validation.
		String featureId = get("use-case/" + useCaseId).get("featureId").asText();

		JsonNode feature = get("feature/" + featureId);
		assertEquals("READY", feature.get("status").asText());
		// The feature's overview table lists each use case as a link, its title and its status.
		assertTrue(feature.get("overview").asText().contains("| [" + useCaseId + "](/use-case/" + useCaseId + ") | Print | CREATED | "));
		assertTrue(get("feature/" + featureId + "/help").get("response").asText()
				.contains("This feature can be validated once all of its use cases are validated."));
	}
}
