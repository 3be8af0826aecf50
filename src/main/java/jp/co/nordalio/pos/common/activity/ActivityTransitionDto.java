/*
 * Abstract serializable base type for data passed between activities.
 */
package jp.co.nordalio.pos.common.activity;

import java.io.Serializable;

public abstract class ActivityTransitionDto implements Serializable {
	private static final long serialVersionUID = 1L;
}
