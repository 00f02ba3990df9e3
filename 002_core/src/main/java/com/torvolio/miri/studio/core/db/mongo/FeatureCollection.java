/*
 * Gives access to the "features" collection. It supports lookup by navigation id, ObjectId or
 * linked requirement, creation with a generated "FEAT" navigation id, status updates, summary
 * listings and attachments. Creation from requirements, removal and status updates are
 * package-private, for use by other classes of this package such as FeatureWorkflow; the public
 * methods take string ids from callers. Attachments are stored through AttachmentCollection, keyed
 * by the feature's ObjectId. The instance is created lazily on the first getInstance call.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.models.FeatureStatus;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;

import java.io.IOException;
import java.io.InputStream;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public class FeatureCollection {
	
	private static FeatureCollection instance;
	public static final FeatureCollection getInstance() {
		if (instance == null) {
			instance = new FeatureCollection();
		}
		return instance;
	}
	
	/**
	 * This is declared before navIdGenerator because field initializers run in order; swapping
	 * them would pass null to the generator.
	 */
	private MongoCollection<Feature> featureCollection = MongoConnector.getDatabase().getCollection("features", Feature.class);
	
	private NavigationIdCollection<Feature> navIdGenerator = new NavigationIdCollection<Feature>(featureCollection, "FEAT");
	
	private FeatureCollection() {
		
	}
	
	/**
	 * Accepts a navigation id (the "FEAT-" prefix check ignores case, but the lookup uses id as
	 * given) or a hex ObjectId. Null or unparsable input yields null.
	 */
	public Feature getFeature(String id) {
		Feature feature;
		try {
			// Both branches return null when nothing matches. new ObjectId throws
			// IllegalArgumentException for input that is not 24 hex characters, and that exception
			// is caught below.
			feature = (id.toUpperCase().startsWith("FEAT-")) ? featureCollection.find(Filters.eq("navigation_id", id)).first() : getFeature(new ObjectId(id));
		} catch (IllegalArgumentException | NullPointerException e) {
			feature = null;
		}
		return feature;
	}
	
	public Feature getFeature(ObjectId id) {
		return featureCollection.find(Filters.eq("_id", id)).first();
	}
	
	public Feature getFeature(Requirement requirement) {
		return getFeatureByRequirementId(requirement.getId());
	}
	
	public Feature getFeatureByRequirementId(ObjectId requirementId) {
		return featureCollection.find(Filters.eq("requirement_id", requirementId)).first();
	}
	
	/**
	 * Attachments are removed first because the feature's ObjectId is found through the
	 * requirement link, and the deleteOne below removes that feature.
	 */
	void removeFeature(Requirement requirement) {
		Feature feature = getFeature(requirement);
		if (feature != null)
			AttachmentCollection.getInstance().removeAttachments(feature.getId());
		featureCollection.deleteOne(Filters.eq("requirement_id", requirement.getId()));
	}
	
	/**
	 * A feature made this way has no requirement link and starts as CREATED.
	 */
	public Feature createFeature(String title) {
		Feature feature = navIdGenerator.setNavigationId(new Feature()).setTitle(title).setStatus(FeatureStatus.CREATED.name());
		featureCollection.insertOne(feature);
		return feature;
	}
	
	public Feature createFeature(Requirement requirement) {
		return createFeature(requirement, false);
	}
	
	/**
	 * Copies the requirement's title, id, navigation id and description into the new feature;
	 * isReady chooses READY over CREATED as the starting status.
	 */
	Feature createFeature(Requirement requirement, boolean isReady) {
		Feature feature = navIdGenerator.setNavigationId(new Feature())
												.setTitle(requirement.getTitle())
												.setRequirementId(requirement.getId())
												.setRequirementNavigationId(requirement.getNavigationId())
												.setRequirement(requirement.getDescription())
												.setStatus((isReady) ? FeatureStatus.READY.name() : FeatureStatus.CREATED.name());
		featureCollection.insertOne(feature);
		return feature;
	}
	
	/**
	 * Returns the document as stored after the update, or null when no feature has that id.
	 */
	Feature updateFeatureStatus(Feature feature, String status) {
		FindOneAndUpdateOptions returnDocAfterReplace = new FindOneAndUpdateOptions().returnDocument(ReturnDocument.AFTER);
		return featureCollection.findOneAndUpdate(Filters.eq("_id", feature.getId()), Updates.set("status", status), returnDocAfterReplace);	
	}
	
	/**
	 * Only the four listed fields come back and _id is excluded, so these Feature objects have no
	 * id and every other field is unset.
	 */
	public Iterable<Feature> getAllFeatureSummaries() {
		Bson query = Filters.empty();
        Bson projections = Projections.fields(Projections.include("navigation_id", "requirement_navigation_id", "title", "status"),
                Projections.excludeId());
		return featureCollection.find(query, Feature.class).projection(projections);
	}
	
	public Iterable<Feature> getAllFeatures() {
		return featureCollection.find(Feature.class);
	}
	
	/**
	 * Unlike getFeature(String), only a hex ObjectId is accepted, and a malformed one makes new
	 * ObjectId throw. The summary also leaves out requirement_navigation_id.
	 */
	public Feature getFeatureSummary(String id) {
		Bson projections = Projections.fields(Projections.include("navigation_id", "title", "status"),
                Projections.excludeId());
		return featureCollection.find(Filters.eq("_id", new ObjectId(id))).projection(projections).first();
	}
	
	/**
	 * May move the feature to VALIDATED, both in the database and on the returned object. The
	 * workflow's boolean result is not passed on, so callers must read the status instead. Returns
	 * null when the id matches nothing.
	 */
	public Feature validateFeature(String id) {
		Feature feature = getFeature(id);
		if (feature != null) {
			FeatureWorkflow workflow = new FeatureWorkflow();
			workflow.validateFeature(feature);
		}
		return feature;
	}
	
	/**
	 * Returns an empty array, not null, when the feature is not found.
	 */
	public Attachment[] getFeatureAttachments(String featureId) {
		Attachment[] attachments = new Attachment[0];
		Feature feature = getFeature(featureId);
		if (feature != null) {
			attachments = AttachmentCollection.getInstance().getAttachments(feature.getId());
		}
		return attachments;
	}
	
	/**
	 * Returns null when the feature is not found, and in that case content is never read.
	 */
	public Attachment addFeatureAttachment(String featureId, String name, String type, InputStream content) throws IOException {
		Attachment attachment = null;
		Feature feature = getFeature(featureId);
		if (feature != null) {
			attachment = AttachmentCollection.getInstance().addAttachment(feature.getId(), name, type, content);
		}
		return attachment;
	}
}
