package eltabex.domain.geom;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import eltabex.domain.Composite;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

/************************
 * IObstruction.java
 ************************/

/** Obstruction interface.
 */
public interface IObstruction extends ISurfObj {

    /** Thicken obstruction option. */
    public static final int OPTION_THICKEN      = 0x0001;

    /** Allows holes to be carved into obstruction. */
    public static final int OPTION_PERMIT_HOLE  = 0x0004;

    /** Allows obstruction to have features creating a vent. */
    public static final int OPTION_ALLOW_VENT   = 0x0008;

    /** Causes a BNDF file to be generated for obstruction faces. */
    public static final int OPTION_BNDF_OBST    = 0x0010;

    /** Causes an OUTLINE line to be generated. */
    public static final int OPTION_OUTLINE      = 0x0020;

    /** Indicates whether Smokeview can "burn" through the obstruction. */
    public static final int OPTION_REMOVABLE    = 0x0040;

    /** Causes a WRITE_GEOM line to be generated. */
    public static final int OPTION_WRITEGEOM    = 0x0080;

    /** All boolean options. */
    public static final int ALL_OPTIONS = 
        OPTION_THICKEN     | OPTION_PERMIT_HOLE | OPTION_ALLOW_VENT | OPTION_BNDF_OBST |
        OPTION_OUTLINE     | OPTION_REMOVABLE   | OPTION_WRITEGEOM;

    /** Default options. */
    public static final int DEF_OPTIONS = OPTION_PERMIT_HOLE | OPTION_ALLOW_VENT |
            OPTION_BNDF_OBST | OPTION_REMOVABLE;
    
    //------------------------------------------------------------------

    /** Obstruction bulk density. */
    UnitDouble getBulkDensity();

    /** Sets obstruction bulk density. */
    void setBulkDensity(UnitDouble density);


    //------------------------------------------------------------------
    // FDS Options

    /** Boolean variable modifiers, for instructing FDS on how to handle
     *  obstruction. The params are the static member fields of this
     *  class beginning with "OPTION_".
     */
    void setOptions(int opt, boolean newState);

    /** Checks the given obstruction options.
     *  This function's return value is only valid if the returned value
     *  is contained in {@link #getSetOptions()}.
     */
    boolean getOptions(int opt);

    /** Gets which options are set to a value. */
    int getSetOptions();
    
    //------------------------------------------------------------------

    /** Gets a list of (obstruction, hole) pairs that intersect. */
    List<Pair<IObstruction, IHole>> intersectHoles(Supplier<Collection<? extends IHole>> holes);

    
	//------------------------------------------------------------------

    /** Property for setting/getting obstruction bulk density. */
    @SuppressWarnings("unchecked")
    public static final Composite.IObjectProp bulkDensityProp = new Composite.AObjectProp<IObstruction, UnitDouble>(IObstruction.class) {
        // Passes the value straight through; null handling is left to the obstruction.
        public void set(IObstruction o, UnitDouble val) {
            o.setBulkDensity(val);
        }
        public Object get(IObstruction o) {
            return o.getBulkDensity();
        }
    };
	
	//------------------------------------------------------------------
    
	/** Property class for obstruction options. */
    public class OptionProp extends Composite.AObjectProp<IObstruction, Boolean> {
        /**
         * One of the OPTION_ bit constants; a single prop instance always reads and writes that
         * same bit.
         */
        private final int d_option;

        /** Creates the specified option prop.
         *  @param opt the option code from this interface
         */
        public OptionProp(int opt) {
            super(IObstruction.class);
            d_option = opt;
        }

        public void set(IObstruction t, Boolean val) {
            // Unboxing a null Boolean here throws NullPointerException, so callers must pass a
            // non-null value.
            t.setOptions(d_option, val);
        }
        public Object get(IObstruction t) {
            // Per the interface, the result is only meaningful when this bit appears in
            // getSetOptions().
            return t.getOptions(d_option);
        }
    }

}
