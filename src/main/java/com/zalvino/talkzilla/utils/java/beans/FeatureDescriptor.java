package com.zalvino.talkzilla.utils.java.beans;

/**
 * Common base of the introspection descriptors (bean, method, property, parameter).
 */
public class FeatureDescriptor {

}
