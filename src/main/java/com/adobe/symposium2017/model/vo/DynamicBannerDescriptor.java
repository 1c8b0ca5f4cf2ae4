/*
 * Dynamic content descriptor subclass that declares no fields or methods of its own.
 */
package com.adobe.symposium2017.model.vo;

public class DynamicBannerDescriptor extends DynamicContentDescriptor {

}
