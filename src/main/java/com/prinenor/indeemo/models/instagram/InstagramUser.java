/*
 * Gson-bound profile record; the snake_case field names have to match the JSON keys, because no
 * annotation renames them.
 */
package com.prinenor.indeemo.models.instagram;

import com.google.gson.annotations.Expose;

public class InstagramUser {

	@Expose
	public long id;

	@Expose
	public String username;

	@Expose
	public String full_name;

	@Expose
	public String profile_picture;

	@Expose
	public String bio;

	@Expose
	public String website;

}
