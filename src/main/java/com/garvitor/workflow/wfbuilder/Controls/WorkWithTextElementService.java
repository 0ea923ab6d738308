/*
 * Strips the characters <, >, & and " from a Swing text document, one occurrence of each per pass,
 * rereading the whole text before each removal until none remain.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class WorkWithTextElementService
{
  public WorkWithTextElementService()
  {
  }

  //remove symbols that are not allowed in XML
  public static void removeSpecialSymbols(Document doc){
    // Each pass removes at most one of each character; for example, a<&"b loses <, & and " in the
    // first pass, becoming ab.
    boolean is_AnySpecialSimbols = true;
    while (is_AnySpecialSimbols){
      
      if (getIndexOf(doc, '<') != -1){
        try{
          doc.remove(getIndexOf(doc, '<'), 1);
        }catch (BadLocationException e){
          e.printStackTrace();
        }
      }
      if (getIndexOf(doc, '>') != -1){
        try{
          doc.remove(getIndexOf(doc, '>'), 1);
        }catch (BadLocationException e){
          e.printStackTrace();
        }
      }
      if (getIndexOf(doc, '&') != -1){
        try{
          doc.remove(getIndexOf(doc, '&'), 1);
        }catch (BadLocationException e){
          e.printStackTrace();
        }
      }
      if (getIndexOf(doc, '"') != -1){
        try{
          doc.remove(getIndexOf(doc, '"'), 1);
        }catch (BadLocationException e){
          e.printStackTrace();
        }
      } else if (getIndexOf(doc, '<') == -1 && getIndexOf(doc, '>') == -1 && getIndexOf(doc, '&') == -1)
        is_AnySpecialSimbols = false;
    } //while
  }  
  
  /**
   * Returns -1 both when the character is absent and when the text cannot be read.
   */
  private static int getIndexOf(Document doc,char symbol){
    String text = null; 
    try{
      text = doc.getText(0, doc.getLength());
    }catch (BadLocationException e){
      return -1;
    }
    return text.indexOf(symbol);
  }    
}
