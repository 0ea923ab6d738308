package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Implements Enumeration interface.
 * It provides works with inside list.
 */
public class EntityEnumeration implements Enumeration {

	/**
	 * The constructor always replaces this default.
	 */
	private List entitities = new ArrayList();
	private int counter = 0;
	
	/**
	 * Constructor process.
	 * @param entitities
	 */
	public EntityEnumeration(List entitities) {
		this.entitities = entitities;
	}
	
        /**
         * {@inheritDoc} 
         */
	public boolean hasMoreElements() {
		// For an empty list, size()-1 is -1, so this is false from the start.
		return (counter <= entitities.size()-1);
	}

        /**
         * {@inheritDoc} 
         */
	public Object nextElement() {
		if(!hasMoreElements()) {
			// Reading past the end throws NoSuchElementException.
			throw new NoSuchElementException();
		}
		counter ++;
		return entitities.get(counter - 1);
	}
	
	/**
	 * Returns <code>nextElement</code> casted as a <code>GenericGraphicBean</code>.
	 * @return GenericGraphicBean
	 */
	public GenericGraphicBean nextEntity() {
		return (GenericGraphicBean)nextElement();
	}

}
