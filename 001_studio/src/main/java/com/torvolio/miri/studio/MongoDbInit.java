/*
 * Copies three Spring settings, each with a fallback default, into JVM system properties once this
 * bean is built. Code that reads those properties after this point sees the configured database
 * URI, database name and project name, while a read before this bean initializes would find them
 * unset.
 */
package com.torvolio.miri.studio;

import com.torvolio.miri.studio.core.db.mongo.MongoConnector;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MongoDbInit {

	@Value("${mongodb.uri:mongodb://localhost:20017}")
	private String mongodbUri;
	@Value("${miri.studio.db:miri-studio-dev}")
	private String dbName;
	@Value("${miri.studio.project:Default project}")
	private String projectName;

	@PostConstruct
	public void initDbProperties() {
		System.setProperty(MongoConnector.MONGODB_URI_PROP, mongodbUri);
		System.setProperty(MongoConnector.MIRI_STUDIO_DATABASE_PROP, dbName);
		System.setProperty(MongoConnector.MIRI_STUDIO_PROJECT_PROP, projectName);

	}
}
