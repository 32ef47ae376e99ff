/*
 * Each user type carries a fixed lowercase string code, returned by getCode.
 */
package com.prinenor.indeemo.enums;

public enum UserType {
	
	TWEEKABOO("tweekaboo");
	
	private String code;

	public String getCode() {
		return code;
	}

	private UserType(String code) {
		this.code = code;
	}
}
