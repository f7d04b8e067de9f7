/*
 * Stand-in for pyroloader.IPyroDataStore (the results viewer's loader interface, not to be had).
 */
package pyroloader;

import java.awt.Component;
import java.io.PrintStream;
import java.util.Collection;

/** What the results viewer loads a model through: the model's geometry and surfaces. */
public interface IPyroDataStore {

    /** The revision of the program whose files the store reads. */
    String getEltaBexRevision();

    /** Reads a model file. */
    void readEltaBex(String filename, PyroLoadOptions loadOptions) throws Exception;

    /** Reads a model file; dialogs, if any, belong to the parent window (null: none). */
    void readEltaBex(Component parentWindow, String filename, PyroLoadOptions loadOptions) throws Exception;

    /** Reads an FDS input file. */
    void readFDS(String filename, PyroLoadOptions loadOptions) throws Exception;

    /** Reads an FDS input file; dialogs, if any, belong to the parent window (null: none). */
    void readFDS(Component parentWindow, String filename, PyroLoadOptions loadOptions) throws Exception;

    /** The options of the last read. */
    PyroLoadOptions getLoadOptions();

    /** Prints the numbers of the model's objects by kind. */
    void printSummary(PrintStream stream);

    /** The model's surfaces. */
    Collection<IPyroSurface> getSurfaces();

    /** The model's objects that have geometry: meshes, then the placed objects. */
    Collection<IPyroGeomSrc> getGeomObjs();
}
