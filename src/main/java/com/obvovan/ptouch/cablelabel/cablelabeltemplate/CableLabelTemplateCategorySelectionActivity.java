package com.obvovan.ptouch.cablelabel.cablelabeltemplate;

import com.obvovan.ptouch.cablelabel.CategorySelectionActivity;

/**
 * Activity for selecting a cable label template category
 *
 *
 */
public class CableLabelTemplateCategorySelectionActivity extends CategorySelectionActivity {
	/**
	 * get Mode name
	 * @return Id of Cable label template
	 */
	@Override
	protected String getModeName() {
		// Mode name for the cable label template flow; it matches the content type used by the
		// template selection screen.
		return "cableLabelTemplate";
	}

	/**
	 * Get Next Activity
	 * @param categoryPosition Position of category
	 * @return Class of activity
	 */
	@Override
	protected Class<?> getNextActivity(final int categoryPosition) {
		// Every category position opens the same template list; the chosen category reaches it
		// through shared state, not through the class returned here.
		return CableLabelTemplateSelectionActivity.class;
	}

}
