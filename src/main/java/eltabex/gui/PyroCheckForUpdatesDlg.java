/*
 * Builds the update-check dialog. init creates the version panel from a URL version source, the
 * license manager instance and a fixed version string, and copies the check-on-start flag into the
 * inherited check box. It then lays out a splash icon beside that panel and rebuilds the bottom
 * row so the check box sits to the left of the dialog buttons. The layout depends on the
 * superclass's d_updates and d_checkOnStartCB fields and on its dialog and button panels.
 */
package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.Box;

import eltabex.Intl;
import eltabex.EltaBexLM;

import thunderheadeng.gui.GridBagUtil;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.util.VersionUtil;

public class PyroCheckForUpdatesDlg extends VersionUtil.ACheckForUpdatesDlg {

    private static final long serialVersionUID = 7623903220813997016L;

    public PyroCheckForUpdatesDlg(Window parent, boolean checkOnStart) {
        super(parent, Intl.intl("Check For Updates"), checkOnStart);
    }

    protected void init(boolean checkOnStart) {
        // The update source reads version data for the product name "EltaBex" from this address;
        // the panel compares it against the version string passed below.
        final VersionUtil.URLVersionSource source = new VersionUtil.URLVersionSource("http://updates.example/version.json", "EltaBex");
        // d_updates must be assigned here, before the layout code below adds it to the pane.
        d_updates = VersionUtil.buildPanel(EltaBexLM.getInstance(), "2018.2.0730", source);
        d_checkOnStartCB.setSelected(checkOnStart);

        // layout

        final guiPanel layoutPane = getDialogPane();
        layoutPane.setLayout(new GridBagLayout());

        final guiLabel iconLabel = new guiLabel(PyroGuiUtil.loadEltaBexIcon("PyroSplash2.jpg"));
        GridBagUtil.add(layoutPane, iconLabel, 0, 0, 1, 1, 0, 0, 0, 18, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST);
        GridBagUtil.add(layoutPane, d_updates, 1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 0.0, 0.0, GridBagConstraints.NORTHWEST);
        GridBagUtil.addGlue(layoutPane);

        // The inherited button panel is taken out of the content pane so that it can be re-added
        // inside the new bottom row.
        getContentPane().remove(getButtonPanel());
        final guiPanel buttonPane = new guiPanel(new GridBagLayout());
        GridBagUtil.add(buttonPane, d_checkOnStartCB, 0, 0, 1, 1, 6, 12, 0, 12, GridBagConstraints.NONE, 0.0, 0.0);
        // The glue is the only cell with horizontal weight (1.0), so any extra width goes between
        // the check box and the buttons, which pushes the buttons to the right edge.
        GridBagUtil.add(buttonPane, Box.createGlue(), 1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
        GridBagUtil.add(buttonPane, getButtonPanel(), 2, 0, 1, 1, 0, 12, 0, 0, GridBagConstraints.NONE, 0.0, 0.0);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        // Packing last sizes the window to fit the rearranged layout.
        this.pack();
    }

}
