package com.game.sdk.domain;

/** One gift of the gift-code panel: its name, its code and whether it was the last one copied. */
public class GameGiftBean {
    /**
     * The name and sequence come from the gift JSON the game passes in, such as
     * {"name":…,"sequence":…}.
     */
    private String name;
    private String sequence;
    private boolean copy;

    public String getName() {
        return name;
    }

    public String getSequence() {
        return sequence;
    }

    public boolean isCopy() {
        return copy;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }
}
