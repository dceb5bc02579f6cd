/*
 * Records one set of changes made to an exception and carries it to Parse. ExceptionActionActivity
 * builds it from the changed fields, and SBNException.inflate rebuilds saved ones from the row's
 * "history" list. saveToParseForeground writes the new values into the exception's row and appends
 * an entry with the same three keys that inflate reads. saveToParse passes the object and its
 * stored callback to SBNModel.saveInBackground.
 */
package com.beldeno.android.ergonomics.model;

import android.content.Context;

import com.parse.ParseObject;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.util.DateUtils;
import com.beldeno.android.ergonomics.util.Utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One action on an exception: who changed which of its fields, and when. Saving it applies the
 * changes to the exception's Parse row and appends the action to that row's "history".
 */
public class SBNExceptionAction implements SBNModel, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "SBNExceptionAction";

    /**
     * The exception's Parse objectId; while it is null the action is not ready to save.
     */
    private String exceptionId;
    private String userName;
    /**
     * Set when the action is made; OfflineDataManager finds the stored copy by it.
     */
    private Date actionDate = new Date();
    /**
     * Maps a column of the exception's row, such as "status", to its new value.
     */
    private HashMap<String, String> modifiedFields = new HashMap<String, String>();

    private transient RequestCallback callback;

    public SBNExceptionAction() {
    }

    /**
     * Keeps the caller's map itself, not a copy.
     */
    public SBNExceptionAction(String exceptionId, String userName, HashMap<String, String> modifiedFields) {
        this.exceptionId = exceptionId;
        this.userName = userName;
        this.modifiedFields = modifiedFields;
    }

    /**
     * Reads one entry of an exception's "history": actionDate, userName and modifiedFields.
     */
    static SBNExceptionAction inflate(String exceptionId, Map<String, Object> entry) {
        SBNExceptionAction action = new SBNExceptionAction();
        action.exceptionId = exceptionId;
        action.userName = (String) entry.get("userName");
        action.actionDate = (Date) entry.get("actionDate");
        Map<String, Object> fields = (Map<String, Object>) entry.get("modifiedFields");
        if (fields != null) {
            for (Map.Entry<String, Object> f : fields.entrySet()) {
                // Stored values become text through String.valueOf, so a null value reads back as
                // "null".
                action.modifiedFields.put(f.getKey(), String.valueOf(f.getValue()));
            }
        }
        return action;
    }

    /**
     * The names of the fields this action changes.
     */
    public Collection<String> getModifiedFields() {
        // A view of the map's keys, so it follows later changes to the map.
        return modifiedFields.keySet();
    }

    public Date getActionDate() {
        return actionDate;
    }

    @Override
    public boolean isReady() {
        return exceptionId != null && !modifiedFields.isEmpty();
    }

    public void saveToParse(Context context, RequestCallback c) {
        this.callback = c;
        saveToParse(context);
    }

    @Override
    public void saveToParse(Context context) {
        SBNModel.saveInBackground(this, context, callback);
    }

    @Override
    public String saveToParseForeground(Context context) {
        // A pointer by id, so only the listed columns change and the row is not fetched first.
        ParseObject exception = ParseObject.createWithoutData("Exception", exceptionId);
        for (Map.Entry<String, String> f : modifiedFields.entrySet()) {
            exception.put(f.getKey(), f.getValue());
        }
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("actionDate", actionDate);
        if (userName != null)
            entry.put("userName", userName);
        entry.put("modifiedFields", modifiedFields);
        // Appends to the row's "history" array; the field changes and the entry go out in one
        // save.
        exception.add("history", entry);
        try {
            exception.save();
        } catch (Exception e) {
            Utils.sbnLog(TAG, "save failed: " + e);
            return null;
        }
        // Returns the exception's id, since the action has no row of its own; null means the save
        // failed.
        return exception.getObjectId();
    }

    /**
     * For example "Mar 04, 15 9:30 AM Ann Lee: status=CLOSED".
     */
    @Override
    public String toString() {
        // Fields follow HashMap order, which is unspecified.
        StringBuilder sb = new StringBuilder(DateUtils.midForm(actionDate));
        sb.append(" ").append(userName).append(":");
        for (Map.Entry<String, String> f : modifiedFields.entrySet()) {
            sb.append(" ").append(f.getKey()).append("=").append(f.getValue());
        }
        return sb.toString();
    }
}
