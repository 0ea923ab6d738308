/*
 * Holds the colour, font, label and optional image for one owner row drawn by MainRenderer.
 */
package com.garvitor.workflow.wfbuilder.view.entity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

class OwnerInfo implements Cloneable{

	String str_Label;
	Color color;
	Font font;
	Image image;
	
	/**
	 * Shared OR separator; it takes font__Permission as it is when this class loads, and it is
	 * cloned whenever it is added.
	 */
	public static OwnerInfo OR = new OwnerInfo( Color.black, MainRenderer.font__Permission, "OR", null);
	
	public OwnerInfo( Color color, Font font, String str_Label, Image _image) {
		this.color = color;
		this.font = font;
		this.str_Label = str_Label;
		image = _image;
	}

	public Color getColor() {
		return color;
	}

	public Font getFont() {
		return font;
	}

	public String getLabel() {
		return str_Label;
	}
	
	public Image getImage() {
		return image;
	}

	/**
	 * A shallow copy, so the clone shares the label, colour, font and image references.
	 */
	protected Object clone( ) {
		Object obj_Return = null;
		try {
			obj_Return = super.clone();
		}catch( CloneNotSupportedException e ) {
		}
		return obj_Return;
	}
}
