package com.zalvino.talkzilla.utils.java.beans;

/**
 * Describes one property of a bean, as listed by BeanInfo.getPropertyDescriptors.
 */
public class PropertyDescriptor extends FeatureDescriptor {

}
