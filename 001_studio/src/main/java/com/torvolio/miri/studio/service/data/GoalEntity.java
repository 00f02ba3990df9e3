/*
 * Data carrier for a goal's display fields, its workflow step and its markdown overview.
 */
package com.torvolio.miri.studio.service.data;

public class GoalEntity {
	public String id;
	public String navigationId;
	public String title;
	public String description;
	public String status;
	public int step;
	public String overview;
}
