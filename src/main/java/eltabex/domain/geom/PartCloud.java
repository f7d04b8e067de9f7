package eltabex.domain.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Task;

/**
 * Particles placed at the start, or inserted periodically, at a point or in a box (an INIT record
 * with a PART_ID).
 */
public class PartCloud extends AFDSObject {

	static final long serialVersionUID = 1L;

	/** The color clouds are shown in. */
	private static final Color DEF_COLOR = new Color(0.2f, 0.4f, 1.0f, 0.3f);

	/** How many particles a cloud holds. */
	public interface IDropletCount extends Serializable {

		/** The particles placed in the grid's cells; with no grid, per place the count is given for. */
		int getNumDrops(Grid grid);
	}

	/** A fixed number of particles (N_PARTICLES). */
	public static class ConstDropletCount implements IDropletCount {

		static final long serialVersionUID = 1L;

		/**
		 * The count as given, with no grid involved.
		 */
		private final int d_count;

		public ConstDropletCount(int count) {
			d_count = count;
		}

		public int getCount() { return d_count; }

		@Override
		public int getNumDrops(Grid grid) { return d_count; }

		@Override
		public boolean equals(Object o) {
			return o instanceof ConstDropletCount && ((ConstDropletCount) o).d_count == d_count;
		}

		@Override
		public int hashCode() { return d_count; }
	}

	/** A number of particles in each grid cell (N_PARTICLES_PER_CELL), at random or centered. */
	public static class PerCellCount implements IDropletCount {

		static final long serialVersionUID = 1L;

		private final int d_perCell;

		private final boolean d_cellCentered;

		public PerCellCount(int perCell, boolean cellCentered) {
			d_perCell = perCell;
			d_cellCentered = cellCentered;
		}

		public int getCountPerCell() { return d_perCell; }

		/** Whether the particles sit at the cell centers (CELL_CENTERED). */
		public boolean isCellCentered() { return d_cellCentered; }

		@Override
		public int getNumDrops(Grid grid) {
			// With no grid the count is per cell, the unit it is given in.
			if (grid == null) return d_perCell;
			int[] ijk = grid.getIJK();
			// The per-cell count times the grid's cell count: 2 per cell in a 10×10×5 grid gives
			// 1000.
			return d_perCell * ijk[0] * ijk[1] * ijk[2];
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof PerCellCount && ((PerCellCount) o).d_perCell == d_perCell
				&& ((PerCellCount) o).d_cellCentered == d_cellCentered;
		}

		@Override
		public int hashCode() { return 31 * d_perCell + (d_cellCentered ? 1 : 0); }
	}

	/** When, and with what mass, particles are put in. */
	public interface IInsertion extends Serializable {
	}

	/** Particles put in once, at the start, with a mass per volume (MASS_PER_VOLUME). */
	public static class InsertOnce implements IInsertion {

		static final long serialVersionUID = 1L;

		private final UnitDouble d_massPerVolume;

		public InsertOnce(UnitDouble massPerVolume) {
			d_massPerVolume = massPerVolume;
		}

		public UnitDouble getMassPerVolume() { return d_massPerVolume; }

		@Override
		public boolean equals(Object o) {
			// Compared with Objects.equals, so two insertions with a null mass are equal.
			return o instanceof InsertOnce && Objects.equals(((InsertOnce) o).d_massPerVolume, d_massPerVolume);
		}

		@Override
		public int hashCode() { return Objects.hashCode(d_massPerVolume); }
	}

	/** Particles put in at every interval (DT_INSERT) with a mass per time (MASS_PER_TIME). */
	public static class InsertPeriodically implements IInsertion {

		static final long serialVersionUID = 1L;

		private final UnitDouble d_interval;

		private final UnitDouble d_massPerTime;

		public InsertPeriodically(UnitDouble interval, UnitDouble massPerTime) {
			d_interval = interval;
			d_massPerTime = massPerTime;
		}

		/** The time between insertions (DT_INSERT). */
		public UnitDouble getInterval() { return d_interval; }

		/** The mass put in per time (MASS_PER_TIME). */
		public UnitDouble getMassPerTime() { return d_massPerTime; }

		@Override
		public boolean equals(Object o) {
			// Compared with Objects.equals, so null interval or mass values match each other.
			return o instanceof InsertPeriodically && Objects.equals(((InsertPeriodically) o).d_interval, d_interval)
				&& Objects.equals(((InsertPeriodically) o).d_massPerTime, d_massPerTime);
		}

		@Override
		public int hashCode() { return Objects.hash(d_interval, d_massPerTime); }
	}

	/**
	 * The particle type the cloud places; takeDepSnapshot lists it as required.
	 */
	private Particle d_part;

	/** A point or a box. */
	private IGeom d_geom;

	/**
	 * Either InsertOnce or InsertPeriodically; the choice decides isControllable.
	 */
	private IInsertion d_insertion;

	private IDropletCount d_initDrops;

	/** A cloud put in once with the FDS default mass per volume, of one particle. */
	public PartCloud(String name, Particle part, IGeom geom) {
		super(name);
		d_part = part;
		d_geom = geom;
		// Starting values only; setInsertion and setInitDrops replace them.
		d_insertion = new InsertOnce(SIUS.newud(1, 4));
		d_initDrops = new ConstDropletCount(1);
	}

	public Particle getParticle() { return d_part; }

	public void setParticle(Particle part) {
		d_part = part;
		changedEvt();
	}

	public IInsertion getInsertion() { return d_insertion; }

	public void setInsertion(IInsertion insertion) {
		d_insertion = insertion;
		changedEvt();
	}

	/** How many particles each insertion puts in. */
	public IDropletCount getInitDrops() { return d_initDrops; }

	public void setInitDrops(IDropletCount count) {
		d_initDrops = count;
		changedEvt();
	}

	/** Only clouds inserted periodically can be switched by a device or control. */
	@Override
	public boolean isControllable() {
		return d_insertion instanceof InsertPeriodically;
	}

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.add("INIT");
	}

	@Override
	public IGeomNode getGeom() {
		return GeomNodeUtil.newNode(d_geom);
	}

	/** Takes the geometry of the flattened node. */
	@Override
	public void setGeom(IGeomNode geom) {
		// Unlike Hole and Vent, every flattened geometry is kept, not only boxes.
		d_geom = geom.flatten().getLocalGeom();
		changedEvt();
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		// Only a box is drawn ONE_SIDED.
		return new DisplayGeom(getGeom(), new IPrimProps.Face(DEF_COLOR, null, d_geom instanceof AABoxGeom ? IPrimProps.ONE_SIDED : 1));
	}

	/** The cloud needs its particle, besides the devices and controls that switch it. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		super.takeDepSnapshot(dep);
		dep.add(DLink.REQUIRED, d_part);
	}

	/** The particle may only give way to another particle. */
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		if (obj instanceof Particle) Util.keepIf(replacements, Particle.class::isInstance);
		else super.removeInvalidReplacements(obj, replacements);
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		// Compared by identity: only the cloud's own particle is replaced here, and anything else
		// goes to the base class.
		if (old != d_part) return super.taskReplaceDep(old, repl);
		return new AReplaceRefTask<Particle>(old, repl) {
			@Override
			protected void set(Particle p) {
				setParticle(p);
			}
		};
	}
}
