package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.PartCloud.ConstDropletCount;
import eltabex.domain.geom.PartCloud.IDropletCount;
import eltabex.domain.geom.PartCloud.IInsertion;
import eltabex.domain.geom.PartCloud.InsertPeriodically;
import eltabex.domain.particle.Particle;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;

/**
 * Fills the grids with particles: one cloud per grid over the grid's bounds, added to the model's
 * objects. A fixed particle count and a periodic mass per time, given for all the grids
 * together, are shared among them by their volumes; a grid whose share comes to no particle gets
 * no cloud.
 */
public class FillGridsWithPartsTask extends AUndoableTask {

	private final PyroMod d_model;

	private final String d_name;

	private final List<Grid> d_grids;

	private final Particle d_part;

	private final IDropletCount d_count;

	private final IInsertion d_insertion;

	/** Whether the clouds go in a group of the task's name. */
	private final boolean d_group;

	/** The clouds made by the first run. */
	private List<PartCloud> d_clouds;

	/** What the first run added to the model's objects: the clouds, or their group. */
	private List<IPyroObject> d_added;

	/**
	 * @param model the model the clouds go to
	 * @param name the clouds' name
	 * @param grids the grids to fill
	 * @param part the particle the clouds hold
	 * @param count the particles for all the grids together
	 * @param insertion how the particles are put in, for all the grids together
	 * @param group whether the clouds go in a group of the given name
	 */
	public FillGridsWithPartsTask(PyroMod model, String name, List<Grid> grids, Particle part,
			IDropletCount count, IInsertion insertion, boolean group) {
		d_model = model;
		d_name = name;
		// Copied so the caller changing its list afterwards does not change the grids filled.
		d_grids = new ArrayList<>(grids);
		d_part = part;
		d_count = count;
		d_insertion = insertion;
		d_group = group;
	}

	/** Adds the clouds to the model, making them the first time. */
	@Override
	public void run() {
		// Clouds are made only once; a redo adds back the same objects instead of new ones.
		if (d_clouds == null) {
			d_clouds = makeClouds();
			d_added = new ArrayList<>();
			// No group for no clouds, so an empty run adds nothing to the model.
			if (d_group && !d_clouds.isEmpty()) {
				Composite<IPyroObject> group = new Composite<>(d_name, IPyroObject.class);
				for (PartCloud c : d_clouds) group.add(c);
				d_added.add(group);
			} else {
				d_added.addAll(d_clouds);
			}
		}
		for (IPyroObject o : d_added) d_model.getObstructions().add(o);
	}

	@Override
	public void undo() {
		for (IPyroObject o : d_added) d_model.getObstructions().remove(o);
	}

	/** The clouds the task has made; empty before it runs. */
	public List<PartCloud> getAddedObjects() {
		return d_clouds == null ? Collections.emptyList() : Collections.unmodifiableList(d_clouds);
	}

	private List<PartCloud> makeClouds() {
		double[] vols = new double[d_grids.size()];
		double total = 0;
		for (int i = 0; i < vols.length; i++) {
			vols[i] = volume(d_grids.get(i).getBounds());
			total += vols[i];
		}
		// Only a constant count is split among grids; any other count goes to every cloud
		// unchanged.
		int[] counts = d_count instanceof ConstDropletCount ? share(((ConstDropletCount) d_count).getCount(), vols, total) : null;
		List<PartCloud> out = new ArrayList<>();
		for (int i = 0; i < vols.length; i++) {
			AABox box = d_grids.get(i).getBounds();
			if (box.isEmpty()) continue;
			IDropletCount count = d_count;
			if (counts != null) {
				// A grid whose share rounds to 0 gets no cloud.
				if (counts[i] == 0) continue;
				count = new ConstDropletCount(counts[i]);
			}
			IInsertion insertion = d_insertion;
			// The mass per time is split by volume: grids of 30 and 10 m³ with 4 kg/s get 3 and 1
			// kg/s. total > 0 avoids dividing by zero.
			if (insertion instanceof InsertPeriodically && total > 0) {
				InsertPeriodically ip = (InsertPeriodically) insertion;
				UnitDouble mpt = ip.getMassPerTime();
				insertion = new InsertPeriodically(ip.getInterval(),
					mpt == null ? null : new UnitDouble(mpt.getRawValue() * vols[i] / total, mpt.getUnit()));
			}
			PartCloud cloud = new PartCloud(d_name, d_part, new AABoxGeom(box));
			cloud.setInsertion(insertion);
			cloud.setInitDrops(count);
			out.add(cloud);
		}
		return out;
	}

	private static double volume(AABox b) {
		// An empty box counts as no volume.
		if (b.isEmpty()) return 0;
		return (b.max.x - b.min.x) * (b.max.y - b.min.y) * (b.max.z - b.min.z);
	}

	/** The whole number n shared by the weights, largest remainders first; the shares add up to n. */
	private static int[] share(int n, double[] weights, double total) {
		int[] out = new int[weights.length];
		if (weights.length == 0) return out;
		// With no volume at all, the whole count goes to the first weight.
		if (total <= 0) {
			out[0] = n;
			return out;
		}
		double[] rest = new double[weights.length];
		int given = 0;
		for (int i = 0; i < weights.length; i++) {
			// E.g. n 10 over three equal weights: 3.33 each, floors 3, 3, 3, then one extra to the
			// first, as ties keep the lowest index: 4, 3, 3.
			double exact = n * weights[i] / total;
			out[i] = (int) Math.floor(exact);
			rest[i] = exact - out[i];
			given += out[i];
		}
		for (; given < n; given++) {
			int best = 0;
			for (int i = 1; i < rest.length; i++) {
				if (rest[i] > rest[best]) best = i;
			}
			out[best]++;
			// -1 drops below every remainder, so no weight gets more than one extra.
			rest[best] = -1;
		}
		return out;
	}
}
