package com.torvolio.miri.studio;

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
		System.setProperty("mongodb.uri", mongodbUri);
		System.setProperty("miri.studio.db", dbName);
		System.setProperty("miri.studio.project", projectName);

	}
}
