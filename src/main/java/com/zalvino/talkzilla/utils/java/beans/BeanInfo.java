/*
 * Declares the read-only view of a bean's introspected features: descriptors for the bean itself,
 * its methods and its properties, plus four icon kind constants.
 */
package com.zalvino.talkzilla.utils.java.beans;

public interface BeanInfo {

	final static int ICON_COLOR_16x16 = 1;

	final static int ICON_COLOR_32x32 = 2;

	final static int ICON_MONO_16x16 = 3;

	final static int ICON_MONO_32x32 = 4;

	BeanInfo[] getAdditionalBeanInfo();

	BeanDescriptor getBeanDescriptor();

	int getDefaultPropertyIndex();

	MethodDescriptor[] getMethodDescriptors();

	PropertyDescriptor[] getPropertyDescriptors();

}
