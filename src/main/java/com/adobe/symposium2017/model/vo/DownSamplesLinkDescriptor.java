package com.adobe.symposium2017.model.vo;

import java.util.Map;

/**
 * A class to hold all the downsamples images and links
 */
public class DownSamplesLinkDescriptor {

	// Downsamples/thumbnails
	public Map<Integer, String> downSamples = null;

}
