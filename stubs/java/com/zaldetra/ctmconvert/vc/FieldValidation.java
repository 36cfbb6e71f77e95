/*
 * Stand-in for the converter library's Control-M field validation, which is not published: only
 * the JOBNAME field that this program validates.
 */
package com.zaldetra.ctmconvert.vc;

public final class FieldValidation {

	private static final FieldValidation INSTANCE = new FieldValidation();
	private static final int JOBNAME_MAX_LENGTH = 64;

	private FieldValidation() {
	}

	public static FieldValidation instance() {
		return INSTANCE;
	}

	/**
	 * Returns the value made valid for the named field: a Control-M job name is cut to 64
	 * characters.
	 */
	public String validateAndReturnFixedValue(String fieldName, String value) {
		if ("JOBNAME".equals(fieldName) && value.length() > JOBNAME_MAX_LENGTH) {
			return value.substring(0, JOBNAME_MAX_LENGTH);
		}
		return value;
	}
}
