package eltabex.domain.devices;

import eltabex.domain.AFDSRecordObject;
import eltabex.domain.particle.Particle;

/**
 * The properties of devices (FDS PROP): a heat, smoke or sprinkler link, or a spray nozzle. The
 * kind picks the model's list the properties belong to.
 */
public class DeviceProp extends AFDSRecordObject {

	private static final long serialVersionUID = 1L;

	/** The FDS record type of device properties. */
	public static final String FDS_TYPE = "PROP";

	/** The kinds of device properties. */
	public enum Kind {
		/** QUANTITY='LINK TEMPERATURE': heat detectors. */
		HEAT_LINK("LINK TEMPERATURE"),
		/** QUANTITY='CHAMBER OBSCURATION': smoke detectors. */
		SMOKE_LINK("CHAMBER OBSCURATION"),
		/** QUANTITY='SPRINKLER LINK TEMPERATURE': sprinklers. */
		SPRINKLER_LINK("SPRINKLER LINK TEMPERATURE"),
		/** No link: a nozzle that sprays while its device is on. */
		SPRAY(null);

		private final String d_quantity;

		Kind(String quantity) {
			d_quantity = quantity;
		}

		/** The FDS QUANTITY of the kind, or null. */
		public String getFDSQuantity() { return d_quantity; }
	}

	/**
	 * The kind is final, so the list the properties belong to is fixed at creation.
	 */
	private final Kind d_kind;

	/** QUANTITY as written, or null. */
	private String d_quantity;

	/** PART_ID, or null. */
	private Particle d_particle;

	/** SPRAY_PATTERN_TABLE, or null. */
	private SprayPatternTable d_sprayTable;

	public DeviceProp(String name, Kind kind) {
		super(name, FDS_TYPE);
		// QUANTITY starts null. It is not filled in from the kind.
		d_kind = kind;
	}

	public Kind getKind() { return d_kind; }

	/** QUANTITY as written, or null. */
	public String getFDSQuantity() { return d_quantity; }

	/**
	 * This is the QUANTITY that AMeasuringDevc falls back to. A null here stays null there,
	 * whatever the kind.
	 */
	public void setFDSQuantity(String quantity) {
		d_quantity = quantity;
		changedEvt();
	}

	/** The particles sprayed (PART_ID), or null. */
	public Particle getParticle() { return d_particle; }

	public void setParticle(Particle particle) {
		// The particle is held by reference, so its later changes show here.
		d_particle = particle;
		changedEvt();
	}

	/** The spray pattern (SPRAY_PATTERN_TABLE), or null. */
	public SprayPatternTable getSprayTable() { return d_sprayTable; }

	public void setSprayTable(SprayPatternTable table) {
		d_sprayTable = table;
		changedEvt();
	}
}
