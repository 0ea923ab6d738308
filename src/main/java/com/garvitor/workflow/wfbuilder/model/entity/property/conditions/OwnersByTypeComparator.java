package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

import java.util.Comparator;

/**
 *  This comparator compares owners by types and label. It especially is
 *  implemented for using it at sorting owners before showing at GUI.
 */
public class OwnersByTypeComparator implements Comparator {

  public OwnersByTypeComparator() {
  }

  /**
   *  Main method that used by system. If first tested owner less then second
   *  tested owner that logic returns a negative number. If owners are equals
   *  then logic returns 0, otherwise a positive number
   *
   *@param  o1  first tested owner
   *@param  o2  second tested owner
   *@return negative, 0, positive
   */
  public int compare(Object o1, Object o2) {

    // Anything other than an AbstractOwner throws ClassCastException.
    AbstractOwner owner1 = (AbstractOwner) o1;
    AbstractOwner owner2 = (AbstractOwner) o2;

    return this.compareOwners(owner1, owner2);
  }

  /**
   *  This method compares two different owners: owners with greater type
   *  first, owners of the same type by label.
   *
   *@param  owner1  first compared owner
   *@param  owner2  second compared owner
   *@return result of method compare
   */
  protected int compareOwners(AbstractOwner owner1, AbstractOwner owner2) {
    // Descending by type: type 4 first, then PI 3, role 2, group 1 and user 0. Types stay within 0
    // to 4, so the subtraction cannot overflow.
    int result = owner2.getType() - owner1.getType();
    if (result == 0) {
      String owner1Label = owner1.toString();
      String owner2Label = owner2.toString();
      // Labels are compared case-sensitively. A null label on owner1 throws NullPointerException.
      result = owner1Label.compareTo(owner2Label);
    }
    return result;
  }
}
