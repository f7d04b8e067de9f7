/*
 * Stand-in for thunderheadeng.scene3d.geom.IDisplayProps (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

/** Display settings that objects read when they build their display geometry. */
public interface IDisplayProps {
}
