package com.telderio.ui.ui_factories;

/**
 * Enumeration to list all UI factories available at the module.
 * 
 */
public enum EUIFactoriesIDs {
	/**
	 * Each constant selects one factory class in VSTUIBuilder.createFactory.
	 */
	EHomeTabFactory,
        ESecureMessageFactory,ECallLogTabfactory,EContactsfactory,EMoreTabfactory
}
