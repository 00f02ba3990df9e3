/*
 * Keeps a per-prefix navigation id counter for one element collection in step between MongoDB and
 * the in-memory NavigationIdGenerator. The constructor works out a start index from the newest
 * stored element and from the prefix's record in "navigationIds", keeps the larger, and registers
 * a generator for the element class with it. Each setNavigationId call then draws an id from that
 * generator and writes the generator's index back to the shared record, so the next startup
 * resumes from it.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.NavigableElement;
import com.torvolio.miri.studio.core.db.mongo.models.NavigationIdInfo;
import com.torvolio.miri.studio.core.models.impl.NavigationIdGenerator;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;

import org.bson.Document;

public class NavigationIdCollection<E extends NavigableElement> {

	private MongoCollection<NavigationIdInfo> dbNavigationIdCollection;
	private MongoCollection<E> dbElementCollection;
	private String prefix;
	private int prefixSize;
	private NavigationIdInfo navigationIdInfo;

	public NavigationIdCollection(MongoCollection<E> dbCollection, String prefix) {
		this.dbElementCollection = dbCollection;
		this.prefix = prefix;
		// The extra 1 skips the separator after the prefix: for "REQ" and the id "REQ-42" the
		// substring is "42".
		this.prefixSize = prefix.length() + 1;
		this.dbNavigationIdCollection = MongoConnector.getDatabase().getCollection("navigationIds",
				NavigationIdInfo.class);
		registerNavigationIdGenerator();
	}

	@SuppressWarnings("unchecked")
	private void registerNavigationIdGenerator() {
		long startIndex = 1;
		E element;
		// ObjectIds begin with their creation time, so sorting _id descending picks the most
		// recently created element.
		element = dbElementCollection.find().sort(new Document("_id", -1)).limit(1).first();
		if (element != null) {
			String number = element.getNavigationId().substring(prefixSize);
			// The next index is one past the newest element's number, so "REQ-42" gives 43. A
			// suffix that is not a plain number throws NumberFormatException out of the
			// constructor.
			startIndex = Long.parseLong(number) + 1;
		}
		navigationIdInfo = dbNavigationIdCollection.find(Filters.eq("prefix", prefix)).first();
		if (navigationIdInfo != null) {
			// The stored counter wins when it is ahead: stored 50 against 43 from the elements
			// starts at 50.
			if (startIndex < navigationIdInfo.getIndex()) {
				startIndex = navigationIdInfo.getIndex();
			}
		} else {
			// This is the first use of the prefix, so its record is created and seeded with the
			// computed start index.
			navigationIdInfo = new NavigationIdInfo();
			navigationIdInfo.setIndex(startIndex);
			navigationIdInfo.setPrefix(prefix);
			dbNavigationIdCollection.insertOne(navigationIdInfo);
		}
		NavigationIdGenerator.registerGenerator(dbElementCollection.getDocumentClass(), prefix, startIndex);
	}

	private void updateNavigationId() {
		FindOneAndUpdateOptions returnDocAfterReplace = new FindOneAndUpdateOptions().returnDocument(ReturnDocument.AFTER);
		// The document returned after the update replaces the cached navigationIdInfo, whose id
		// the next call filters on.
		navigationIdInfo = dbNavigationIdCollection.findOneAndUpdate(Filters.eq(navigationIdInfo.getId()),
				Updates.set("index", NavigationIdGenerator.getRegisteredGenerator(dbElementCollection.getDocumentClass()).getIndex()),
				returnDocAfterReplace
				);
	}

	public E setNavigationId(E element) {
		// The id is drawn first so that the index written back already counts it.
		element.setNavigationId(NavigationIdGenerator.generateId(element.getClass()));
		updateNavigationId();
		return element;
	}
}
