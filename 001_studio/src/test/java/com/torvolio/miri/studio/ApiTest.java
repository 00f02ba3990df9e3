package com.torvolio.miri.studio;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Base of the tests through the HTTP API: the server as Application joins it, over an in-process
 * MongoDB stand-in on a free port. All tests share the one server and database.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ApiTest {

	static final InetSocketAddress MONGO_ADDRESS = new MongoServer(new MemoryBackend()).bind();

	@DynamicPropertySource
	static void mongo(DynamicPropertyRegistry registry) {
		registry.add("mongodb.uri", () -> "mongodb://localhost:" + MONGO_ADDRESS.getPort());
	}

	@Autowired
	protected MockMvc mvc;

	protected final ObjectMapper json = new ObjectMapper();

	protected JsonNode call(HttpMethod method, String path, String body, int expectedStatus) throws Exception {
		String answer = mvc.perform(request(method, "/api/" + path).contentType(MediaType.APPLICATION_JSON).content(body))
				.andExpect(status().is(expectedStatus)).andReturn().getResponse().getContentAsString();
		return answer.isEmpty() ? null : json.readTree(answer);
	}

	protected JsonNode get(String path) throws Exception {
		return call(HttpMethod.GET, path, "", 200);
	}

	protected JsonNode post(String path, String body, int expectedStatus) throws Exception {
		return call(HttpMethod.POST, path, body, expectedStatus);
	}

	protected String createGoal(String title) throws Exception {
		return post("goal", "{\"title\":\"" + title + "\"}", 201).get("navigationId").asText();
	}
}
