package com.dormetro.booklibrary.ui.view;

/**
 * 发表评论界面。PublishCommentPresenter 不持有界面，结果直接交给调用方的 Observer
 */
public interface PublishCommentView {
}
