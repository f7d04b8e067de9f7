/*
 * Stand-in for thunderheadeng.geometry.objs.IPrimitive (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs;

/** Geometry that is not split further: a face or a line. */
public interface IPrimitive extends IGeom {

    /** The primitive's dimension: 1 for a line, 2 for a face. */
    int getDim();
}
