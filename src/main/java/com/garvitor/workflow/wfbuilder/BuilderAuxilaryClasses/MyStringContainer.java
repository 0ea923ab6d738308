/*
 * Wraps one mutable string in an object so that several holders can share it, and each of them
 * sees a change made through setTextField.
 */
package com.garvitor.workflow.wfbuilder.BuilderAuxilaryClasses;

public class MyStringContainer 
{
    private String str__TextField   =   null;

    public  MyStringContainer(String str__TextField)
    {
        this.str__TextField =   str__TextField; 
    }

    public String getTextField(){   return str__TextField;  };
    
    public synchronized void setTextField(String str__TextField){   this.str__TextField =   str__TextField;  };
    
  
}
