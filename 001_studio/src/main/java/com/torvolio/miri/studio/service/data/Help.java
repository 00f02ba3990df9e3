/*
 * Title and markdown body returned as a help page; the no-argument constructor leaves both empty.
 */
package com.torvolio.miri.studio.service.data;

public class Help {
	public String title;
	public String response;
	
	public Help() {
		this("", "");
	}
	
	public Help(String title, String response) {
		this.title = title;
		this.response = response;
	}
}
