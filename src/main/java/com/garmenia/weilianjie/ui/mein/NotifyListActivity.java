/*
 * Notification list built on PagedListActivity, which it supplies with the notify list url, the
 * title, the empty and failure texts, and a NotifyListAdapter over the shared rows. Its NotifyBean
 * type argument is what the base reads at run time to parse each page.
 */
package com.garmenia.weilianjie.ui.mein;

import com.normelor.base.adapter.CommonAdapter;
import com.garmenia.weilianjie.adapter.NotifyListAdapter;
import com.garmenia.weilianjie.bean.NotifyBean;
import com.garmenia.weilianjie.constants.HttpUrls;

import java.util.List;

/**
 * 类描述：消息通知列表
 */
public class NotifyListActivity extends PagedListActivity<NotifyBean> {

    @Override
    protected String getListUrl() {
        return HttpUrls.notifyListUrl;
    }

    @Override
    protected String getTitleText() {
        return "消息通知";
    }

    @Override
    protected String getEmptyText() {
        return "您暂无消息通知";
    }

    @Override
    protected String getFailText() {
        return "获取消息失败！";
    }

    @Override
    protected CommonAdapter<NotifyBean> createAdapter(List<NotifyBean> datas) {
        return new NotifyListAdapter(this, datas);
    }
}
