/*
 * Content descriptor that adds only a tap action string, unset by default.
 */
package com.adobe.symposium2017.model.vo;

public class BannerDescriptor extends ContentDescriptor {

	public String tapAction = null;

}
