/*
 * Application subclass that creates one PosData with the process and shares it through getPosData.
 */
package jp.co.nordalio.pos;

import android.app.Application;

public class PosApplication extends Application {
	private PosData posData = new PosData();

	public PosData getPosData() {
		return posData;
	}
}
