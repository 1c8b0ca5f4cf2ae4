package com.adobe.symposium2017.model.vo;

import java.io.File;

public abstract class DynamicContentDescriptor extends ContentDescriptor {

	/**
	 * Root directory where assets for this resource can be found.
	 */
	public File root = null;
	
	/**
	 * Null means not yet determined, which differs from an explicit false.
	 */
	public Boolean isTrustedContent = null;

}
