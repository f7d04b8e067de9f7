package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.particle.Particle;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/** Renders particles (PART records): the species of the droplets, their diameter and MASSLESS. */
public class ParticleRenderer extends AFDS6Renderer {

	/** nameMap and pinConns are unused: particles keep their names and nothing switches them. */
	public ParticleRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConns) {
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Particle.class);
	}

	/** A particle something written uses is written too. */
	@Override
	public boolean markDependency(DepSnapshot deps, IPyroObject obj, boolean newObj) {
		// Only particles are marked; every particle that a written object uses gets its own PART
		// record.
		return obj instanceof Particle;
	}

	@Override
	protected boolean render(IFDSRecordRenderer renderer, IPyroObject obj) {
		Particle part = (Particle) obj;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("PART");
		rec.setValue("ID", part.getName());
		// A particle with no species leaves SPEC_ID out.
		if (part.getSpecies() != null) {
			rec.setValue("SPEC_ID", part.getSpecies().getName());
		}
		rec.setValue("DIAMETER", part.getDiameter(), false);
		rec.setValue("MASSLESS", part.isMassless(), false);
		// Custom props are set last, after the fields above.
		renderCustomFDSProps(rec, part);
		renderer.render(rec, part);
		return true;
	}
}
