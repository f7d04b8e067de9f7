package eltabex.domain.controls;

import java.util.Collection;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;

/**
 * A control of an FDS CTRL record: its FUNCTION_TYPE works on the devices and controls connected
 * to its input, in the order of INPUT_ID; a 'CONSTANT' entry of INPUT_ID stands for the value of
 * CONSTANT at its place.
 */
public class Control extends AControl implements ICustomFDSPropsContainer {

	private static final long serialVersionUID = 1L;

	/** The FDS record type of controls. */
	public static final String FDS_TYPE = "CTRL";

	private String d_functionType;

	/** The place of 'CONSTANT' among the inputs, or -1. */
	private int d_constantIndex = -1;

	/** CONSTANT, or null when not given. */
	private Double d_constant;

	private boolean d_initialState;

	/**
	 * A new control latches unless told otherwise.
	 */
	private boolean d_latch = true;

	/** DELAY, in seconds. */
	private double d_delay;

	/**
	 * Only the CTRL record type is held, and it starts with no custom props.
	 */
	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	public Control(String name) {
		super(name);
	}

	/** FUNCTION_TYPE, as FDS names it ('ANY', 'ALL', 'TIME_DELAY', ...), or null. */
	public String getFunctionType() { return d_functionType; }

	public void setFunctionType(String type) {
		// Every setter reports a change, even when the value is the same.
		d_functionType = type;
		changedEvt();
	}

	/** The place of 'CONSTANT' in INPUT_ID, counting the connected inputs; -1 for none. */
	public int getConstantIndex() { return d_constantIndex; }

	/**
	 * The index counts the connected inputs. With inputs A and B, 1 gives
	 * INPUT_ID='A','CONSTANT','B'. It is not checked against the number of inputs.
	 */
	public void setConstantIndex(int index) {
		d_constantIndex = index;
		changedEvt();
	}

	/** CONSTANT, or null. */
	public Double getConstant() { return d_constant; }

	public void setConstant(Double value) {
		d_constant = value;
		changedEvt();
	}

	/** INITIAL_STATE: the output before the control acts. */
	public boolean isInitialState() { return d_initialState; }

	public void setInitialState(boolean b) {
		d_initialState = b;
		changedEvt();
	}

	/** LATCH: whether the control, once changed, keeps its state. */
	public boolean isLatch() { return d_latch; }

	public void setLatch(boolean b) {
		d_latch = b;
		changedEvt();
	}

	/** DELAY in seconds. */
	public double getDelay() { return d_delay; }

	public void setDelay(double seconds) {
		d_delay = seconds;
		changedEvt();
	}

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.add(FDS_TYPE);
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		// Other record types get the empty props, never null.
		return FDS_TYPE.equals(fdsType) ? d_customProps : CustomFDSProps.EMPTY;
	}

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		// Props for any record type other than CTRL are refused with an exception rather than
		// dropped.
		if (!FDS_TYPE.equals(fdsType)) throw new IllegalArgumentException(fdsType);
		d_customProps = props;
		changedEvt();
	}
}
