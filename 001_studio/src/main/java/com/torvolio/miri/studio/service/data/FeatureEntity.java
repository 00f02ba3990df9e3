/*
 * Plain data carrier for a feature's display fields, its markdown overview and its validation
 * flags.
 */
package com.torvolio.miri.studio.service.data;

public class FeatureEntity {
	public String id;
	public String navigationId;
	public String title;
	public String status;
	public String overview;
	public boolean isReady;
	public boolean isValidated;
	public boolean canBeValidated;
}
