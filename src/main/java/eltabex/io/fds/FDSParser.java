package eltabex.io.fds;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;

import thunderheadeng.io.TextFileEncoding;

public abstract class FDSParser {

  /**
   * Create a parsing information instance for a file.
   * @param filename The filename being parsed.
   * @return A newly created parsing information instance used by this parser.
   */
  protected abstract FDSParsingInfo createParsingInfo(String filename, PyroMod mod, PyroMod addMod);

  /**
   * Creates a list of {@link IFDSRecordParser} instances that will parse a file.
   * @param info Parsing info for the file being parsed.
   * @return A list of {@link IFDSRecordParser} instances that will parse a file.
   */
  protected abstract List<? extends IFDSRecordParser> createParsers(FDSParsingInfo info);
  
  /**
   * Gets record specifications to restrict parsing.
   */
  protected abstract Map<String, FDSRecordSpec> getRecordSpecs();
  
  /**
   * Gets the record to stop parsing at.
   */
  protected abstract String getFinishRecType();
  
  /**
   * Parses the contents of a file, adding the records to a simulation.
   * @param filename The name of the FDS input file to parse.
   * @param mod The module that will hold the records, and
   * trigger the conversion to GUI objects.
   * @return The result of the parse.
   * @throws IOException
   * @throws FDSParseException
   */
  public FDSParseResult parseFile(String filename, PyroMod mod) throws IOException, FDSParseException {
    // The same module both holds the records and is handed as the second module.
    return parseFile(filename, mod, mod);
  }
  
  /**
   * Parses the contents of a file, adding the records to a simulation.
   * @param filename The name of the FDS input file to parse.
   * @param mod The module that will hold the records, and
   * trigger the conversion to GUI objects.
   * @param addTo The second module handed to the parsing info.
   * @return The result of the parse.
   * @throws IOException
   * @throws FDSParseException
   */
  public FDSParseResult parseFile(String filename, PyroMod mod, PyroMod addTo) throws IOException, FDSParseException {
    return parseBuffer(filename, getBufferFromFile(filename), mod, addTo);
  }
  
  /**
   * Parses a buffer with the contents of an FDS input file
   * @param buffer The contents of the FDS input file.
   * @param mod The module that will hold the records, and
   * trigger the conversion to GUI objects.
   * @return The result of the parse.
   * @throws IOException
   * @throws FDSParseException
   */  
  public FDSParseResult parseBuffer(final CharSequence buffer, PyroMod mod) throws IOException, FDSParseException {
    return parseBuffer(buffer, mod, mod);
  }
  
  /**
   * Parses a buffer with the contents of an FDS input file
   * @param buffer The contents of the FDS input file.
   * @param mod The module that will hold the records, and
   * trigger the conversion to GUI objects.
   * @param addTo The second module handed to the parsing info.
   * @return The result of the parse.
   * @throws IOException
   * @throws FDSParseException
   */
    public FDSParseResult parseBuffer(final CharSequence buffer, PyroMod mod, PyroMod addTo) throws IOException, FDSParseException {
    return parseBuffer(null, buffer, mod, addTo);
  }
  
  /**
   * Parses a list of records directly, adding the records to a simulation.
   * @param recs The list of records to parse.
   * @param mod The module used for the parse.
   * @return The parse result.
   * @throws IOException
   * @throws FDSParseException
   */
  public FDSParseResult parseRecords(final List<FDSParseRecord> recs, PyroMod mod) throws IOException, FDSParseException {
    return parseRecords(recs, mod, mod);
  }
  
  /**
   * Parses a list of records directly, adding the records to a simulation.
   * @param recs The list of records to parse.
   * @param mod The module used for the parse.
   * @param addTo The second module handed to the parsing info.
   * @return The parse result.
   * @throws IOException
   * @throws FDSParseException
   */
  public FDSParseResult parseRecords(final List<FDSParseRecord> recs, PyroMod mod, PyroMod addTo) throws IOException, FDSParseException {
    // No filename is passed, since the records do not come from a file.
    FDSParsingInfo parseInfo = createParsingInfo(null, mod, addTo);
    this.parseRecords(recs, null, parseInfo);
    return parseInfo.getParseResult();
  }
    
  protected FDSParseResult parseBuffer(String filename, final CharSequence buffer, PyroMod mod, PyroMod addTo) throws IOException, FDSParseException {
    return parseBuffer(filename, buffer, createParsingInfo(filename, mod, addTo));
  }
  
  /**
   * The grammar stops at the finish record type and only accepts records allowed by the specs;
   * grammar warnings go to the same report as later parse warnings.
   */
  protected FDSParseResult parseBuffer(String filename, final CharSequence buffer, FDSParsingInfo parseInfo) throws IOException, FDSParseException {
    final List<FDSParseRecord> recs = 
        FDSGrammar.parse(
            buffer,
            filename,
            parseInfo.getParseResult().warningReport,
            getRecordSpecs(),
            getFinishRecType());
    
    this.parseRecords(recs, null, parseInfo);
    
    return parseInfo.getParseResult();
  }

  /**
   * Reads the contents of a file into a buffer, using the encoding given by its BOM or UTF-8.
   * @param filename The name of the file read as a string buffer
   * @return The file contents.
   * @throws IOException
   * @throws UnsupportedEncodingException
   */
  protected static CharSequence getBufferFromFile(final String filename) throws IOException, UnsupportedEncodingException {
    final CharSequence buffer;
    try (final FileInputStream fis = new FileInputStream(filename)) {
      final Optional<TextFileEncoding> encoding = TextFileEncoding.read(fis);
      if (encoding.isPresent()) {
        System.out.printf("Found encoding from BOM: %s%n", encoding.get().name);
      } else {
        System.out.println("No encoding found. Defaulting to UTF-8");
      }
      // Without a byte order mark the file is decoded as UTF-8.
      String charset = encoding.map(e -> e.name).orElse("UTF-8");
      // Read the entire file into a single buffer.
      try (BufferedReader br = new BufferedReader(new InputStreamReader(fis, charset))) {
        final StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
          sb.append(line);
          // Lines are rejoined with the platform separator, so the buffer's line endings may
          // differ from the file's.
          sb.append(System.getProperty("line.separator"));
        }
        buffer = sb;
      }
    }
    return buffer;
  }
  
  /**
   * Parses a list of records directly, adding the records to a simulation.
   * @param records The list of records to parse.
   * @param modelName Unused.
   * @param parseInfo Parsing info for the parse.
   * @throws IOException
   * @throws FDSParseException
   */
  protected void parseRecords(final List<FDSParseRecord> records, final String modelName, FDSParsingInfo parseInfo) throws IOException, FDSParseException {
    // Updates stay paused while records are parsed and resumed below, even when the parse fails,
    // so the change events fire once after parsing instead of per added object.
    parseInfo.getContainer().pauseUpdates(false);
    try {
      this.parse(parseInfo, records);
    
      // The existing unprocessed text is read only when there is something to append, and serves as
      // the renderer's starting text so new records follow it.
      final String unprocessedText = parseInfo.getParseResult().unparsedRecords.isEmpty() ? null : parseInfo.getContainer().getUnprocessedRecords();
      if (!parseInfo.getParseResult().unparsedRecords.isEmpty()) {
        final FDSStringRenderer renderer = new FDSStringRenderer(unprocessedText, new FDSRenderProps());
        for (final FDSParseRecord rec : parseInfo.getParseResult().unparsedRecords) {
          final FDSRenderRecord renderRec = FDSRenderRecord.fromParseRecord(rec);
          renderer.render(renderRec, null);
        }
        parseInfo.getContainer().setUnprocessedRecords(renderer.toString());
      }
    } finally {
      parseInfo.getContainer().resumeUpdates();
    }
    
    // Filename and model-changed events are sent together after updates resume so listeners see
    // the fully parsed model.
    parseInfo.getContainer().getEvents().changed(
        parseInfo.getContainer(), 
        new Object[] {
            PyroMod.EVT_FILENAME_CHANGED,
            PyroMod.EVT_MODEL_CHANGED
        });
  }
  
  /**
   * Parse records from a specification
   * @param parseInfo Parsing info for the parse.
   * @param records The records from the text input file.
   * @throws FDSParseException 
   */
  private void parse(FDSParsingInfo parseInfo, final List<FDSParseRecord> records) throws FDSParseException {
    final List<? extends IFDSRecordParser> parsers = createParsers(parseInfo);
    final Map<IFDSRecordParser, List<FDSParseRecord>> recordsByParser = new IdentityHashMap<IFDSRecordParser, List<FDSParseRecord>>();
    for (final IFDSRecordParser parser : parsers) {
      recordsByParser.put(parser, new ArrayList<>());
    }

    final Map<String, List<IFDSRecordParser>> parsersByRecordType = new HashMap<String, List<IFDSRecordParser>>();
    final Map<String, Map<String, String>> parseUnsupportedByRecord = new HashMap<String, Map<String, String>>();
    
    // Build a map of record parsers keyed by the FDS record type.
    for (final IFDSRecordParser parser : parsers) {
      // Each parser's types go into a fresh set, so a parser naming a type twice is registered
      // once for it.
      final Set<String> types = new HashSet<String>();
      parser.getRecordTypes(types);
      
      for (final String type : types) {
        List<IFDSRecordParser> tempList = parsersByRecordType.get(type);
        if (tempList == null) {
          tempList = new ArrayList<IFDSRecordParser>();
          parsersByRecordType.put(type, tempList);
        }
        tempList.add(parser);
        
        Map<String, String> tempMap = parseUnsupportedByRecord.get(type);
        if (tempMap == null) {
          tempMap = new LinkedHashMap<>();
          parseUnsupportedByRecord.put(type, tempMap);
        }
        
        // Unsupported fields from all parsers claiming a type collect in one ordered map; a later
        // parser's entry for the same field overwrites the earlier one.
        parser.getUnsupportedFields(type, tempMap);
      }
    }
    
    // A record goes to every parser that claimed its type, so one record may be processed by
    // several parsers; a type claimed by none is warned about once and kept for the additional
    // records text instead.
    for (final FDSParseRecord rec : records) {
      final List<IFDSRecordParser> tempList = parsersByRecordType.get(rec.getType());
      if (tempList == null) {
        // Report that this record is not yet supported.
        parseInfo.addWarning(
            rec,
            String.format(Intl.intl("%s records are not yet supported."), rec.getType()),
            Intl.intl("Adding to additional records section."));
        
        parseInfo.getParseResult().unparsedRecords.add(rec);
      } else {
        for (final IFDSRecordParser parser : tempList) {
          recordsByParser.get(parser).add(rec);
        }
      }
    }
    
    final Collection<Runnable> deferredTasks = new ArrayDeque<>();
    final Set<FDSParseRecord> unparsedRecs = parseInfo.getParseResult().unparsedRecords;
    // Process all of the records.
    for (final IFDSRecordParser parser : parsers) {
      final List<FDSParseRecord> recs = recordsByParser.get(parser);
      
      parser.process(recs, unparsedRecs);
      
      // Keep track of additional records
      for (final FDSParseRecord rec : recs) {
        if (rec.getAdditionalRec() != null) {
          deferredTasks.add(rec.getAdditionalRec());
          // The task is cleared once queued so it runs once, even though the same record may sit
          // in the list of another parser that claimed its type.
          rec.setAdditionalRecord(null);
        }
      }
    }

    // Process 'additional records'
    for (final Runnable run : deferredTasks) {
      run.run();
    }
    
    // Give the parsers a chance to post process.
    for (final IFDSRecordParser parser : parsers) {
      parser.postProcess();
    }
    
    for (final FDSParseRecord rec : records) {
      // Records already sent to the unparsed set, either for an unclaimed type or by a parser, had
      // their own warning, so field warnings are skipped for them.
      if (parseInfo.getParseResult().unparsedRecords.contains(rec)) {
        // Already reported that this record isn't supported.
        continue;
      }
      
      // Records reaching here have a type some parser claimed, so the lookup is never null; the
      // copy keeps the retainAll below from trimming the shared per-type map.
      final Map<String, String> unsupportedFields = new LinkedHashMap<>(parseUnsupportedByRecord.get(rec.getType()));
      // Only fields the record actually sets are reported; for example, if the map holds A and B
      // and the record sets B and C, only B is reported.
      unsupportedFields.keySet().retainAll(rec.getProperties().keySet());
      
      if (unsupportedFields.isEmpty()) {
        continue;
      }
            
      // Fields are grouped by their message value, so fields sharing a value produce one warning
      // listing them, e.g. "A, B".
      final Map<String, String> messagesToUnsupportedFields = new HashMap<>();
      for (final Map.Entry<String, String> entry : unsupportedFields.entrySet()) {
        if (!messagesToUnsupportedFields.containsKey(entry.getValue())) {
          messagesToUnsupportedFields.put(entry.getValue(), "");
        }
        
        String currentFields = messagesToUnsupportedFields.get(entry.getValue());
        if (currentFields.length() > 0) {
          currentFields += ", ";
        }
        
        currentFields += entry.getKey();
        messagesToUnsupportedFields.put(entry.getValue(), currentFields);
      }
      
      for (final Map.Entry<String, String> entry : messagesToUnsupportedFields.entrySet()) {
        String message;
        String action;
        // The value "UNSUPPORTED" marks a plain unsupported field; any other value is taken as the
        // version that deprecated the field and goes into the message.
        if (entry.getKey().equals("UNSUPPORTED")) {
          message = String.format(Intl.intl("These fields are not yet supported: %s"), entry.getValue());
          if (parseInfo.getParseResult().extractedUnsupportedRecs.contains(rec)) {
            action = "<html><p>" + Intl.intl("Adding to <b>Additional Fields</b> of extracted object.") + "</p></html>";
          } else {
            action = Intl.intl("Ignoring unsupported fields. Behavior of the model may change.");
          }
        } else {
          message = String.format(Intl.intl("These fields are deprecated as of %s: %s"), entry.getKey(), entry.getValue());
          action = Intl.intl("Ignoring unsupported fields. Behavior of the model may change.");
        }
        
        parseInfo.addWarning(
            rec,
            message,
            action);
      }
    }
  }
}
