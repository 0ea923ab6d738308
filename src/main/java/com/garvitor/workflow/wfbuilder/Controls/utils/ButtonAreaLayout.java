/*
 * Right-aligned single-row layout that sizes every child to the largest preferred width and height
 * among them. preferredLayoutSize and layoutContainer share getButtonSize and the same width sum,
 * so the computed preferred size matches the row actually laid out. Children are read on each
 * call, so there is no per-component state to track.
 */
package com.garvitor.workflow.wfbuilder.Controls.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the buttons of a dialog out in one row, right aligned, all as large as the largest one.
 */
public class ButtonAreaLayout implements LayoutManager
{
    /**
     * Pixels between neighbouring buttons.
     */
    private static final int GAP = 5;

    /**
     * Components are taken from the parent when laying out, so nothing is recorded here.
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    private Dimension getButtonSize(Container parent)
    {
        Dimension size = new Dimension(0, 0);
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            Dimension pref = parent.getComponent(i).getPreferredSize();
            size.width = Math.max(size.width, pref.width);
            size.height = Math.max(size.height, pref.height);
        }
        return size;
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension button = getButtonSize(parent);
        int n = parent.getComponentCount();
        Insets insets = parent.getInsets();
        // Three buttons whose widest is 70x20, with no insets, give 3 * 70 + 2 * 5 = 220 by 20;
        // with no buttons Math.max keeps the gap term at 0.
        return new Dimension(insets.left + insets.right + n * button.width + Math.max(0, n - 1) * GAP,
                             insets.top + insets.bottom + button.height);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent)
    {
        Dimension button = getButtonSize(parent);
        int n = parent.getComponentCount();
        Insets insets = parent.getInsets();
        // Start so the last button ends at the right inset: width 300, three 70 px buttons gives x
        // = 300 - 210 - 10 = 80, buttons at 80, 155 and 230.
        int x = parent.getWidth() - insets.right - n * button.width - Math.max(0, n - 1) * GAP;
        for (int i = 0; i < n; i++)
        {
            parent.getComponent(i).setBounds(x, insets.top, button.width, button.height);
            x += button.width + GAP;
        }
    }
}
