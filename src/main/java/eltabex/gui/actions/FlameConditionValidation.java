/*
 * Finds objects in a model that need a combustion reaction when no reaction is active, and
 * supplies the prompt shown when any are found. validateModel returns an empty set as soon as one
 * active reaction exists. Otherwise it scans the surfaces, the devices and both slice lists and
 * gathers every match into one set. getPrompt builds a fixed explanatory message that does not
 * depend on what was found.
 */
package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.GeneralSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.measurers.AMeasuringDevc;
import eltabex.domain.output.Slice;

/** Validation procedure to make sure objects that require a flame are only 
 * present if an active flame has been defined. */
public class FlameConditionValidation extends ARunFDSValidation {

    /** Default constructor. */
    public FlameConditionValidation() {}
    
    /* (non-Javadoc)
     * @see eltabex.gui.actions.ARunFDSValidation#validateModel(eltabex.EltaBex, eltabex.PyroMod)
     */
    @Override
    public Collection<IPyroObject> validateModel(EltaBex context, PyroMod model) {

        // One active reaction makes every flame-dependent object valid, so nothing else is
        // scanned.
        if (!model.getReactions().getActiveReactions().isEmpty()) {
            return Collections.emptySet(); // valid with at least one reaction
        }

        // A HashSet holds each object once, so the returned collection has no duplicates.
        final Collection<IPyroObject> results = new HashSet<IPyroObject>();
        
        // surfaces with mass transfer
        final Collection<Surface> surfs = model.getSurfaceMgr().flatten();
        for (final Iterator<Surface> it=surfs.iterator(); it.hasNext(); ) {
            final Surface surf = it.next();
            // Only burner and general surface descriptions count as needing a flame; surfaces with
            // any other description type are never collected.
            if ((surf.getSurfDesc() instanceof BurnerSurfDesc) || (surf.getSurfDesc() instanceof GeneralSurfDesc)) {
                results.add(surf);
            }
        }
        
        // burn detectors
        final Collection<IDevice> devices = model.getDevices().flatten();
        for (final Iterator<IDevice> it=devices.iterator(); it.hasNext(); ) {
            final IDevice device = it.next();
            // Smoke detectors and aspiration devices are flagged by type alone. Other measuring
            // devices are flagged only when their quantity is mixture-fraction-only, and a device
            // of any other type is never added.
            if ((device instanceof SmokeDetector) || (device instanceof Aspirator) || (device instanceof AspiratorSampler)) {
                results.add(device);
            } else if (device instanceof AMeasuringDevc) {
                if (((AMeasuringDevc)device).getQuantity().get().mixFracOnly) {
                    results.add(device);
                }
            }
        }
        
        // simple data quantities
        for (final Slice slice : model.getSlcfList().flatten()) {
            // A planar slice is flagged under the same mixture-fraction-only test that the
            // measuring devices use.
            if (slice.getQuantity().get().mixFracOnly) {
                results.add(slice);
            }
        }
        
        // 3d data quantities
        for (final Slice slice : model.getSlcf3dList().flatten()) {
            // 3D slices come from a separate list but use the same quantity test as the planar
            // slices.
            if (slice.getQuantity().get().mixFracOnly) {
                results.add(slice);
            }
        }
        
        return results;
    }

    /* (non-Javadoc)
     * @see eltabex.gui.actions.ARunFDSValidation#getPrompt(java.awt.Window, int)
     */
    @Override
    public Prompt getPrompt(final Window mainFrame, int badObjectCount) {
        // badObjectCount is not used, so the message is the same whatever number of objects was
        // collected.
        final String message = Intl.intl(
                "A reaction (&REAC) must be defined in order to simulate \n"
              + "burning in FDS. This model currently includes objects that\n"
              + "require a reaction, but no reaction has been specified.\n\n"
              + "Click OK to select objects that require an active reaction.\n\n"
              + "Click Ignore if you have defined a reaction in the Additional\nRecords section.");
        return new Prompt(mainFrame, message);
    }
}
