/*
 * Marks parameter features and adds nothing to what FeatureDescriptor provides.
 */
package com.zalvino.talkzilla.utils.java.beans;

public class ParameterDescriptor extends FeatureDescriptor {

}
