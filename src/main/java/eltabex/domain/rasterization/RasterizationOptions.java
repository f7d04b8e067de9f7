package eltabex.domain.rasterization;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

import eltabex.EltaBex;

import thunderheadeng.util.theUtil;

/** Options controlling how geometry is rasterized */
public class RasterizationOptions implements Serializable, Cloneable {
	/**
	 * Instances are immutable; the set methods return a modified clone instead of changing this
	 * object, so one instance can be shared.
	 */
	static final long serialVersionUID = 1L;

	public final boolean immersedBoundary;

	public final boolean largeBlocks;

	public final boolean mergeIdentical;

	public final boolean separateDisconnected;

	public final boolean ignoreMergeNames;

	public final boolean forceThicken;

	public final boolean geomGroups;

	public final boolean rasterizeAligned;

	public RasterizationOptions() {
		// Field order matches the eight-argument constructor; only immersedBoundary depends on
		// EltaBex.FDS7, and the rest default to large blocks, merge identical, separate
		// disconnected and geom groups on.
		this(EltaBex.FDS7,true,true,true,false,false,true,false);
	}

	public RasterizationOptions(
			boolean immersedBoundary,
			boolean largeBlocks,
			boolean mergeIdentical,
			boolean separateDisconnected,
			boolean ignoreMergeNames,
			boolean forceThicken,
			boolean geomGroups,
			boolean rasterizeAligned) {
		this.immersedBoundary = immersedBoundary;
		this.largeBlocks = largeBlocks;
		this.mergeIdentical = mergeIdentical;
		this.separateDisconnected = separateDisconnected;
		this.ignoreMergeNames = ignoreMergeNames;
		this.forceThicken = forceThicken;
		this.geomGroups = geomGroups;
		this.rasterizeAligned = rasterizeAligned;
	}

	/**
	 * On load, immersedBoundary is overwritten with EltaBex.FDS7, so the value stored in the file
	 * is never kept; a failure is printed and the stored value stays.
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// immersedBoundary always follows the current FDS version, not the stored value
		try {
			theUtil.assignFinalField(this,RasterizationOptions.class,"immersedBoundary",EltaBex.FDS7);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Compares all eight flags; hashCode hashes the same eight, so equal options hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof RasterizationOptions)) return false;
		RasterizationOptions ro = (RasterizationOptions)o;
		return
				immersedBoundary == ro.immersedBoundary &&
				largeBlocks == ro.largeBlocks &&
				mergeIdentical == ro.mergeIdentical &&
				separateDisconnected == ro.separateDisconnected &&
				ignoreMergeNames == ro.ignoreMergeNames &&
				forceThicken == ro.forceThicken &&
				geomGroups == ro.geomGroups &&
				rasterizeAligned == ro.rasterizeAligned;
	}

	@Override
	public int hashCode() {
		return Objects.hash(immersedBoundary, largeBlocks, mergeIdentical, separateDisconnected,
				ignoreMergeNames, forceThicken, geomGroups, rasterizeAligned);
	}

	@Override
	protected RasterizationOptions clone() {
		try {
			return (RasterizationOptions)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	// mutator methods

	public RasterizationOptions setImmersedBoundary(boolean x) {
		// Returns this when nothing changes, so callers can test identity to detect a change.
		if (x == immersedBoundary) return this;
		RasterizationOptions ro = clone();
		try {
			// The field is final, so the copy is changed through theUtil.assignFinalField rather
			// than by assignment.
			theUtil.assignFinalField(ro,RasterizationOptions.class,"immersedBoundary",x);
		} catch (Exception e) {
			assert false;
			e.printStackTrace();
		}
		return ro;
	}
}
