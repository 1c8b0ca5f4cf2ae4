package com.adobe.symposium2017.articlemodel;

/**
 * An action carried out by an overlay: the one whose id is target, or the sender when target is
 * null.
 */
public class OverlayAction extends BaseOverlayAction {
    public enum Type {
        GO_TO_STATE,
        GO_TO_NEXT_STATE,
        GO_TO_PREVIOUS_STATE,
        PLAY,
        PAUSE,
        TOGGLE_PLAY_PAUSE
    }

    public final Type type;
    public final String target;
    /** The state to show, for GO_TO_STATE. */
    public final String stateId;

    public OverlayAction(Type type, String target, String stateId) {
        this.type = type;
        this.target = target;
        this.stateId = stateId;
    }
}
