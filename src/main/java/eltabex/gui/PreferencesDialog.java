/*
 * Builds a tabbed preferences dialog whose tabs each copy one group of application preferences
 * into Swing controls and write them back on save. The constructor creates one PrefsPanel per Tabs
 * value, keeps them in insertion order, and calls loadValues so every control shows the current
 * stored values before the dialog appears. On confirmation, saveData pauses model updates on the
 * shared PyroMod mediator, lets each panel write its values, persists the preferences once, then
 * resumes updates. The panels read and write through the static PyroPrefs accessors, the running
 * EltaBex application object and the two setPref helpers, which flag every written value as
 * non-default. ExeFileChooserPanel is a helper that lays out one executable-path row and can check
 * which FDS version sits at that path.
 */
package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.jscience.physics.units.NonSI;

import eltabex.FDSVersion;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.Version;
import eltabex.io.fds.FDSRenderProps;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.TitleSeparator;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.gui.GPUInfoPnl;
import thunderheadeng.scene3d.nativebuffered.IRenderSurface;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.IntVR;
import thunderheadeng.util.TypedProp;

/**
 * Modal-style dialog with OK and Cancel buttons; the caller must invoke saveData itself to commit
 * the edits, since the constructor only loads values and nothing here wires saving to the OK
 * button.
 */
public class PreferencesDialog extends guiDialog
{


    private static final long serialVersionUID = -6104217703945371899L;
    /**
     * Keyed by tab and kept in a LinkedHashMap, so loadValues and saveData visit the panels in the
     * order they were added: ELTABEX, RECORDVIEW, FDS, RESULTS, then RENDERING.
     */
    private final Map<Tabs, PrefsPanel> d_tabPanels;

    /**
     * Resolved once per dialog instance from the running application; constructing the dialog
     * assumes the application object is a EltaBex.
     */
    private final PyroMod d_pyroMod =
        ((EltaBex)Application.getApp()).getMediator();



    /**
     * Default constructor.
     */
    public PreferencesDialog( final Supplier<IPropertySet> appPropsSupplier,
        final Supplier<IPropertySet> userPropsSupplier )
    {
        // Opens on the general EltaBex tab when the caller does not pick one.
        this( appPropsSupplier, userPropsSupplier, Tabs.ELTABEX );
    } //PreferencesDialog()


    /**
     * @param appPropsSupplier Supplier of the properties for persistent preferences
     * @param userPropsSupplier Supplier of the properties for GUI preferences
     * @param activeTab Initial active tab
     */
    public PreferencesDialog( final Supplier<IPropertySet> appPropsSupplier,
        final Supplier<IPropertySet> userPropsSupplier, final Tabs activeTab )
    {
        // Parents the dialog to the application's active frame and titles it with the localized
        // word for Preferences.
        super( Application.getApp().getActiveFrame(), Intl.intl("Preferences"),
            OK_BUTTON | CANCEL_BUTTON );

        //add tabs
        final JTabbedPane tabPane = new JTabbedPane();
        // Maps each tab to its index in the tabbed pane, so the requested initial tab can be
        // selected by enum rather than by position.
        final Map<Tabs, Integer> tabIdxs = new HashMap<Tabs, Integer>();
        // Assigned here rather than at declaration because the addPanel lambda below captures it
        // and the constructor must fill it before loadValues runs.
        d_tabPanels = new LinkedHashMap<Tabs, PreferencesDialog.PrefsPanel>();

        // Registers a panel in three places at once: the ordered panel map, the tabbed pane, and
        // the index map. Keeping these steps together stops the index lookup at the end of the
        // constructor from going out of step with the pane.
        final BiConsumer<Tabs, PrefsPanel> addPanel = ( tab, panel ) -> {
            d_tabPanels.put( tab, panel );
            panel.setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
            // The tab count is read before the add, so it equals the index the new tab receives.
            // With three tabs already present, the next panel gets index 3.
            final int idx = tabPane.getTabCount();
            tabPane.add( tab.desc, panel );
            tabIdxs.put( tab, idx );
        };

        // Every Tabs constant is added exactly once, so tabIdxs has an entry for every possible
        // activeTab value.
        addPanel.accept( Tabs.ELTABEX, new EltaBexPanel() );
        addPanel.accept( Tabs.RECORDVIEW, new RecordViewPanel() );
        addPanel.accept( Tabs.FDS, new FDSPanel() );
        addPanel.accept( Tabs.RESULTS, new ResultsPanel() );

        // The OpenGL information is fetched lazily through a supplier. The 3D view's render
        // component is only queried when the GPU panel asks for it, not while this dialog is being
        // built.
        final EltaBex app = EltaBex.getApp();
        final Supplier<IRenderSurface.OpenGLInfo> glInfoSupplier =
            () -> app.get3DView().getRenderComp().getOpenGLInfo();
        // The rendering tab gets both property suppliers so its preset buttons can load stored
        // app-level and user-level render settings into the controls.
        addPanel.accept( Tabs.RENDERING, new DisplayPanel( appPropsSupplier,
            userPropsSupplier, glInfoSupplier ) );

        // The tabbed pane fills the centre of the dialog pane; the OK and Cancel buttons requested
        // in the super call are laid out by the dialog base class.
        getDialogPane().add( tabPane, BorderLayout.CENTER );

        // Loading happens after all panels exist, so each control starts from the stored
        // preferences rather than from its constructor defaults.
        loadValues();
        // activeTab must not be null. A null key returns null from the map, and unboxing that null
        // into the int parameter throws a NullPointerException.
        tabPane.setSelectedIndex( tabIdxs.get( activeTab ) );
    } //PreferencesDialog()


    /**
     * Loads the preferences from PyroPrefs into the controls in the GUI
     */
    public void loadValues()
    {
        // Each panel reads its own preferences; panels share no state, so the load order only
        // decides which panel's side effects run first.
        for( final PrefsPanel tabPanel : d_tabPanels.values() )
        {
            tabPanel.loadData();
        } //for each tabPanel
    } //loadValues()


    /**
     * Commits every tab. Each panel writes its values first, and the preference store is then
     * saved to disk in a single call.
     */
    public void saveData()
    {
        //pause updates so we don't send out a change to PyroMod every
        // time a change is made here. This could unnecessarily rebuild
        // the model multiple times.
        d_pyroMod.pauseUpdates();
        for( final PrefsPanel tabPanel : d_tabPanels.values() )
        {
            tabPanel.saveData();
        }
        // Runs after every panel's saveData, so one persist call covers all tabs' changes rather
        // than one write per tab.
        EltaBex.getApp().superSavePreferences();
        // Resuming lets the mediator react to the batch of changes, including the
        // EVT_PREFS_CHANGED events fired while paused by the executable panels.
        d_pyroMod.resumeUpdates();
    } //saveData()


    /**
     * Sets a preference and marks it as a non-default.
     */
    public static < T > void setPref( final TypedProp< T > prop,
        final T value )
    {
        // The trailing false is the flag the preference layer uses to record that the value was
        // set explicitly instead of coming from the defaults.
        EltaBex.setPref( prop, value, false );
    }


    /**
     * Sets a preference and marks it as a non-default.
     */
    public static void setPref( final PyroPrefs.UDProp prop, final UnitDouble dv )
    {
        // Converts the value into the property's store unit before saving, so the stored number
        // does not depend on the unit shown in the field. For example, if the store unit were
        // seconds, a field value of 10 minutes would be stored as 600.
        EltaBex.setPref( prop, dv.getValue( prop.d_storeUnit ), false );
    }

    /**
     * Panel which contains a location label, text field and push button which
     * opens a file chooser dialog to set the value.
     */
    private static class ExeFileChooserPanel
    {
        /**
         * Loaded once per class and shared by every chooser row's browse button.
         */
        private static final Icon OPEN_ICON =
            PyroGuiUtil.loadTeciIcon( "Open16.gif" );

        /**
         * Panel whose cursor switches to a wait cursor while version detection runs, and which
         * parents the file chooser.
         */
        private final guiPanel d_parent;

        /**
         * File location preference key, see PyroPrefs
         */
        private final String d_preferenceKey;

        private final guiLabel d_label;

        /**
         * Made read-only below, so the path can only change through the browse button or load.
         */
        private final guiTextField d_locationTF;

        private final JButton d_locationBtn;

        /**
         * Null when version detection is off. detectFDSVersion checks for null, and the row is
         * then laid out with a null trailing component.
         */
        private final guiLabel d_versionLbl;


        /**
         * Default Constructor
         *
         * @param pnl
         *            the panel that contains the entire dialog and used for
         *            displaying the wait cursor.
         * @param preferenceKey
         *            String which constitutes the unique key for storing the
         *            executable location in the system preferences.
         * @param nameText
         *            String to put in this panels label
         */
        public ExeFileChooserPanel( final guiPanel pnl,
            final String preferenceKey, final String nameText )
        {
            // Version detection is off by default, which suits executables that need no FDS
            // compatibility check.
            this( pnl, preferenceKey, nameText, false );
        } //ExeFileChooserPanel()


        /**
         * Alternative Constructor
         *
         * @param pnl
         *            the panel that contains the entire dialog and used for
         *            displaying the wait cursor.
         * @param preferenceKey
         *            String which constitutes the unique key for storing the
         *            executable location in the system preferences.
         * @param nameText
         *            String to put in this panels label
         * @param detectFDSComp
         *            True to provide the determined FDS version, otherwise
         *            false
         */
        public ExeFileChooserPanel( final guiPanel pnl,
            final String preferenceKey, final String nameText,
            final boolean detectFDSComp )
        {
            d_parent = pnl;
            d_preferenceKey = preferenceKey;

            //add label
            d_label = new guiLabel( nameText );

            //add path
            d_locationTF = new guiTextField();
            // Stops typed edits. Without this, a path could be saved without passing through the
            // file chooser or version detection.
            d_locationTF.setEditable( false );
            d_locationTF.setColumns( 35 );

            //add file button
            d_locationBtn = new JButton( OPEN_ICON );
            // Browse first, then re-detect. Detection reads the text field, so it must run after
            // getFile has stored the chosen path; if the user cancels, detection reruns on the
            // unchanged path.
            d_locationBtn.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( final ActionEvent ae )
                {
                    getFile( pnl );

                    if( detectFDSComp )
                    {
                        detectFDSVersion( d_locationTF.getText() );
                    }
                }
            } );

            //detect compability
            if( detectFDSComp )
            {
                // The label is first filled with the design-version text only to measure how wide
                // such a version string needs to be.
                d_versionLbl = new guiLabel( Version.FDS_DESIGN.toString() );
                final Dimension dim = d_versionLbl.getPreferredSize();
                // Widens the measured preferred width by 10 percent with integer arithmetic; a
                // measured width of 205 becomes 1100 * 205 / 1000 = 225. This leaves room for
                // version text slightly longer than the sample.
                d_versionLbl.setPreferredSize(
                    new Dimension( 1100 * dim.width / 1000, dim.height ) );
                d_versionLbl.setToolTipText(
                    d_versionLbl.getText() );
                // Cleared after sizing, so the column keeps its width but shows nothing until
                // detection sets a result.
                d_versionLbl.setText( "" );
            } //if: want to detect FDS
            else
            {
                // The final field must be assigned on every path, so the no-detection case assigns
                // null explicitly.
                d_versionLbl = null;
            }
        } //ExeFileChooserPanel()


        /**
         * Detects the compability of the FDS version from the given path
         *
         * @param path
         *            Path to the version
         */
        private void detectFDSVersion( final String path )
        {
            // Only panels built with detection enabled do any work. For the others, load and the
            // browse button call this harmlessly.
            if( d_versionLbl != null )
            {
                // Detection can take noticeable time, so the wait cursor is shown on the parent
                // panel for its duration.
                d_parent.beginWaitCursor();

                final File file = new File( path );
                FDSVersion version;
                try
                {
                    // On success, both the label and its tooltip show the detected version, so the
                    // full text is still readable if the widened label clips it.
                    version = FDSVersion.detectCompability(
                        file, 1000 );
                    d_versionLbl.setText( version.toString() );
                    d_versionLbl.setToolTipText(
                        d_versionLbl.getText() );
                }
                catch( final IOException e )
                {
                    // On an I/O failure the label shows a placeholder, and the tooltip carries the
                    // exception type and message, for example a FileNotFoundException with its
                    // message.
                    d_versionLbl.setText( Intl.intl("Version: ?") );
                    d_versionLbl.setToolTipText( e.getClass().getSimpleName()
                        + ": " + e.getLocalizedMessage() );
                }

                // Restores the normal cursor after either outcome of the try block.
                d_parent.endWaitCursor();
            } //if: has label
        } //detectFDSVersion()


        /**
         * Adds this panel to the given GridBagHelper
         */
        public void addToPanel( final GridBagHelper helper )
        {
            // Puts the label, path field, browse button and optional version label on one row; the
            // 1.0 is the weight given to the path field.
            helper.addIdentRow( d_label, d_locationTF, 1.0, d_locationBtn,
                d_versionLbl );
        } //addToPanel()


        /**
         * Loads the data into this panel
         */
        public void load( final EltaBex eltaBex )
        {
            //get the data from prefs and put it into the text field.
            String executableLoc = PyroPrefs.getFDSLoc( d_preferenceKey, true );
            // A missing stored location becomes an empty field rather than the text null, and
            // detection then runs on that empty path.
            if( executableLoc == null )
            {
                executableLoc = "";
            }
            // The text field is filled before detection because detectFDSVersion takes its path
            // from the same value.
            d_locationTF.setText( executableLoc );
            // Re-detects on every load, so reopening the dialog refreshes the version shown for
            // the stored executable.
            this.detectFDSVersion( executableLoc );
        } //load()


        /**
         * Saves the data in this panel
         */
        public void save( final EltaBex eltaBex )
        {
            // Saves whatever the field holds, including an empty string if no executable was ever
            // chosen.
            final String fileName = d_locationTF.getText();

            //save the value into the preferences
            PyroPrefs.setFDSLoc( d_preferenceKey, fileName );
            // Notifies the mediator straight away. When called from the dialog's saveData, updates
            // are paused, so this event is held back until resumeUpdates.
            EltaBex.getApp().getMediator().changedEvt( PyroMod.EVT_PREFS_CHANGED );
        } //save()


        /**
         * Browse button function. Retrieves an existing file via the EltaBex
         * file chooser.
         *
         * @param parent
         *            guiPanel which invoked this method
         */
        public void getFile( final guiPanel parent )
        {
            // The chooser starts at the current path and offers only files matching the exe filter
            // with a localized description.
            final File file = EltaBex.getFilenames().getOpenFile( parent,
                new File( d_locationTF.getText() ),
                new String[] { "exe", Intl.intl("Executable Files") } );
            // A null result means the user cancelled, and the existing path is kept.
            if( file == null )
            {
                return;
            }

            // Stores the absolute path, so a relative selection cannot later resolve against a
            // different working directory.
            d_locationTF.setText( file.getAbsolutePath() );
        } //getFile()

    } //end class ExeFileChooserPanel


    /**
     * Holds six boolean result-output preferences, each mapped one-to-one to a PyroPrefs key in
     * loadData and saveData.
     */
    private static class ResultsPanel extends PrefsPanel
    {
        private static final long serialVersionUID = 3807312583474227091L;

        private final guiCheckBox d_showInCad;
        private final guiCheckBox d_showMesh;
        private final guiCheckBox d_writePyroGeom;
        private final guiCheckBox d_writeGE1;
        private final guiCheckBox d_writeIni;
        private final guiCheckBox d_writeViews;

        public ResultsPanel()
        {
            super( new GridBagLayout() );
            final TitleSeparator titleInit =
                new TitleSeparator( Intl.intl("Initialization") );
            // The layout order below differs from the field order: mesh bounds sit under
            // Initialization, while the other boxes are grouped by which viewer uses the files.
            d_showInCad =
                new guiCheckBox( Intl.intl("Show GE1 file by default") );
            d_showInCad.setToolTipText(
                Intl.intl("Shows the GE1 file immediately when Smokeview is launched") );
            d_showMesh = new guiCheckBox(
             	Intl.intl("Include mesh boundaries in CAD files") );
            d_showMesh.setToolTipText(
                Intl.intl("Whether to include the mesh boundaries in exported CAD files (GE1, PyroGeom)") );

            d_writePyroGeom =
                new guiCheckBox( Intl.intl("Output PyroGeom file") );
            // The html prefix turns on Swing's HTML rendering for the tooltip, which the INI
            // tooltip relies on for its line break.
            d_writePyroGeom.setToolTipText( "<html>"
                + Intl.intl("Outputs a CAD data file for the EltaBex 3D Results") );
            d_writeGE1 = new guiCheckBox( Intl.intl("Output GE1 file") );
            d_writeGE1.setToolTipText( "<html>"
                + Intl.intl("Outputs a CAD data file for Smokeview (also viewable in the " +
                "EltaBex 3D Results)." ) );
            d_writeIni = new guiCheckBox( Intl.intl("Output INI file") );
            d_writeIni.setToolTipText( "<html>"
                + Intl.intl("Writes the Smokeview INI file" +
                " (NOTE: view information is only<br>included if the Views file" +
                " is turned off)." ) );
            d_writeViews =
                new guiCheckBox( Intl.intl("Output Views file") );
            d_writeViews.setToolTipText( Intl.intl(
                "Writes the Views file for EltaBex 3D Results, containing view information." ) );

            //linking
            guiUtil.link( d_writeGE1, d_showInCad );

            //layout
            final GridBagHelper helper = new GridBagHelper( this );
            // Each title separator spans the full row, and indent and unindent bracket the rows
            // that belong to that title.
            helper.addFilledRow( titleInit );
            helper.addIdentRow( d_showMesh );

            final TitleSeparator titleView =
                new TitleSeparator( Intl.intl("EltaBex 3D Results Files") );
            helper.addFilledRow( titleView );

            helper.indent();
            helper.addRow( d_writeViews );
            helper.addRow( d_writePyroGeom );
            helper.unindent();

            final TitleSeparator titleSV =
                new TitleSeparator( Intl.intl("Smokeview Files") );
            helper.addFilledRow( titleSV );

            helper.indent();
            helper.addRow( d_writeIni );
            helper.addRow( d_writeGE1 );
            helper.addIdentRow( d_showInCad );
            helper.unindent();

            // Called last, after every row has been added to the helper.
            helper.finalizeRows();
        } //ResultsPanel()



        @Override
        public void loadData()
        {
            // Each box takes its stored boolean directly; there is no cross-box logic on load
            // beyond the link set up in the constructor.
            d_showInCad.setSelected(
                PyroPrefs.getBoolean( PyroPrefs.RESULTS_DISPLAYGE1 ) );
            d_showMesh.setSelected(
                PyroPrefs.getBoolean( PyroPrefs.RESULTS_MESHBOUNDS ) );
            d_writePyroGeom.setSelected(
                PyroPrefs.getBoolean( PyroPrefs.RESULTS_WRITEPYROGEOM ) );
            d_writeGE1.setSelected(
                PyroPrefs.getBoolean( PyroPrefs.RESULTS_WRITEGE1 ) );
            d_writeIni.setSelected(
                PyroPrefs.getBoolean( PyroPrefs.RESULTS_WRITESMVINI ) );
            d_writeViews.setSelected(
                PyroPrefs.getBoolean( PyroPrefs.RESULTS_WRITEVIEWS ) );
        } //loadData()


        @Override
        public void saveData()
        {
            // Writes all six values back, including unchanged ones, and each is flagged as
            // non-default by setPref.
            setPref( PyroPrefs.RESULTS_DISPLAYGE1, d_showInCad.isSelected() );
            setPref( PyroPrefs.RESULTS_MESHBOUNDS, d_showMesh.isSelected() );
            setPref( PyroPrefs.RESULTS_WRITEPYROGEOM,
                d_writePyroGeom.isSelected() );
            setPref( PyroPrefs.RESULTS_WRITEGE1, d_writeGE1.isSelected() );
            setPref( PyroPrefs.RESULTS_WRITESMVINI, d_writeIni.isSelected() );
            setPref( PyroPrefs.RESULTS_WRITEVIEWS, d_writeViews.isSelected() );
        } //saveData()

    } //end class ResultsPanel


    /**
     * Groups the FDS and Smokeview executable paths, the run-time options and the FDS
     * compatibility version used by the application.
     */
    private static class FDSPanel extends PrefsPanel
    {

        private static final long serialVersionUID = 2220889344058346621L;

        /**
         * Offers the versions from FDSVersion.getSupported; the selection is read from and written
         * to the application object, not through setPref.
         */
        private final guiComboBox<FDSVersion> d_fdsCompCB;

        /**
         * The Smokeview chooser has no version detection; only the FDS chooser gets a version
         * label.
         */
        private final ExeFileChooserPanel d_svExe;
        private final ExeFileChooserPanel d_fdsExe;

        private final guiCheckBox d_autosaveFileOnRun;
        private final guiCheckBox d_runSV;

        public FDSPanel()
        {
            super( new GridBagLayout() );
            // The compatibility label is created even when the combo box is never shown, so the
            // row can be added conditionally.
            final guiLabel lblCompability = new guiLabel( "FDS Compability:" );
            d_fdsCompCB =
                new guiComboBox<FDSVersion>( FDSVersion.getSupported() );

            // The 64-bit check only changes the section title, appending an x64 marker.
            final boolean is64Bit = EltaBex.is64Bit();

            final TitleSeparator titleExe1 = new TitleSeparator(
                Intl.intl("Executable Locations") + ( is64Bit ? " (x64)" : "" ) );
            final TitleSeparator titleExe2 =
                new TitleSeparator( Intl.intl("Execution") );

            d_autosaveFileOnRun = new guiCheckBox(
                Intl.intl("Auto-save EltaBex model before running FDS"), false );

            d_runSV =
                new guiCheckBox( Intl.intl("Run Results when FDS simulation completes"), true );

            final guiLabel lblVersionInfo =
                new guiLabel( String.format(
                    Intl.intl("NOTE: EltaBex is designed to work with FDS %s and later."),
                    Version.FDS_DESIGN ) );
            lblVersionInfo.setFont( lblVersionInfo.getFont().deriveFont( Font.BOLD ) );

            final GridBagHelper helper = new GridBagHelper( this );
            helper.addFilledRow( titleExe1 );

            // The Smokeview chooser is created first, but rows appear in addToPanel order, so FDS
            // is listed above Smokeview. The two keys, location and sv.location, keep the stored
            // paths separate.
            d_svExe = new ExeFileChooserPanel( this, "sv.location",
                Intl.intl("Smokeview:") );
            //create panels that setup the dialog for the executables
            d_fdsExe = new ExeFileChooserPanel( this, "location", Intl.intl("FDS:"), true );
            // The choosers need the GridBagHelper, which is why they are built after the helper
            // and the first title row.
            d_fdsExe.addToPanel( helper );
            d_svExe.addToPanel( helper );

            helper.addIdentRow( lblVersionInfo, GridBagHelper.REMAINING );

            helper.addFilledRow( titleExe2 );

            helper.addIdentRow( d_autosaveFileOnRun, 0 );
            // The compatibility choice is hidden when only one version is supported, since there
            // is nothing to choose. It is still loaded and saved either way.
            if( d_fdsCompCB.getModel().getSize() > 1 )
            {
                helper.addIdentRow( lblCompability, d_fdsCompCB );
            }
            helper.addIdentRow( d_runSV, 0 );

            helper.finalizeRows();
        } //FDSPanel()


        @Override
        public void loadData()
        {
            final EltaBex app = EltaBex.getApp();

            // Selects the application's current compatibility version; the value must be one of
            // the combo items to show as selected.
            d_fdsCompCB.setSelectedItem( app.getFDSCompability() );
            // Each chooser loads its own stored path, and the FDS chooser also runs version
            // detection here.
            d_fdsExe.load( app );
            d_svExe.load( app );
            d_autosaveFileOnRun.setSelected(
                PyroPrefs.getBoolean( PyroPrefs.AUTOSAVE_ON_RUN_FDS ) );
            final boolean runSV = PyroPrefs.getBoolean( PyroPrefs.PREF_RUNSV );
            d_runSV.setSelected( runSV );
        } //loadData()


        @Override
        public void saveData()
        {
            final EltaBex app = EltaBex.getApp();

            // The cast is needed because getSelectedItem returns Object; the value comes straight
            // from the supported-version list.
            app.setFDSCompability( (FDSVersion)d_fdsCompCB.getSelectedItem() );
            // Each chooser also fires a preferences-changed event on the mediator, in addition to
            // writing its path.
            d_fdsExe.save( app );
            d_svExe.save( app );

            setPref( PyroPrefs.AUTOSAVE_ON_RUN_FDS,
                d_autosaveFileOnRun.isSelected() );
            setPref( PyroPrefs.PREF_RUNSV, d_runSV.isSelected() );
        } //saveData()

    } //end class FDSPanel


    /**
     * Holds the record view's font size and its syntax-highlighting switch.
     */
    private static class RecordViewPanel extends  PrefsPanel
    {

        private static final long serialVersionUID = -6926992930099772676L;
        /**
         * Raw combo box type whose items are the size strings below; because it is editable, the
         * user can also type sizes that are not listed.
         */
        private guiComboBox d_fontSizeCombo;
        private guiCheckBox d_enableSyntaxHi;

        public RecordViewPanel()
        {
            super( new GridBagLayout() );
            final GridBagHelper gbh = new GridBagHelper( this );

            final guiLabel fontSizeLbl = new guiLabel( Intl.intl("Font Size:") );
            final String[] fontSizeOptions =
                { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22",
                    "24", "26", "28", "36" };
            // Subclassed inline so validation can reject typed entries that are not usable font
            // sizes.
            d_fontSizeCombo = new guiComboBox( Arrays.asList(fontSizeOptions) )
            {

                private static final long serialVersionUID =
                    -3857544167298911010L;

                /**
                 *
                 * {@inheritDoc}
                 */
                @Override
                public boolean validateData( final boolean warn, final boolean changesMade )
                {
                    // The base result is ignored; the outcome depends only on the font-size check
                    // below.
                    super.validateData( warn, changesMade );

                    // Concatenating with an empty string turns the selected item into text, and a
                    // null selection becomes the text null, which fails to parse. Examples: 12
                    // passes, 0.5 is rejected by the bound check, and abc fails in parseFloat.
                    try
                    {
                        //check lower bound of the entered font size

                        final float fontSize = Float.parseFloat(
                            this.getSelectedItem() + "" );

                        // Only the lower bound is enforced; any value of 1 or more, such as 100,
                        // is accepted.
                        if( fontSize < 1 )
                        {
                            throw new Exception( "Invalid font size." );
                        }
                    }
                    catch( final Exception e )
                    {
                        // Any failure, parse or bound, is logged. The message box and focus
                        // request happen only when the caller asks for a warning.
                        e.printStackTrace();
                        if( warn )
                        {
                            showMessageBox(
                                String.format( Intl.intl("Invalid font size." ) ) );
                            requestFocusHack();
                        }
                        // Returning false tells the caller the field holds invalid data.
                        return false;
                    }
                    return true;

                } //validateData()
            };

            // Editable so users can type sizes that are not in the preset list; validateData
            // checks those typed values.
            d_fontSizeCombo.setEditable( true );
            gbh.addRow( fontSizeLbl, 2,
                d_fontSizeCombo );

            d_enableSyntaxHi =
                new guiCheckBox( Intl.intl("Enable Syntax Highlighting") );
            gbh.addRow( d_enableSyntaxHi, 3 );

            gbh.finalizeRows();

        } //RecordViewPanel()


        @Override
        public void loadData()
        {
            final float fontSize =
                PyroPrefs.getFloat( PyroPrefs.RECORD_VIEW_FONTSIZE );
            // Sets the stored float as the selected item of the editable combo box.
            d_fontSizeCombo.setSelectedItem( fontSize );

            final boolean enabled =
                PyroPrefs.getBoolean( PyroPrefs.SYNTAX_HIGHLIGHT_ENABLE );
            d_enableSyntaxHi.setSelected( enabled );
        } //loadData()


        @Override
        public void saveData()
        {
            // Parses the entry with the same string conversion as validateData, so the entry must
            // be numeric; text such as abc would throw a NumberFormatException here.
            setPref( PyroPrefs.RECORD_VIEW_FONTSIZE,
                Float.parseFloat( d_fontSizeCombo.getSelectedItem() + "" ) );

            setPref( PyroPrefs.SYNTAX_HIGHLIGHT_ENABLE,
                d_enableSyntaxHi.isSelected() );

        } //saveData()

    } //end class RecordViewPanel


    /**
     * Holds general application options: FDS number formatting, recent-file count, autosave,
     * backups, record preview and the splash screen.
     */
    private static class EltaBexPanel extends PrefsPanel
    {
        private static final long serialVersionUID = 2460256735511807191L;

        private final guiCheckBox d_easyReadFormatBox;
        /**
         * Precision used only when easy-read formatting is on; the link below enables it together
         * with its label.
         */
        private final ValueField<Integer> d_easyReadPrecision;

        /**
         * Bounded by IntVR.between to the range 1 to 30. The value goes to the recent-files menu,
         * not to PyroPrefs.
         */
        private final ValueField<Integer> d_numMRUFiles;

        private final guiCheckBox d_autosave;

        /**
         * Defaults to 10 minutes and is bounded below by zero minutes; the value carries its unit
         * into setPref.
         */
        private final ValueField<UnitDouble> d_autosaveInterval;

        private final guiCheckBox d_createBackupOnOpen;

        private final guiCheckBox d_recordPreview;

        private final guiCheckBox d_showSplash;

        public EltaBexPanel()
        {
            super( new GridBagLayout() );
            final TitleSeparator titleFDSFormat =
                new TitleSeparator( Intl.intl("FDS File Format") );
            d_easyReadFormatBox =
                new guiCheckBox( Intl.intl("Format FDS file for easy reading") );

            // Lower bound of 2 set through IntVR.above.
            d_easyReadPrecision =
                ValueFields.intFld( IntVR.above( 2, true ) );
            final guiLabel precisionLbl = new guiLabel( Intl.intl("Max precision:") );
            // Ties the precision field and its label to the easy-read checkbox, so they follow its
            // state.
            LinkStatus.link( d_easyReadFormatBox, d_easyReadPrecision,
                precisionLbl );

            final TitleSeparator titleOpts =
                new TitleSeparator( Intl.intl("Options") );
            d_numMRUFiles =
                ValueFields.intFld( IntVR.between( 1, 30, true, true ) );
            d_autosave = new guiCheckBox( Intl.intl("Autosave:") );

            // The UnitDouble default shows until loadData replaces it with the stored interval.
            d_autosaveInterval = ValueFields.udFld( new UnitDouble( 10, NonSI.MINUTE ),
                UnitDoubleVR.above( new UnitDouble( 0, NonSI.MINUTE ), false ),
                UnitSystem.getSource( 2 ) );
            // The interval field follows the autosave checkbox in the same way as the precision
            // field.
            LinkStatus.link( d_autosave, d_autosaveInterval );
            d_createBackupOnOpen =
                new guiCheckBox( Intl.intl("Create Backup on Open") );
            d_recordPreview =
                new guiCheckBox( Intl.intl("Record Preview") );
            d_showSplash =
                new guiCheckBox( Intl.intl("Show Splash Screen on Startup") );

            final GridBagHelper helper = new GridBagHelper( this );
            helper.addFilledRow( titleFDSFormat );
            helper.addIdentRow( d_easyReadFormatBox, 0 );
            helper.indent();
            helper.addIdentRow( precisionLbl, d_easyReadPrecision );
            helper.unindent();

            helper.addFilledRow( titleOpts );

            helper.addIdentRow( new guiLabel( Intl.intl("Number of Recent Files:") ),
                d_numMRUFiles );
            helper.addIdentRow( d_autosave, d_autosaveInterval );
            helper.addIdentRow( d_createBackupOnOpen, 0 );
            helper.addIdentRow( d_recordPreview, 0 );
            helper.addIdentRow( d_showSplash, 0 );
            helper.finalizeRows();
        } //EltaBexPanel()


        @Override
        public void loadData()
        {
            final EltaBex app = EltaBex.getApp();
            final FDSRenderProps props = app.getFDSRenderProps();
            final FDSRenderProps.IDecimalFormatter formatter = props.getDecimalFormatter();
            // The easy-read box reflects the formatter actually in use by the FDS render
            // properties, not a separate stored flag.
            d_easyReadFormatBox.setSelected(
                formatter instanceof FDSRenderProps.GeneralFormatter );
            //load into ui
            if( formatter instanceof FDSRenderProps.GeneralFormatter )
            {
                // With a general formatter active, the field shows that formatter's precision, so
                // it matches the current output.
                d_easyReadPrecision
                    .setValue( ( (FDSRenderProps.GeneralFormatter)formatter ).precision );
            } //if: general format
            else
            {
                // Otherwise the field falls back to the stored general-format precision, so it
                // holds a sensible value if the user turns easy-read on.
                d_easyReadPrecision.setValue(
                    PyroPrefs.getInt( PyroPrefs.FDSFormatGenPrecision ) );
            }

            // Read from the live menu, the same place saveData writes it to.
            d_numMRUFiles.setValue(
                app.getMRUMenu().getNumMenuItems() );

            d_autosave.setSelected(
                PyroPrefs.getBoolean( PyroPrefs.PREF_USEAUTOSAVE ) );
            d_autosaveInterval.setValue(
                PyroPrefs.getUnitDouble( PyroPrefs.PREF_AUTOSAVE_INTERVAL ) );
            d_createBackupOnOpen.setSelected( PyroPrefs.getBoolean(
                PyroPrefs.PREF_CREATE_BACKUP_ON_OPEN ) );
            d_recordPreview.setSelected(
                PyroPrefs.getBoolean( PyroPrefs.PREF_RECORD_PREVIEW ) );
            d_showSplash.setSelected( app.getPrefs()
                .getBoolean( Application.PROP_SHOWSPLASH ) );
        } //loadData()


        @Override
        public void saveData()
        {
            final EltaBex app = EltaBex.getApp();
            final FDSRenderProps props = app.getFDSRenderProps();
            final FDSRenderProps.IDecimalFormatter formatter;
            // A checked box installs a new general formatter with the chosen precision; an
            // unchecked box switches to scientific formatting. Either way the render properties
            // always receive a fresh formatter.
            if( d_easyReadFormatBox.isSelected() )
            {
                formatter = new FDSRenderProps.GeneralFormatter(
                    d_easyReadPrecision.getValue() );
            }
            else
            {
                formatter = new FDSRenderProps.ScientificFormatter();

            }
            // Takes effect on the render properties immediately; the formatter is not written
            // through setPref here.
            props.setDecimalFormatter( formatter );

            // Writes the validated count straight to the menu, keeping load and save symmetric.
            app.getMRUMenu().setNumMenuItems( d_numMRUFiles.getValue() );

            setPref( PyroPrefs.PREF_USEAUTOSAVE, d_autosave.isSelected() );
            // The interval is passed as a UnitDouble; the matching setPref overload is chosen by
            // the property's declared type.
            setPref( PyroPrefs.PREF_AUTOSAVE_INTERVAL,
                d_autosaveInterval.getValue() );
            setPref( PyroPrefs.PREF_CREATE_BACKUP_ON_OPEN,
                d_createBackupOnOpen.isSelected() );
            setPref(
                PyroPrefs.PREF_RECORD_PREVIEW, d_recordPreview.isSelected() );
            // Written through setPref, though loadData reads it from the application's own
            // preference set rather than PyroPrefs.
            setPref(
                Application.PROP_SHOWSPLASH, d_showSplash.isSelected() );
        } //saveData()
    } //end class EltaBexPanel


    /**
     * Holds the hardware rendering switches and can reload them from render presets as well as
     * from the stored preferences.
     */
    private static class DisplayPanel extends PrefsPanel
    {

        private static final long serialVersionUID = -1830210112889756964L;

        /**
         * Initialised at declaration, so it already exists when the constructor sets its tooltip
         * and adds the listener.
         */
        private final guiCheckBox d_useFastColorRedraws =
            new guiCheckBox( Intl.intl("Hardware accelerated cursor"), false );

        /**
         * Depends on the fast color option: it is linked to that box and cleared when that box is
         * cleared.
         */
        private final guiCheckBox d_useFastDepthRedraws;

        private final guiCheckBox d_useVertexBuffers;

        /**
         * Holds true for hardware shaders and false for the compatibility renderer, as paired in
         * the newCombo call below.
         */
        private final guiComboBox< Boolean > d_sceneGeomRender;


        public DisplayPanel( final Supplier<IPropertySet> appPropsSupplier,
            final Supplier<IPropertySet> userPropsSupplier,
            final Supplier<IRenderSurface.OpenGLInfo> glInfoSupplier )
        {
            super( new GridBagLayout() );

            d_useFastColorRedraws.setToolTipText(
                Intl.intl("Accelerates drawing and editing objects in complex models.") );

            d_useFastDepthRedraws = new guiCheckBox(
                Intl.intl("Hardware accelerated 3D editing (only available on some hardware)"), false );

            d_useVertexBuffers =
                new guiCheckBox( Intl.intl("Hardware accelerated vertex buffers") );
            d_useVertexBuffers.setToolTipText(
                Intl.intl("Can greatly improve performance in the 3D and 2D Views") );

            // Arguments come in value-then-label pairs: true is shown as Use Hardware Shaders and
            // false as Use Compatibility Renderer.
            d_sceneGeomRender =
                guiUtil.newCombo( true, Intl.intl("Use Hardware Shaders"),
                    false, Intl.intl("Use Compatibility Renderer") );
            final guiLabel lblGeomRender =
                new guiLabel( Intl.intl("Scene Geometry:") );
            lblGeomRender.setToolTipText( "<html>"
                + Intl.intl("Determines how scene geometry is rendered.<br>" +
                    "<b>Use Hardware Shaders</b>: Improves shading quality and may improve rendering " +
                    "performance with some GPUs.<br>" +
                    "<b>Use Compatibility Renderer</b>: For use on older GPUs." ) );

            //linking
            LinkStatus.link( d_useFastColorRedraws, d_useFastDepthRedraws );
            // Besides the link, clearing the fast color option also clears the fast depth option,
            // so the pair is never saved as color off with depth on after this click. For example,
            // with both on, unchecking color leaves both off.
            d_useFastColorRedraws.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( final ActionEvent ae )
                {
                    // Only the unchecking direction is handled; checking color leaves the depth
                    // box as it was.
                    if( !d_useFastColorRedraws.isSelected() )
                    {
                        d_useFastDepthRedraws.setSelected( false );
                    }
                }
            } );

            //reloads the UI from the properties of a chosen renderer preset
            final Consumer<IPropertySet> loadConsumer =
                ( set ) -> loadData( set, true );
            // Preset buttons pass the chosen property set to loadConsumer, which fills the
            // controls with useDefaults set to true.
            final GridBagHelper helper = new GridBagHelper( this );

            helper.addTitle( Intl.intl("GPU Information") );

            // The GPU information panel takes the supplier, so the OpenGL query runs inside that
            // panel rather than here.
            helper.addIdentRow( new GPUInfoPnl( glInfoSupplier, true ),
                1.0, 0 );

            helper.addSeparator();

            //add preset buttons
            helper.addRow(
                guiUtil.getRenderPrefsBtns( appPropsSupplier, userPropsSupplier, loadConsumer ),
                1.0, 0, GridBagHelper.Anchor.CENTER );

            // The four controls below map one-to-one to the four keys used in loadData and
            // saveData.
            helper.addIdentRow( d_useFastColorRedraws, 0 );
            helper.addIdentRow( d_useFastDepthRedraws, 0 );
            helper.addIdentRow( d_useVertexBuffers, 0 );
            helper.addIdentRow( lblGeomRender, d_sceneGeomRender );
            helper.finalizeRows();
        } //DisplayPanel()


        /**
         * {@inheritDoc}
         */
        @Override
        public void loadData()
        {
            // Normal loading reads the live preference instance without defaults, unlike preset
            // loading, which passes true.
            loadData( PyroPrefs.instance(), false );
        } //loadData()


        /**
         * Loads the prefs from the given set of properties
         *
         * @param props set of data to load
         * @param useDefaults True to used default prefs, otherwise false
         */
        private void loadData( final IPropertySet props, final boolean useDefaults )
        {
            //load these values into the UI
            guiUtil.loadPref( props, useDefaults, d_useFastColorRedraws,
                PyroPrefs.PREF_DRAWCOLORBUFFER );
            // All four controls load from the same property set with the same useDefaults flag, so
            // one call to this method applies a whole preset consistently.
            guiUtil.loadPref( props, useDefaults, d_useFastDepthRedraws,
                PyroPrefs.PREF_DRAWDEPTHBUFFER );
            guiUtil.loadPref( props, useDefaults, d_useVertexBuffers,
                PyroPrefs.PREF_USEVERTEXBUFFERS );
            guiUtil.loadPref( props, useDefaults, d_sceneGeomRender,
                PyroPrefs.PREF_SCENESHADERS );
        } //loadData()


        /**
         *
         * {@inheritDoc}
         */
        @Override
        public void saveData()
        {
            //store the values from the UI
            setPref( PyroPrefs.PREF_DRAWCOLORBUFFER,
                d_useFastColorRedraws.isSelected() );
            setPref( PyroPrefs.PREF_DRAWDEPTHBUFFER,
                d_useFastDepthRedraws.isSelected() );
            setPref( PyroPrefs.PREF_USEVERTEXBUFFERS,
                d_useVertexBuffers.isSelected() );
            // Stores the selected Boolean from the renderer combo box, true for hardware shaders
            // and false for the compatibility renderer.
            setPref( PyroPrefs.PREF_SCENESHADERS,
                d_sceneGeomRender.getSelectedItem() );
        } //saveData()

    } //end class DisplayPanel


    //end base tab panels


    public static enum Tabs
    {
        /**
         * Each label is localized once, when the enum class is initialised, and is then used as
         * the tab title.
         */
        ELTABEX( Intl.intl("EltaBex") ),
        RECORDVIEW( Intl.intl("Record View") ),
        FDS( Intl.intl("FDS") ),
        RESULTS( Intl.intl("Results") ),
        RENDERING( Intl.intl("Rendering") );

        /**
         * Used as the tab title in the dialog's tabbed pane.
         */
        public final String desc;


        private Tabs( final String desc )
        {
            this.desc = desc;
        } //Tabs()

    } //end enum Tabs


    /**
     * Base contract for every tab: loadData fills the controls from the stored preferences and
     * saveData writes them back. The dialog calls both for every panel in its map.
     */
    private static abstract class PrefsPanel extends guiPanel
    {

        private static final long serialVersionUID = 1906931603730818333L;


        /**
         * Passes the layout to guiPanel; each tab panel passes a GridBagLayout to match its
         * GridBagHelper.
         */
        public PrefsPanel( final LayoutManager layout )
        {
            super( layout );
        } //PrefsPanel()


        /**
         * Saves the data in this panel
         */
        public abstract void saveData();

        /**
         * Loads the data into this panel
         */
        public abstract void loadData();

    } //end abstract class PrefsPanel

} //end PreferencesDialog
