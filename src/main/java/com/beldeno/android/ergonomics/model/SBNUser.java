/*
 * Holds a user's objectId and first and last names, set once in the constructor. There are no
 * setters, so a changed user means a new instance.
 */
package com.beldeno.android.ergonomics.model;

/**
 * A user row of the local user table.
 */
public class SBNUser {

    private String objectId;
    private String firstName;
    private String lastName;

    public SBNUser(String objectId, String firstName, String lastName) {
        this.objectId = objectId;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
