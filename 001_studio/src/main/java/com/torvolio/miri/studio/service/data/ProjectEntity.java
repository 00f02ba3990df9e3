/*
 * Data carrier for a project's name, version, overview and two markdown tables.
 */
package com.torvolio.miri.studio.service.data;

public class ProjectEntity {
	public String name;
	public String version;
	public String overview;
	public String featureTable;
	public String requirementTable;
}
