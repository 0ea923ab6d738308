/*
 * Renders boolean table cells as centered check boxes on a white background. It caches one check
 * box per row index in a map that grows as new rows are painted. Each paint call looks up or
 * creates that row's box, sets its tick from the table's current value, and enables it only when
 * the cell is editable. Selection and focus do not change how the cell looks.
 */
package com.garvitor.workflow.wfbuilder.Controls.utils;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class BooleanTableCellRenderer implements TableCellRenderer
{
    /**
     * Null means no tooltip is set on the check boxes.
     */
    private String  toolTip = null;
    // one check box is cached per table row
    private Map mapCheckBoxesByRow = new Hashtable();

    public BooleanTableCellRenderer() {
        this(null);
    }

    public BooleanTableCellRenderer(String toolTip) {
        this.toolTip = toolTip;
    }

    private JCheckBox createCheckBox(String toolTip)
    {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setBackground(Color.white);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        if(toolTip != null)
            checkBox.setToolTipText(toolTip);
        return checkBox;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column)
    {
        Integer intRow = new Integer(row);

        // The map is keyed by view row index only, so every column that uses this renderer in the
        // same row shares one check box.
        JCheckBox checkBox = (JCheckBox)mapCheckBoxesByRow.get(intRow);

        if(checkBox == null)
        {
            checkBox = createCheckBox(toolTip);
            mapCheckBoxesByRow.put(intRow, checkBox);
        }

        // The value is read from the table rather than from the value parameter. It must be a
        // non-null Boolean; otherwise the cast or unboxing throws.
        boolean isShouldBeSelected = ((Boolean)table.getValueAt(row, column)).booleanValue();
        checkBox.setSelected(isShouldBeSelected);

        boolean isCellEditable = table.isCellEditable(row, column);
        checkBox.setEnabled(isCellEditable);
        return checkBox;
    }

    protected void finalize() throws Throwable
    {
        mapCheckBoxesByRow.clear();
        super.finalize();
    }
}
