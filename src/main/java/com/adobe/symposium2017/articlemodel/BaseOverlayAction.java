package com.adobe.symposium2017.articlemodel;

/**
 * Base of everything an overlay event can start.
 */
public abstract class BaseOverlayAction {
}
