/*
 * Opens one MongoDB client from system properties on the first getInstance call, then exposes its
 * database and an "attachments" GridFS bucket through static getters. The "mongodb.uri" and
 * "miri.studio.db" properties must be set before that first call, because they are read only once.
 * The codec registry lets the model classes be stored and read as documents without hand-written
 * codecs.
 */
package com.torvolio.miri.studio.core.db.mongo;

import static org.bson.codecs.configuration.CodecRegistries.fromProviders;
import static org.bson.codecs.configuration.CodecRegistries.fromRegistries;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;

import org.bson.codecs.configuration.CodecRegistry;
import org.bson.codecs.pojo.PojoCodecProvider;

public class MongoConnector {
	
	public static final String MONGODB_URI_PROP = "mongodb.uri";
	
	public static final String MIRI_STUDIO_DATABASE_PROP = "miri.studio.db";
	
	public static final String MIRI_STUDIO_PROJECT_PROP = "miri.studio.project";
	
	private static MongoConnector instance;
	
	public static MongoConnector getInstance() {
		
		if (null==instance) {
			instance = new MongoConnector();
		}
		
		return instance;
	}
	
	public static final MongoDatabase getDatabase() {
		return getInstance().mongoDatabase;
	}
	
	public static final GridFSBucket getAttachmentBucket() {
		return getInstance().attachmentBucket;
	}
	
	private MongoClient mongoClient;
	
	private MongoDatabase mongoDatabase;
	
	private GridFSBucket attachmentBucket;
	
	private MongoConnector() {
	    ConnectionString connectionString = new ConnectionString(System.getProperty(MONGODB_URI_PROP));
	    
	    // automatic(true) builds codecs for any class on demand, without registering its package.
	    CodecRegistry pojoCodecRegistry = fromProviders(
	    		PojoCodecProvider.builder().automatic(true).build());
		
	    // Default codecs come first, so built-in types use them and only other classes fall
	    // through to the POJO provider.
	    CodecRegistry codecRegistry = fromRegistries( 
	    		MongoClientSettings.getDefaultCodecRegistry(), pojoCodecRegistry);
	    
        MongoClientSettings clientSettings = MongoClientSettings.builder()
           	.applyConnectionString(connectionString)
           	.codecRegistry(codecRegistry)
           	.build();
        
	    
	    mongoClient = MongoClients.create(clientSettings);
	    
	    mongoDatabase = mongoClient.getDatabase(System.getProperty(MIRI_STUDIO_DATABASE_PROP));
	    
	    // GridFS keeps this bucket's data in the "attachments.files" and "attachments.chunks"
	    // collections.
	    attachmentBucket = GridFSBuckets.create(mongoDatabase, "attachments");
	}
}
