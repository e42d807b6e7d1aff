package com.garmenia.weilianjie.ui.base;

/**
 * Fragment切换规范接口
 *
 */

public interface IFragmentSwitcher {


	/**
	 * fragment切换，互相替换
	 * @param frag
	 */
	void switchToFrag(BaseCommonFragment frag);
	
	/**
	 * fragment切换，指定Tag
	 * @param frag
	 * @param tag
	 */
	void switchToFrag(BaseCommonFragment frag, String tag);
	
	/**
	 * fragment切换，隐藏显示，不是互相替换
	 * @param from
	 * @param to
	 */
	void switchToFrag(BaseCommonFragment from, BaseCommonFragment to);

	/**
	 * 第一次添加Fragment
	 * @param frag
	 */
	void addFrag(BaseCommonFragment frag);
}
