package com.adobe.symposium2017.articlemodel;

/**
 * Binds an event of an overlay to the action it starts.
 */
public class OnEventOverlayBinding {
    public enum Type {
        CLICK
    }

    public final Type type;
    public BaseOverlayAction action = null;

    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}
