package com.garvitor.workflow.wfbuilder.Controls.utils;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps a document at no more than maxChars characters; an edit that would pass it is refused
 * with a beep.
 */
public class DocumentSizeFilter extends DocumentFilter
{
    private int maxChars;

    public DocumentSizeFilter(int maxChars)
    {
        this.maxChars = maxChars;
    }

    public void insertString(FilterBypass fb, int offset, String str, AttributeSet attr) throws BadLocationException
    {
        replace(fb, offset, 0, str, attr);
    }

    public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attrs) throws BadLocationException
    {
        int added = (str == null) ? 0 : str.length();
        if (fb.getDocument().getLength() - length + added <= maxChars)
            super.replace(fb, offset, length, str, attrs);
        else
            Toolkit.getDefaultToolkit().beep();
    }
}
