/*
 * Entity descriptor that adds only a last-modified value kept as a string.
 */
package com.adobe.symposium2017.model.vo;

public class SharedResourceDescriptor extends EntityDescriptor {

	public String lastModified = null;

}
