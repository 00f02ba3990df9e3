package com.torvolio.miri.studio.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for a MongoDB server, for running the studio without one: serves the in-memory
 * mongo-java-server on localhost, port 20017 (the default mongodb.uri of MongoDbInit) or the port
 * given as first argument. Data is lost when it stops.
 */
public class MongoStandIn {

	public static void main(String[] args) {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 20017;
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("localhost", port);
		System.out.println("MongoDB stand-in listening on localhost:" + port);
	}
}
