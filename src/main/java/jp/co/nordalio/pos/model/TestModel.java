/*
 * Holds a public string and a public list of strings.
 */
package jp.co.nordalio.pos.model;

import java.util.List;

/**
 * テスト用クラスです
 */
public class TestModel {
	
	public String hoge;
	
	public List<String> list;

}
