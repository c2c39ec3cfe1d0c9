package com.solberix.pojos;

import java.io.Serializable;

/**
 * A contact to invite by SMS: a name and a phone number. Serializable, so that the token field
 * keeps its contacts when its state is saved.
 */
public class ContactPojo implements Serializable {
    /**
     * No serialVersionUID is declared, so changing these fields changes the computed one and
     * earlier saved state no longer reads.
     */
    public String name;
    public String phone;

    public ContactPojo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    /** The name, which the suggestions are matched against. */
    @Override
    public String toString() {
        return name;
    }
}
