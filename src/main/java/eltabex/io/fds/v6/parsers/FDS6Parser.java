/*
 * Supplies the FDS 6 specifics to the generic FDSParser: the record specs, the parsing-info type,
 * the record type that ends the input, and the list of record parsers. Parsers that others depend
 * on are created once and shared. For example, one PinConnParser is handed to the control,
 * particle, device, obstruction and other parsers and then to the finishers. After the inherited
 * record parsing, the wires on each extracted signal sink's input pin are deleted.
 */
package eltabex.io.fds.v6.parsers;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.Util;
import eltabex.domain.signals.ISignalSink;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.IFDSRecordParser;
import eltabex.io.fds.v6.FDS6Const;

public class FDS6Parser extends FDSParser
{
    /*
     * (non-Javadoc)
     * 
     * @see eltabex.io.fds.FDSParser#createParsers(eltabex.
     * io.fds.FDSParsingInfo)
     */
    @Override
    protected List<? extends IFDSRecordParser> createParsers(FDSParsingInfo info) {
        List<? extends IFDSRecordParser> out;

        // The cast expects the info built by createParsingInfo below, which is always an
        // FDS6ParsingInfo.
        FDS6ParsingInfo fds6Info = (FDS6ParsingInfo) info;

        // instances of specific parsers
        ExSpecParser specParser = new ExSpecParser(fds6Info);
        // These shared instances are built before the list because several parsers take them as
        // constructor arguments. For instance, VentParser receives the same specParser and
        // pinParser that also appear in the list.
        PinConnParser pinParser = new PinConnParser(fds6Info);
        ControlParser ctrlParser = new ControlParser(fds6Info, pinParser);
        PropParser propParser = new PropParser(fds6Info);
        ZoneParser zoneParser = new ZoneParser(fds6Info);
        SimParamsParser simParser = new SimParamsParser(fds6Info);
        VentParser ventParser = new VentParser(fds6Info, pinParser, specParser);

        // Arrays.asList returns a fixed-size list. The parsers are grouped as geometry, physics,
        // controls, numerics, obstructions, outputs and finally pin connections and finishers,
        // with TailParser last.
        out = Arrays.asList(

                // geometry & mesh
                new MultParser(fds6Info), new GridParser(fds6Info), zoneParser,
                new RampParser(fds6Info), new TableParser(fds6Info),

                // physics

                specParser, new ParticleParser(fds6Info, pinParser),
                new ReactionParser(fds6Info), new InitParser(fds6Info, pinParser),
                new MaterialParser(fds6Info), new SurfaceParser(fds6Info, zoneParser),
                new HvacParser(fds6Info, pinParser, ventParser),

                // sensors, actuators, properties
                ctrlParser, propParser, new DeviceParser(fds6Info, pinParser, propParser),

                // numerical params
                simParser,

                // obstructions & vents
                new ObstParser(fds6Info, pinParser, simParser), new GeomParser(fds6Info),
                new HoleParser(fds6Info, pinParser), ventParser,

                // output settings
                new ProfParser(fds6Info), new IsofParser(fds6Info), new Plot3dParser(fds6Info),
                new BoundaryParser(fds6Info, propParser), new SliceParser(fds6Info),
                new StatisticsParser(fds6Info),

                // pin connections and finishers
                pinParser, new PinConnFinisher(fds6Info, pinParser, ctrlParser),
                new RampFinisher(fds6Info, pinParser), new TailParser());

        return out;
    } // createParsers

    // ==========================================

    /*
     * (non-Javadoc)
     * 
     * @see eltabex.io.fds.FDSParser#createParsingInfo(java.lang.
     * String, eltabex.PyroMod, eltabex.PyroMod)
     */
    @Override
    protected FDSParsingInfo createParsingInfo(String source, PyroMod domain,
            PyroMod addTo) {
        // Both PyroMod arguments are passed straight through, so the parsing info is the only
        // place they are held for the FDS 6 parsers.
        return new FDS6ParsingInfo(source, domain, addTo);
    } // createParsingInfo

    // ==========================================

    /*
     * (non-Javadoc)
     * 
     * @see eltabex.io.fds.FDSParser#getRecordSpecs()
     */
    @Override
    protected Map<String, FDSRecordSpec> getRecordSpecs() {
        return FDS6Const.getRecordSpecs(false);
    } // getRecordSpecs

    // ==========================================

    /*
     * (non-Javadoc)
     * 
     * @see eltabex.io.fds.FDSParser#getFinishRecType()
     */
    @Override
    protected String getFinishRecType() {
        // TAIL is reported as the record type that finishes the input. TailParser below registers
        // this type.
        return "TAIL";
    } // getFinishRecType

    // ==========================================

    /*
     * (non-Javadoc)
     * 
     * @see
     * eltabex.io.fds.FDSParser#parseRecords(java.util.List,
     * java.lang.String, eltabex.io.fds.FDSParsingInfo)
     */
    @Override
    protected void parseRecords(List<FDSParseRecord> records, String dummy,
            FDSParsingInfo parsingInfo)
            throws IOException, FDSParseException
    {
        // The inherited parse runs first so that extractedObjs is filled before any wires are
        // removed.
        super.parseRecords(records, dummy, parsingInfo);

        // Remove the wires of every extracted signal sink
        for (IPyroObject object : parsingInfo.getParseResult().extractedObjs) {
            // Only objects that implement ISignalSink are touched. For each one, Util.deleteWires
            // clears the wires on its input pin.
            if (object instanceof ISignalSink) {
                ISignalSink sink = (ISignalSink) object;
                Util.deleteWires(sink.getInputPin());
            }
        }
    } // parseRecords

    // ==========================================
    private static class TailParser implements IFDSRecordParser
    {
        /*
         * (non-Javadoc)
         * 
         * @see eltabex.io.fds.IFDSRecordParser#getRecordTypes(java
         * .util.Set)
         */
        @Override
        public void getRecordTypes(Set<String> recTypes) {
            // Registers TAIL and reports no unsupported fields. process drops every record it
            // receives, so the end marker creates no model object and postProcess has nothing to
            // do.
            recTypes.add("TAIL");
        } // getRecordTypes

        // ==========================================

        /*
         * (non-Javadoc)
         * 
         * @see
         * eltabex.io.fds.IFDSRecordParser#getUnsupportedFields
         * (java.lang.String, java.util.Map)
         */
        @Override
        public void getUnsupportedFields(String recType,
                Map<String, String> unsuppMap) {
            // No fields to set for tail
        } // getUnsupportedFields

        // ==========================================

        /*
         * (non-Javadoc)
         * 
         * @see
         * eltabex.io.fds.IFDSRecordParser#process(java.util.Collection
         * , java.util.Collection)
         */
        @Override
        public void process(Collection<FDSParseRecord> parsedRecs,
                Collection<FDSParseRecord> unparsedRecs)
                throws FDSRecordFormatException
        {
            // TAIL record is simply dropped

        } // process

        // ==========================================

        /*
         * (non-Javadoc)
         * 
         * @see eltabex.io.fds.IFDSRecordParser#postProcess()
         */
        @Override
        public void postProcess() {
            // Nothing to post-process
        } // postProcess

    } // TailParser

} // FDS6Parser
