package com.garvitor.workflow.wfbuilder.Controls.utils;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header showing its own tool tip for each column. Columns without a string use the
 * header's common tool tip.
 */
public class ToolTipHeader extends JTableHeader
{
    private String[] toolTips = new String[0];

    public ToolTipHeader(TableColumnModel model)
    {
        super(model);
    }

    public void setToolTipStrings(String[] toolTips)
    {
        this.toolTips = toolTips;
    }

    public String getToolTipText(MouseEvent e)
    {
        int col = columnAtPoint(e.getPoint());
        if (col < 0)
            return super.getToolTipText(e);
        int modelCol = getColumnModel().getColumn(col).getModelIndex();
        if (modelCol < toolTips.length && toolTips[modelCol] != null)
            return toolTips[modelCol];
        return super.getToolTipText(e);
    }
}
