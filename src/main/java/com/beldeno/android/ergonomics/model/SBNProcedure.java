/*
 * Holds the fields of a lock-out procedure as plain values set one by one by the screens. Only the
 * location can be read back, and it is built from a selector tag by borrowing SBNErgoEvaluation's
 * parsing.
 */
package com.beldeno.android.ergonomics.model;

import java.io.Serializable;

/**
 * A lock-out procedure being built by the procedure screens and passed between them as the
 * "sbnProcedure" extra. SBNErgoEvaluation carries the same first block of fields.
 */
public class SBNProcedure implements Serializable {

    /**
     * A fixed serialVersionUID, so Java serialization does not derive one from the class's
     * members.
     */
    private static final long serialVersionUID = 1L;

    private SBNLocation location;
    private String locationComment;
    /**
     * The array is stored as given, not copied, so later changes the caller makes to its elements
     * show here.
     */
    private String[] energySources;
    private String name;
    private String signatureFilePath;
    private String equipmentName;
    private String barcode;
    private String scopeOfWork;
    private String contactName;
    private String contactInfo;
    private String photoFilePath;

    public SBNLocation getLocation() {
        return location;
    }

    /**
     * Takes a location selector tag, parsed as SBNErgoEvaluation.setLocation(String) parses it.
     */
    public void setLocation(String tag) {
        // A throwaway SBNErgoEvaluation does the parsing, and only the location it ends up with is
        // kept. That location replaces any earlier one, whatever the parse gives.
        SBNErgoEvaluation parsed = new SBNErgoEvaluation();
        parsed.setLocation(tag);
        this.location = parsed.getLocation();
    }

    public void setLocationComment(String locationComment) {
        this.locationComment = locationComment;
    }

    public void setEnergySources(String[] energySources) {
        this.energySources = energySources;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSignatureFilePath(String signatureFilePath) {
        this.signatureFilePath = signatureFilePath;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setScopeOfWork(String scopeOfWork) {
        this.scopeOfWork = scopeOfWork;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setPhotoFilePath(String photoFilePath) {
        this.photoFilePath = photoFilePath;
    }
}
