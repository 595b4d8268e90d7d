package com.zalvino.talkzilla.utils.java.beans;

/**
 * Describes one method a bean offers, as listed by BeanInfo.getMethodDescriptors.
 */
public class MethodDescriptor extends FeatureDescriptor {

}
