package eltabex.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.geom.Geometry;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.BlockGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Task;

/********************************
 * InitRegion.java
 ********************************/

/** Initialization region.
 */
public class InitRegion extends AFDSObject implements IDirectDependent {

    /** Serial Version UID. */
    static final long serialVersionUID = 1;
    
    //------------------------------------------------------------------

    /** Transparency level of init colors. */
    private static final int ALPHA = (int) (255f * 0.2f);

    /** Default transparent initial region color. */
    private static final Color DEF_COLOR = new Color(0.3f, 0.7f, 0.9f, 0.2f);

    //------------------------------------------------------------------

    /** Initialization region geometry. */
    private AABoxGeom d_geom;
    
    //------------------------------------------------------------------

    /** Density of gas. */
    private UnitDouble d_density;
    
    /** Temperature of gas. */
    private UnitDouble d_temperature;
    
    /** Extra species mass fractions.
     *  @invariant keys are non-null
     *  @invariant values are in the range [0..1]
     */
    private Map<ExSpec, UnitDouble> d_specMassFrac;

    /** Indicates the interpretation of the values in d_specMassFrac.*/
    private SpecFractionType d_specFracType;
    
    //------------------------------------------------------------------
    
    /** Property for setting/getting region density. */
    public static final Composite.IObjectProp densityProp = new Composite.AObjectProp<InitRegion, UnitDouble>(InitRegion.class) {
        public void set(InitRegion o, UnitDouble val) {
            o.setDensity(val);
        }
        public Object get(InitRegion o) {
            return o.getDensity();
        }
    };
    
    /** Property for setting/getting region temperature. */    
    public static final Composite.IObjectProp tempProp = new Composite.AObjectProp<InitRegion, UnitDouble>(InitRegion.class) {
        public void set(InitRegion o, UnitDouble val) {
            o.setTemperature(val);
        }
        public Object get(InitRegion o) {
            return o.getTemperature();
        }
    };

    /** Property for setting/getting species type. */
    public static final Composite.IObjectProp specTypeProp = new Composite.AObjectProp<InitRegion, SpecFractionType>(InitRegion.class) {
        public void set(InitRegion o, SpecFractionType val) {
            o.setExtraSpeciesType(val);
        }
        public Object get(InitRegion o) {
            return o.getExtraSpeciesType();
        }
    };

    /** Property for setting/getting species fractions. */
    public static class SpecFracProp extends Composite.AObjectProp<InitRegion, UnitDouble> {

        /** Which species to get and set. */
        public ExSpec currSpec;
        
        /** Basic class constructor. */
        public SpecFracProp() {
            super(InitRegion.class);
        }
        public void set(InitRegion o, UnitDouble val) {
            o.setSpecFrac(currSpec, val);
        }
        public Object get(InitRegion o) {
        	// unit codes for mass fraction and volume fraction
        	int code = o.getExtraSpeciesType().equals(SpecFractionType.MASS_FRACTION)?
        			18 : 87;
            // A species absent from the map reads as zero in the unit matching the current
            // fraction type, rather than null.
            UnitDouble val = o.d_specMassFrac.get(this.currSpec);
            return val == null ? SIUS.newud(0,code) : val;
        }
    }

    //------------------------------------------------------------------
    
    /** Default constructor. */
    public InitRegion() {
        this(Intl.intl("Init Region"), new AABoxGeom(GeomConstants.PNT3D_ORIGIN, GeomConstants.PNT3D_ORIGIN,0));
    }

    /** Creates a region with the given name and geometry. */
    public InitRegion(String name, AABoxGeom geom) {
        super(name);
        // Stored geometry is pooled/optimized once here; setGeom stores its argument as given.
        d_geom = geom.optimize(Geometry.P3D_POOL);
        d_density = null;
        d_temperature = null;
        // The shared immutable empty map is the "no species" marker; code below compares against
        // it by identity and swaps in a mutable map before inserting.
        d_specMassFrac = Collections.emptyMap();
        d_specFracType = SpecFractionType.MASS_FRACTION;
    }
    
    //------------------------------------------------------------------

    /** Reads state of object from an object input stream. */
    private void readObject(java.io.ObjectInputStream in) 
            throws IOException, ClassNotFoundException {
        // Maps read from a stream are converted to a LinkedIdentityHashMap so lookups by ExSpec
        // use identity and insertion order is kept.
        in.defaultReadObject();

        // update insertion-order-preserving map after read
        // check for is-a-linked-identity hash map to prevent multiple conversions
        if ( !d_specMassFrac.isEmpty() && !(d_specMassFrac instanceof LinkedIdentityHashMap) ) 
            d_specMassFrac = new LinkedIdentityHashMap<>(d_specMassFrac);
        
        //If null, set it to MASS_FRACTION , I.E. old behavior
        if(d_specFracType ==null) {
        	// Streams written before the fraction type existed leave this null; mass fraction
        	// keeps their meaning.
        	d_specFracType = SpecFractionType.MASS_FRACTION;
        }
    }

    public Object clone() {
        InitRegion obj = (InitRegion) super.clone();
        // The clone gets its own map so edits on either copy do not leak into the other; the
        // shared empty map needs no copy.
        if (obj.d_specMassFrac != java.util.Collections.EMPTY_MAP)
            obj.d_specMassFrac = new LinkedIdentityHashMap<>(obj.d_specMassFrac);
        return obj;
    }
    
    //------------------------------------------------------------------
    // Object

    /** Initialization regions are not controllable. */
    @Override
    public boolean isControllable() {
        return false;
    }

    /** Adds the INIT namelist type. */
    @Override
    public void getCustomFDSTypes(Collection<String> outTypes) {
        outTypes.add("INIT");
    }

    /** Initialization region color cannot be set. */
    public void setColors(Color... colors) {
    }
    
    /** Gets initialization region color. */
    public Color[] getColors() {
        return new Color[] { DEF_COLOR };
    }
    
    //------------------------------------------------------------------

    /** Gets background gas density. */
    public UnitDouble getDensity() {
        return d_density;
    }
    
    /** Sets background gas density.
     *  @param dens the density, or {@code null}
     */
    public void setDensity(UnitDouble dens) {
        d_density = dens;
        changedEvt();
    }
    
    /** Gets background gas temperature. */
    public UnitDouble getTemperature() {
        return d_temperature;
    }
    
    /** Sets background gas temperature. */
    public void setTemperature(UnitDouble temp) {
        d_temperature = temp;
        changedEvt();
    }
    
    /** Returns a map of extra species to fractions (range [0..1]).
     *  The map may not be modified, and the UnitDouble values are 
     *  {@code non-null}.
     */
    public Map<ExSpec, UnitDouble> getExtraSpecies() {
        return Collections.<ExSpec, UnitDouble>unmodifiableMap(d_specMassFrac);
    }
    
    /** Sets the species fraction type.
     *  Re-expresses the raw map values in the unit of the new species type.
     *  @param newType the new type to which this object's species map's values will be
     *      interpreted as	
     */
    public void setExtraSpeciesType(SpecFractionType newType) {
    	// Only the unit changes: raw numbers are kept, so 0.25 as mass fraction becomes 0.25 as
    	// volume fraction, not a physical conversion.
    	Map<ExSpec, UnitDouble> convert = new LinkedIdentityHashMap<>();
    	for(Map.Entry<ExSpec, UnitDouble> entry: this.d_specMassFrac.entrySet()) {
    		double value = entry.getValue().getRawValue();
    		Unit<?> unit = EltaBex.getApp().getUnitSystem().getMassFractionUnit();
    		if(newType.equals(SpecFractionType.VOLUME_FRACTION) ) {
    			unit = EltaBex.getApp().getUnitSystem().getVolumeFractionUnit();
    		}
    		UnitDouble u = new UnitDouble(value, unit);
    		convert.put(entry.getKey(), u);
    	}
    	setExtraSpecies(convert, newType);
    }
    
    /** Gets the value type that the map of species fractions is interpreted to be. */
    public SpecFractionType getExtraSpeciesType() {
    	return this.d_specFracType;
    }
    
    /** Sets background gas species fractions.
     *  <p><bf>IMPLEMENTATION NOTE:</bf> The iteration order provided by map argument is preserved.
     *  @param specs the map of species to fraction, where fraction
     *      is in the range [0..1].
     *  @param valueInterp the interpretation of the fraction values
     */
    public void setExtraSpecies(Map<ExSpec, UnitDouble> specs,
    		SpecFractionType valueInterp
    		) {
        // The map passed in is kept, not copied, so the caller must not change it afterwards; it
        // must also be mutable for setSpecFrac to work.
        d_specMassFrac = specs.isEmpty() ? java.util.Collections.EMPTY_MAP : specs;
        d_specFracType = valueInterp;
        changedEvt();
    }

	/** Sets the fraction for the specified species.
	 *  @param spec species to set
	 *  @param val fraction or null to clear species
	 */
	public void setSpecFrac(ExSpec spec, UnitDouble val) {
        // Zero or null removes the species, so the map never holds zero fractions; removing an
        // absent species fires no change event.
        if (val == null || val.getValueNoUnit() == 0.0) {
            if (d_specMassFrac.containsKey(spec)) {
                d_specMassFrac.remove(spec);
                if (d_specMassFrac.isEmpty())
                	d_specMassFrac = java.util.Collections.EMPTY_MAP;
                changedEvt();
            }   
            return;
        }
        else {
        	if (d_specMassFrac == java.util.Collections.EMPTY_MAP) {
        		// inserts are being performed; can switch over to the LinkedIdentityHashMap
        		d_specMassFrac = new LinkedIdentityHashMap<>();
        	}
            d_specMassFrac.put(spec, val);
            changedEvt();
        }
    }

	//------------------------------------------------------------------
    // AFDSObject, IGeomObject

	/** Gets object that generates FDS namelist properties. */
	public IFDSObjProps getFragGenerator() {
		return null;
	}

    /** Gets the dependents of this object.
     *  This includes required and weak dependents.
     */
    @Override
    public void takeDepSnapshot(DepList dep) {
        super.takeDepSnapshot(dep);
        // Species are weak dependents: deleting one may clear or replace its entry here instead of
        // blocking.
        dep.add(DLink.WEAK, d_specMassFrac.keySet());
    }
    
	/** Indicates type of removal or replacement dependent this object can handle. */
    @Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> repl) {
    	if (old instanceof ExSpec) {
            // Only another ExSpec, or null for removal, may replace a species.
            Util.keepIfNullOr(repl, ExSpec.class);
    	} else {
            super.removeInvalidReplacements(old, repl);
    	}
	}
    
    @Override
    public Task taskReplaceDep(IPyroObject oldObj, final IPyroObject newObj) {
        if (! (oldObj instanceof ExSpec))
            return super.taskReplaceDep(oldObj, newObj);
        
        final ExSpec specOld = (ExSpec) oldObj;
        final ExSpec specRepl = (ExSpec) newObj;
        
        return new AUndoableTask() {
            private UnitDouble d_oldVal, d_replVal;

            @Override
            public void run() {
                // get arguments for reverting operation
                assert d_specMassFrac.containsKey(specOld);
                // The old value is kept so undo can restore it.
                d_oldVal = d_specMassFrac.remove(specOld);
                if (specRepl != null) {
                    if (d_specMassFrac.containsKey(specRepl)) {
                        d_replVal = d_specMassFrac.get(specRepl);
                        // Merging onto an existing species sums both fractions, e.g. 0.1 + 0.2
                        // gives 0.3; the previous 0.1 is saved for undo.
                        d_specMassFrac.put(specRepl, d_replVal.add(d_oldVal));
                    }
                    else {
                        // Null marks that the replacement was not present, so undo removes it
                        // instead of restoring a value.
                        d_replVal = null;
                        d_specMassFrac.put(specRepl, d_oldVal);
                    }
                } else if (d_specMassFrac.isEmpty()) {
                    // A plain removal that empties the map resets it to the shared empty marker.
                    d_specMassFrac = java.util.Collections.EMPTY_MAP;
                }
                
                changedEvt();
            }

            @Override
            public void undo() {
                // revert
                if (d_specMassFrac == java.util.Collections.EMPTY_MAP)
                    d_specMassFrac = new LinkedIdentityHashMap<>();
                d_specMassFrac.put(specOld, d_oldVal);
                if (specRepl != null) {
                    if (d_replVal != null)
                        d_specMassFrac.put(specRepl, d_replVal);
                    else
                        d_specMassFrac.remove(specRepl);
                }
                
                changedEvt();
            }
        };
    }
	
	/** Gets display geometry.
	 */
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		Color[] cs = getColors();
		// The fixed color covers two prims of the box geometry.
		final IPrimProps.Face fp = new IPrimProps.Face(cs[0], null, 2);
		return new DisplayGeom(getGeom(), fp);
	}

	public IGeomNode getGeom() {
        return GeomNodeUtil.newNode(getBoxGeom());
	}

    /** Gets this object bounding geometry as an aa-box. */
    public AABoxGeom getBoxGeom() {
        // Non-block boxes are wrapped as a block with the same corners each call, so callers
        // always get a BlockGeom.
        return d_geom instanceof BlockGeom ? d_geom : 
        		new BlockGeom(d_geom.min, d_geom.max, (short) 0);
    }

	public void setGeom(IGeomNode geom) {
		// Non-box geometry is silently ignored by the overload below, leaving the region
		// unchanged.
		setGeom(geom.flatten().getLocalGeom());
	}

    /** Sets this object's geometry if it is an axis-aligned box. */
    public void setGeom(IGeom geom) {
        if (geom instanceof AABoxGeom) {
            d_geom = (AABoxGeom) geom;
            changedEvt();
        }
    }

    //------------------------------------------------------------------
	
	/** Enumeration to indicate the type of species fractions being interpreted.
	 */
	public enum SpecFractionType {

		/** Species Fraction is interpreted in units of mass. */
		MASS_FRACTION,
		
		/** Species Fraction is interpreted in units of volume. */
		VOLUME_FRACTION

	}

}
