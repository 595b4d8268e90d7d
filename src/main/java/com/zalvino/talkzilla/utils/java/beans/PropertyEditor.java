package com.zalvino.talkzilla.utils.java.beans;

/**
 * One editor holds one current value. setValue and setAsText replace it, and getAsText,
 * getJavaInitializationString and getTags all describe that same value. Text that cannot be parsed
 * is rejected with IllegalArgumentException.
 */
public interface PropertyEditor {

	/**
	 * This method returns a value for the property in text form (for use in
	 * externalizing the value).
	 * 
	 * @return a Java String representing the value
	 * @see #setAsText
	 */
	String getAsText();

	/**
	 * This method returns a fragment of Java code that can be used to
	 * initialize a variable with the property value.<br>
	 * This may be used by code-generation tools that want to generate custom
	 * code to initialize a Java Bean's properties.
	 * 
	 * @return a Java String representing the value
	 */
	String getJavaInitializationString();

	/**
	 * This method returns a list of the possible values for the Property.<br>
	 * This may work in conjunction with the getAsText method to implement an
	 * enumeration PropertyEditor.
	 * 
	 * @return a list of string values for the property
	 */
	String[] getTags();

	/**
	 * This method returns the current value of the property.
	 * 
	 * @return the current value
	 */
	Object getValue();

	/**
	 * This method checks whether the editor can paint a representation of
	 * the value.
	 * 
	 * @return True if the value is paintable
	 */
	boolean isPaintable();

	/**
	 * This method sets a property value by parsing a given String.
	 * 
	 * @param text
	 *            - The string is used to identify the new value
	 * @throws IllegalArgumentException
	 *             if the text cannot be parsed into a value
	 */
	void setAsText(String text) throws IllegalArgumentException;

	/**
	 * This method sets the value
	 * 
	 * @param value
	 *            the new value of the property
	 */
	void setValue(Object value);

	/**
	 * This method checks whether the class can provide its own graphical editor
	 * or not.<br>
	 * It is checked by a Property Sheet to decide whether this property should
	 * have a custom property editor brought up when it is selected.
	 * 
	 * @return True if the class will use a custom editor
	 */
	boolean supportsCustomEditor();

}
