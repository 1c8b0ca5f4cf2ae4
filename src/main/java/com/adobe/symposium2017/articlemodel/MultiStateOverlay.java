package com.adobe.symposium2017.articlemodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A set of states of which one shows at a time; played automatically it is a slideshow.
 */
public class MultiStateOverlay extends Overlay {
    /** The states by id, in document order. */
    public final LinkedHashMap<String, State> states = new LinkedHashMap<>();
    /** Id of the state shown first; null means the first state. */
    public String initialStateId = null;
    public boolean autoStart = false;
    /** Milliseconds before an automatic start. */
    public int autoStartDelay = 0;
    /** Milliseconds each state shows during a slideshow. */
    public int slideshowInterval = 2000;
    /** Whether a slideshow starts over after the last state. */
    public boolean loop = false;
    /** Whether a swipe moves to the next or previous state. */
    public boolean swipeEnabled = false;
    /** Whether a change of state fades between the two states. */
    public boolean crossfade = false;

    public MultiStateOverlay(String id) {
        super(id);
    }

    /**
     * One state: its child overlays, with bounds relative to the multi-state overlay.
     */
    public static class State {
        public final String id;
        public final List<Overlay> children = new ArrayList<>();

        public State(String id) {
            this.id = id;
        }
    }
}
