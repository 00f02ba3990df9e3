/*
 * Starts a real server through Application.main on a free port with the shared MongoDB server,
 * then calls it over HTTP with RestTemplate: once for the default project, and once to upload and
 * download a 2.5 MiB file whole.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Starts the server the way its start command does, through Application.main, on a real port.
 */
class StartOptionsTest {

	/**
	 * Base URL of the started server; set by start before any test runs.
	 */
	static String server;

	static RestTemplate http = new RestTemplate();

	@BeforeAll
	static void start() throws Exception {
		int port;
		// Port 0 asks the system for a free port; the socket is closed again so the server can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Application.main(new String[] { "--server.port=" + port,
				"--mongodb.uri=mongodb://localhost:" + ApiTest.MONGO_ADDRESS.getPort() });
		server = "http://localhost:" + port + "/api/";
	}

	@Test
	void serverAnswersOnTheGivenPort() {
		assertEquals("Default project", http.getForObject(server + "project/last", JsonNode.class).get("name").asText());
	}

	@Test
	void uploadOfSeveralMiBIsStoredAndDownloadedWhole() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		String featureId = http.postForObject(server + "feature/create", new HttpEntity<>("{\"title\":\"Big\"}", headers),
				JsonNode.class).get("navigationId").asText();

		// 2621440 bytes is 2.5 MiB.
		byte[] content = new byte[2621440];
		// A fixed seed gives the same content on each run.
		new Random(1).nextBytes(content);
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
		parts.add("file", new ByteArrayResource(content) {
			// Without a filename RestTemplate sends the part as a plain form field instead of a
			// file.
			@Override
			public String getFilename() {
				return "big.bin";
			}
		});
		JsonNode attachment = http.postForObject(server + "feature/" + featureId + "/attachment/upload", parts, JsonNode.class);
		// The size is reported in KiB: 2621440 / 1024 = 2560.
		assertEquals(2560, attachment.get("size").asLong());

		byte[] downloaded = http.getForObject(server + "feature/" + featureId + "/attachment/download/" + attachment.get("id").asText(),
				byte[].class);
		// The downloaded bytes must equal the uploaded ones exactly.
		assertArrayEquals(content, downloaded);
	}
}
