/*
 * Mutable pair of an integer id and a trait string, starting as 0 and null.
 */
package com.elsadex.instaxbod.model;

public final class Traits {
    private int id;
    private String trait;

    public final String getTrait() {
        return this.trait;
    }

    public final void setTrait(String trait) {
        this.trait = trait;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }
}
