/*
 * Adapts a stored Feature to the FeatureImpl model and writes status changes back to the database.
 * Its status string may use any letter case, and a missing status means CREATED.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.models.FeatureStatus;
import com.torvolio.miri.studio.core.models.IRequirement;
import com.torvolio.miri.studio.core.models.impl.FeatureImpl;

public class FeatureMongoImpl extends FeatureImpl {

	/**
	 * A null status gives false, while a string that names no FeatureStatus makes valueOf throw
	 * IllegalArgumentException.
	 */
	public static final boolean isFeatureReady(Feature feature) {
		FeatureStatus status = (feature.getStatus() != null) ? FeatureStatus.valueOf(feature.getStatus().toUpperCase()) : null; 
		return FeatureStatus.READY.equals(status);
	}
	
	public static final boolean isFeatureValidated(Feature feature) {
		FeatureStatus status = (feature.getStatus() != null) ? FeatureStatus.valueOf(feature.getStatus().toUpperCase()) : null; 
		return FeatureStatus.VALIDATED.equals(status);
	}
	
	private Feature pojo;
	
	FeatureMongoImpl(Feature pojo, IRequirement requirement) {
		super(pojo.getNavigationId(), requirement, (pojo.getStatus() != null) ? FeatureStatus.valueOf(pojo.getStatus().toUpperCase()) : FeatureStatus.CREATED);
		this.pojo = pojo;
	}
	
	@Override
	public void setStatus(FeatureStatus status) {
		super.setStatus(status);
		pojo = FeatureCollection.getInstance().updateFeatureStatus(pojo, status.name());
	}

	public Feature getPojo() {
		return pojo;
	}
}
