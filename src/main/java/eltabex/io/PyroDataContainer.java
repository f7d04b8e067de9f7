/*
 * Holds a collection of objects, a string of unprocessed records and a serial version number for
 * Java serialization. The shorter constructors default the records to an empty string and the
 * version to 121. isCurrentVersion is false only when another version was passed explicitly.
 */
package eltabex.io;

import java.io.Serializable;
import java.util.Collection;

import eltabex.domain.IPyroObject;

/**
 * Serializable container for EltaBex objects and unprocessed records
 */
public class PyroDataContainer implements Serializable {
    static final long serialVersionUID = 1L;
    private final Collection<? extends IPyroObject> d_objects;
    private final String d_unprocessed;
    /**
     * Kept apart from serialVersionUID and compared with 121 by isCurrentVersion.
     */
    private final int d_serialVersion;

    public PyroDataContainer(final Collection<? extends IPyroObject> objects) {
        this(objects, "");
    }

    public PyroDataContainer(final Collection<? extends IPyroObject> objects, final String unprocessed) {
        this(objects, unprocessed, 121);
    }

    public PyroDataContainer(final Collection<? extends IPyroObject> objects, final String unprocessed,
                             final int serialVersion) {
        // The collection is stored by reference, not copied.
        d_objects = objects;
        d_unprocessed = unprocessed;
        d_serialVersion = serialVersion;
    }

    /**
     * get the objects in this container
     *
     * @return Collection of IPyroObjects
     */
    public Collection<? extends IPyroObject> getObjects() {
        return d_objects;
    }

    public String getUnprocessedRecords() {
        return d_unprocessed;
    }

    public boolean isCurrentVersion() {
        return d_serialVersion == 121;
    }

}
