package eltabex.domain.output;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.domain.AWriteablePyroObject;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;

/** The boundary outputs of the model, one of each per model: a BNDF record each. */
public class BoundaryOutput extends AWriteablePyroObject {

	static final long serialVersionUID = 1L;

	/** One boundary quantity (a BNDF record). */
	public static class Entry implements Serializable, ICustomFDSPropsContainer {

		static final long serialVersionUID = 1L;

		/** The quantity's FDS name (QUANTITY). */
		private final String d_quantity;

		/** The species the quantity is of (SPEC_ID), or null. */
		private String d_specId;

		/** The particle type the quantity is of (PART_ID), or null. */
		private String d_partId;

		/**
		 * Starts as EMPTY; it only ever holds the props of the BNDF record.
		 */
		private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

		public Entry(String quantity) {
			d_quantity = quantity;
		}

		/** The quantity's FDS name (QUANTITY). */
		public String getQuantityName() { return d_quantity; }

		/** The species the quantity is of (SPEC_ID), or null. */
		public String getSpecId() { return d_specId; }

		public void setSpecId(String specId) { d_specId = specId; }

		/** The particle type the quantity is of (PART_ID), or null. */
		public String getPartId() { return d_partId; }

		public void setPartId(String partId) { d_partId = partId; }

		@Override
		public void getCustomFDSTypes(Collection<String> out) {
			out.add("BNDF");
		}

		@Override
		public CustomFDSProps getCustomFDSProps(String fdsType) {
			// Any type other than BNDF gets EMPTY.
			return "BNDF".equals(fdsType) ? d_customProps : CustomFDSProps.EMPTY;
		}

		@Override
		public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
			// Only BNDF props can be set; any other type throws IllegalArgumentException.
			if (!"BNDF".equals(fdsType)) throw new IllegalArgumentException(fdsType);
			d_customProps = props;
		}
	}

	/**
	 * Entries are only appended, and each addition fires a change event.
	 */
	private final List<Entry> d_entries = new ArrayList<>();

	/** The boundary quantities, in file order. */
	public List<Entry> getEntries() { return Collections.unmodifiableList(d_entries); }

	public void addEntry(Entry e) {
		d_entries.add(e);
		changedEvt();
	}
}
