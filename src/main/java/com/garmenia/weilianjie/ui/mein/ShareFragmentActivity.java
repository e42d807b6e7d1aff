/*
 * Fills in the generic paged list screen for shares: it supplies the endpoint, the title, the
 * empty and failure texts, and a ShareListAdapter over the loaded items, and leaves the rest to
 * PagedListActivity.
 */
package com.garmenia.weilianjie.ui.mein;

import com.normelor.base.adapter.CommonAdapter;
import com.garmenia.weilianjie.adapter.ShareListAdapter;
import com.garmenia.weilianjie.bean.ShareBean;
import com.garmenia.weilianjie.constants.HttpUrls;

import java.util.List;

/**
 * 类描述：分享列表，点击进入详情
 */
public class ShareFragmentActivity extends PagedListActivity<ShareBean> {

    @Override
    protected String getListUrl() {
        return HttpUrls.shareListUrl;
    }

    @Override
    protected String getTitleText() {
        return "分享";
    }

    @Override
    protected String getEmptyText() {
        return "暂无分享内容";
    }

    @Override
    protected String getFailText() {
        return "获取分享列表失败！";
    }

    @Override
    protected CommonAdapter<ShareBean> createAdapter(List<ShareBean> datas) {
        return new ShareListAdapter(this, datas);
    }
}
