/*
 * Holds one resource's href, type, byte length and MD5, all fixed at construction.
 */
package com.adobe.symposium2017.model.vo;

public class Resource implements Comparable<Resource> {

	public final String href;
	public final String type;
	public final int length;
	public final String md5;

	public Resource(String href, String type, int length, String md5) {
		this.href = href;
		this.type = type;
		this.length = length;
		this.md5 = md5;
	}

	/**
	 * Longer sorts first: lengths 500 vs 200 give -1, equal lengths give 0, and a shorter length
	 * or a null argument gives 1.
	 */
	@Override
	public int compareTo(Resource another) {
		return (another != null && length >= another.length) ? ((length > another.length) ? -1 : 0) : 1;
	}
}
