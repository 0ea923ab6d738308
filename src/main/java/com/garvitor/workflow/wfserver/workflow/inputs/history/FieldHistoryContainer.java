package com.garvitor.workflow.wfserver.workflow.inputs.history;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p>Description: The FieldHistoryContainer is an Enumeration that
 * holds FieldHistoryPhase objects</p>
 */
public class FieldHistoryContainer implements Enumeration {

  private List phases;

  /**
   * Index of the next phase. It never resets. Phases added later are still reached, because the
   * size is read on each check.
   */
  private int phoseCounter = 0;

  /**
   * Creates a FieldHistoryContainer
   */
  public FieldHistoryContainer() {
    this.phases = new ArrayList();
  }

  /**
   * Returns all the phases contained by this object
   * @return List
   */
  public List getPhases(){
    // This is the internal list itself. A non-FieldHistoryPhase added through it makes nextElement
    // throw ClassCastException when it is reached.
    return this.phases;
  }

  /**
   * Adds a FieldHistoryPhase to this container
   * @param phase FieldHistoryPhase
   */
  public void addPhase(FieldHistoryPhase phase){
    this.phases.add(phase);
  }

  /**
   *returns a FieldHistoryPhase object
   * @return FieldHistoryPhase
   * @throws NoSuchElementException indicates that this container has no more elements
   */
  public FieldHistoryPhase getNextPhase(){
    return (FieldHistoryPhase)this.nextElement();
  }

  /**
   *Specifies whether there are more elements within the field history container
   * @return boolean
   */
  public boolean hasMoreElements() {
    return this.phoseCounter <= this.phases.size() - 1;
  }

  /**
   * Pops the next element of the enumeration if there is one
   * @return Object
   */
  public Object nextElement() {
    if (this.hasMoreElements()) {
      this.phoseCounter++;
      return (FieldHistoryPhase)this.phases.get(this.phoseCounter -1);
    } else
      throw new NoSuchElementException();
  }
}
