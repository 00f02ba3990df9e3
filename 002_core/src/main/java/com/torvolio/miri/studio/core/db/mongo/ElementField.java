/*
 * Holds a field name paired with a value of any type.
 */
package com.torvolio.miri.studio.core.db.mongo;

public class ElementField<TItem> {
	public String field;
	public TItem value;
	public ElementField(String field, TItem value) {
		this.field= field;
		this.value= value;
	}
}
