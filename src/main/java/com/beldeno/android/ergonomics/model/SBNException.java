/*
 * Holds one exception's fields and moves them between a Parse row and the device. inflate builds
 * an instance from a fetched "Exception" row, including its history entries as SBNExceptionAction
 * objects. saveToParseForeground writes the fields to a new row, uploading the local photo first,
 * and records the row's id in uniqueID, while saveToParse hands the object and its stored callback
 * to SBNModel.saveInBackground. inflatePhotoNeeded and inflatePhoto fetch an online-only photo
 * into the cache so that photoPath gets set. The object is serialized when passed as an extra,
 * which drops the transient callback.
 */
package com.beldeno.android.ergonomics.model;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.FileDownloader;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A field check exception: a problem found at a location, with its description, owner, priority,
 * due date, photo and position. Saved to the Parse class "Exception"; kept on the device by
 * OfflineDataManager until saved, and passed between screens as an extra.
 */
public class SBNException implements SBNModel, Serializable {

    /**
     * A fixed id keeps serialized copies readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = "SBNException";

    /**
     * The Parse objectId; null until the exception is saved or inflated from a row.
     */
    private String uniqueID;
    /**
     * Set when the exception is made; OfflineDataManager finds the stored copy by it.
     */
    private Date createdAt = new Date();
    /**
     * Left null for a new exception; saveToParseForeground fills it from createdAt.
     */
    private Date openDate;
    private Date dueDate;
    private String description;
    /**
     * A new exception starts open.
     */
    private String status = "OPEN";
    private String priority;
    private String locationId;
    private String locationName;
    private String ownerId;
    private String ownerName;
    private String creatorName;
    private String photoPath;
    private String photoURL;
    /**
     * Both default to 0 and are written on every save, whether set or not.
     */
    private double lat;
    private double lon;
    /**
     * Null until the first action is added or a row with history is inflated.
     */
    private ArrayList<SBNExceptionAction> history;

    /**
     * Transient, so a copy received through an intent has no callback, and saveToParse(Context)
     * then passes null on.
     */
    private transient RequestCallback callback;

    /**
     * Reads a row of the Parse class "Exception", queried with its location included.
     */
    public static SBNException inflate(Context context, ParseObject po) {
        SBNException e = new SBNException();
        e.uniqueID = po.getObjectId();
        e.createdAt = po.getCreatedAt();
        e.openDate = po.getDate("openDate");
        e.dueDate = po.getDate("dueDate");
        e.description = po.getString("description");
        e.status = po.getString("status");
        e.priority = po.getString("priority");
        e.ownerName = po.getString("ownerName");
        e.creatorName = po.getString("creatorName");
        // The row's stored name is the fallback; it is replaced below when the location was
        // fetched with the row.
        e.locationName = po.getString("locationName");
        e.lat = po.getDouble("lat");
        e.lon = po.getDouble("lon");

        ParseObject location = po.getParseObject("location");
        if (location != null) {
            e.locationId = location.getObjectId();
            if (location.isDataAvailable()) {
                e.locationName = new SBNLocation(location.getString("primary"), location.getString("secondary"),
                        location.getString("tertiary")).format();
            }
        }
        ParseObject owner = po.getParseObject("owner");
        if (owner != null) {
            e.ownerId = owner.getObjectId();
        }
        ParseFile photo = po.getParseFile("photo");
        if (photo != null) {
            e.photoURL = photo.getUrl();
        }
        // Each history map becomes an action tied to this exception's id.
        List<Map<String, Object>> entries = po.getList("history");
        if (entries != null) {
            e.history = new ArrayList<SBNExceptionAction>();
            for (Map<String, Object> entry : entries) {
                e.history.add(SBNExceptionAction.inflate(e.uniqueID, entry));
            }
        }
        return e;
    }

    /**
     * Needs a description and a location.
     */
    @Override
    public boolean isReady() {
        // A description of only spaces counts as missing, so "  " fails.
        return description != null && !description.trim().isEmpty() && locationId != null;
    }

    public void saveToParse(Context context, RequestCallback c) {
        // The callback stays on the object and is reused by later saveToParse(Context) calls.
        this.callback = c;
        saveToParse(context);
    }

    /**
     * Saves in the background, then reports to the callback given to saveToParse(Context,
     * RequestCallback), if any.
     */
    @Override
    public void saveToParse(Context context) {
        SBNModel.saveInBackground(this, context, callback);
    }

    @Override
    public String saveToParseForeground(Context context) {
        // A new row object; the id Parse gives it on save becomes uniqueID.
        ParseObject exception = new ParseObject("Exception");
        // Defaults are filled in on the object itself, so they remain even if the save fails.
        if (creatorName == null) {
            creatorName = LocalData.getString(context, "4");
        }
        if (openDate == null) {
            openDate = createdAt;
        }
        try {
            putIfSet(exception, "creator", ParseUser.getCurrentUser());
            putIfSet(exception, "creatorName", creatorName);
            if (ownerId != null)
                exception.put("owner", ParseObject.createWithoutData("_User", ownerId));
            putIfSet(exception, "ownerName", ownerName);
            if (locationId != null)
                exception.put("location", ParseObject.createWithoutData("Location", locationId));
            putIfSet(exception, "locationName", locationName);
            putIfSet(exception, "openDate", openDate);
            putIfSet(exception, "dueDate", dueDate);
            putIfSet(exception, "description", description);
            putIfSet(exception, "status", status);
            putIfSet(exception, "priority", priority);
            exception.put("lat", lat);
            exception.put("lon", lon);
            // The photo is uploaded before the row so the row can point to it, and photoURL then
            // holds its online address.
            if (photoPath != null && !photoPath.isEmpty()) {
                File image = new File(photoPath);
                byte[] bytes = new byte[(int) image.length()];
                FileInputStream fis = new FileInputStream(image);
                try {
                    fis.read(bytes);
                } finally {
                    fis.close();
                }
                ParseFile photo = new ParseFile(image.getName(), bytes);
                // photo.save() and exception.save() both block until Parse answers.
                photo.save();
                exception.put("photo", photo);
                photoURL = photo.getUrl();
            }
            exception.save();
        } catch (Exception e) {
            Utils.sbnLog(TAG, "save failed: " + e);
            return null;
        }
        uniqueID = exception.getObjectId();
        return uniqueID;
    }

    private static void putIfSet(ParseObject po, String key, Object value) {
        // Parse refuses null values.
        if (value != null)
            po.put(key, value);
    }

    /**
     * True when the photo is online only, so reports cannot embed it yet.
     */
    public boolean inflatePhotoNeeded() {
        // For example, right after inflating a row with a photo, photoURL is set and photoPath is
        // null, so this is true; after a failed download photoPath is null again, so it stays
        // true.
        return photoURL != null && photoPath == null;
    }

    /**
     * Downloads the online photo and keeps its local path; done gets that path, or null when the
     * download failed.
     */
    public void inflatePhoto(Context context, final Callback<String> done) {
        FileDownloader.get(context, photoURL, new Callback<String>() {
            @Override
            public void result(String localPath) {
                // Runs on the main thread; a failed download stores null.
                photoPath = localPath;
                done.result(localPath);
            }
        });
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getOpenDate() {
        return openDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Null when the exception has no recorded actions.
     */
    public Object getHistory() {
        return history;
    }

    public List<SBNExceptionAction> getHistoryList() {
        return history;
    }

    /**
     * Changes only this object; the Parse row's history grows when the action itself is saved.
     */
    public void addHistory(SBNExceptionAction action) {
        if (history == null)
            history = new ArrayList<SBNExceptionAction>();
        history.add(action);
    }

    @Override
    public String toString() {
        // Lists id, location name, description and status; null fields print as "null".
        return "SBNException{" + uniqueID + ", " + locationName + ", " + description + ", " + status + "}";
    }
}
