package com.adobe.symposium2017.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions run all at once (PARALLEL) or one after another (SEQUENCE), loopCount times.
 */
public class OverlayActionGroup extends BaseOverlayAction {
    public enum Type {
        PARALLEL,
        SEQUENCE
    }

    public final Type type;
    public final List<BaseOverlayAction> actions = new ArrayList<>();
    /** Times the actions run; negative repeats until canceled, zero not at all. */
    public int loopCount = 1;

    public OverlayActionGroup(Type type) {
        this.type = type;
    }
}
