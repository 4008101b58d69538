/*
 * A single callback through which work reports an integer progress value.
 */
package com.telderio.securetext;

public interface IPublishProgress {

	public void updateProgress(int progress);
}
