/*
 * Wraps a list of StartServiceModel records in a single object.
 */
package jp.co.nordalio.pos.common.model;

import java.util.List;

public class StartServiceUploadJsonModel{
	public List<StartServiceModel> list;
}
