/*
 * Grid position (top, left) and card type of one island.
 */
package com.adobe.symposium2017.model.vo;

public class IslandDescriptor {

	public Integer top = null;

	public Integer left = null;

	public String cardType = null;

}
