package com.telderio;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Base of the menu screens that have no dashboard footer (feedback, personal info). The close
 * button listener comes from CustomFragmentActivity.
 */
public class MasterMenuScreenCustomActivity extends CustomFragmentActivity {

	/** Options for loading the profile photo; the subclass builds them. */
	protected DisplayImageOptions options;
}
