package com.zalvino.talkzilla.utils.java.beans;

/**
 * Describes a bean as a whole, as returned by BeanInfo.getBeanDescriptor.
 */
public class BeanDescriptor extends FeatureDescriptor {

}
