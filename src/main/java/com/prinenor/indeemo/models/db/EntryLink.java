/*
 * Base row linking an entry to something else, with a generated id.
 */
package com.prinenor.indeemo.models.db;

import com.prinenor.indeemo.models.Entry;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class EntryLink implements Serializable {


	public static final String ENTRY_FIELD_NAME = "entry_id";

	@DatabaseField(generatedId = true)
	public long id;

	/**
	 * Saving a link also creates an entry whose id is unset, and loading refreshes it.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public Entry entry;

}
