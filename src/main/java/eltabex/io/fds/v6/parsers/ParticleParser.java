/*
 * Turns each PART record into a Particle in the container's particle list, stopping early when
 * existsStatus reports a clash. Every field taken into the particle is noted in a read set.
 * keepUnread gets that set along with the record, so an unresolved SPEC_ID, or a DIAMETER or
 * MASSLESS of the wrong type, stays out of it.
 */
package eltabex.io.fds.v6.parsers;

import static eltabex.Intl.intl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.particle.Particle;
import eltabex.io.fds.FDSParseRecord;

/**
 * Reads PART records into the model's particles: the species of the droplets (SPEC_ID), their
 * diameter (DIAMETER) and MASSLESS.
 */
public class ParticleParser extends AFDS6Parser {

	/** pinParser is unused: nothing switches particles. */
	public ParticleParser(FDS6ParsingInfo parsingInfo, PinConnParser pinParser) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("PART");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		Particle part = new Particle(parseName(rec, "ID", Particle.class));
		int status = existsStatus(rec, part, Particle.class);
		if (status != 0) return convertToReturn(status);

		Set<String> read = new HashSet<>();
		// ID is marked read up front because parseName has already used it for the particle's
		// name.
		read.add("ID");
		String specId = rec.getString("SPEC_ID");
		if (specId != null) {
			ExSpec spec = SurfaceParser.findSpecies(this, specId);
			if (spec == null) {
				addWarning(rec, String.format(intl("Species %s could not be found."), specId),
					String.format(intl("Keeping %s as an additional field."), "SPEC_ID"));
			} else {
				part.setSpecies(spec);
				read.add("SPEC_ID");
			}
		}
		// The type checks guard the getters. A DIAMETER that is not a Number, or a MASSLESS that
		// is not a Boolean, is left unread rather than converted.
		if (rec.get("DIAMETER") instanceof Number) {
			part.setDiameter(rec.getDouble("DIAMETER"));
			read.add("DIAMETER");
		}
		if (rec.get("MASSLESS") instanceof Boolean) {
			part.setMassless(rec.getBoolean("MASSLESS"));
			read.add("MASSLESS");
		}

		keepUnread(part, rec, read);
		parseCustomFDSProps(part, rec);

		getContainer().getPartList().add(part);
		flagObjectAdded(part);
		return true;
	}
}
